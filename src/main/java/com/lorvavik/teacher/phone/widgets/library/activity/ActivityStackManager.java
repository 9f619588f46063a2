/*
 * Keeps live activities grouped by a task name taken from each activity's intent extra TASK_TAG,
 * or "default" when that extra is absent, so a whole group can be finished at once. Once reigster
 * hooks the application's lifecycle callbacks, creation adds an activity to its group and
 * destruction removes it. The two clear methods finish and drop the tracked activities. Every
 * access to the map happens under LOCK.
 */
package com.lorvavik.teacher.phone.widgets.library.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityStackManager extends ActivityComponentCallback {

    public static final String TASK_TAG = "activity.task";
    private static final String DEFAULT_TASK = "default";
    private static final Object LOCK = new Object();
    /**
     * Single shared instance, built eagerly; getInstance returns this same object.
     */
    public static final ActivityStackManager instance = new ActivityStackManager();

    public static ActivityStackManager getInstance() {
        return instance;
    }

    private final HashMap<String, List<Activity>> activityMap = new HashMap<>();

    /**
     * Only activities created after this call are tracked; the application context is used so that
     * registration covers the whole app.
     */
    public void reigster(Context context) {
        ((Application) context.getApplicationContext())
            .registerActivityLifecycleCallbacks(new ActivityComponentCallback.ActivityLifecycleCallbacksAdapter(this));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String task = activity.getIntent().getStringExtra(TASK_TAG);
        if (task == null) {
            task = DEFAULT_TASK;
        }
        synchronized (LOCK) {
            List<Activity> activities = activityMap.get(task);
            if (activities == null) {
                activities = new ArrayList<>();
                activityMap.put(task, activities);
            }
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Reads the same extra as onActivityCreated, so the activity is looked up in the list it
        // was added to; an untracked activity is ignored.
        String task = activity.getIntent().getStringExtra(TASK_TAG);
        if (task == null) {
            task = DEFAULT_TASK;
        }
        synchronized (LOCK) {
            List<Activity> activities = activityMap.get(task);
            if (activities != null) {
                activities.remove(activity);
            }
        }
    }

    public void clear() {
        synchronized (LOCK) {
            for (Map.Entry<String, List<Activity>> entry : activityMap.entrySet()) {
                List<Activity> activities = entry.getValue();
                if (activities != null) {
                    // Removing through the iterator avoids ConcurrentModificationException;
                    // activities already destroyed are only dropped, not finished again. Each
                    // group's empty list stays in the map.
                    Iterator<Activity> iterator = activities.iterator();
                    while (iterator.hasNext()) {
                        Activity activity = iterator.next();
                        if (!activity.isDestroyed()) {
                            activity.finish();
                        }
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * An unknown task name does nothing.
     */
    public void clear(String task) {
        synchronized (LOCK) {
            List<Activity> activities = activityMap.get(task);
            if (activities != null) {
                Iterator<Activity> iterator = activities.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (!activity.isDestroyed()) {
                        activity.finish();
                    }
                    iterator.remove();
                }
            }
        }
    }
}
