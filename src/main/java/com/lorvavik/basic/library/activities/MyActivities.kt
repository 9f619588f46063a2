/*
 * Tracks every activity of the application through lifecycle callbacks that init registers once on
 * the main thread. Each callback updates a concurrent map of activity to its latest PageState and
 * a synchronized list ordered newest-created first, then notifies every registered listener. The
 * query methods throw until init has run. top, all and count read the ordered list and skip
 * finishing activities. resumed scans the map instead.
 */
package com.lorvavik.basic.library.activities

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object MyActivities {

    private val lifecycleCallback = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {
            onActivityStateChanged(activity, PageState.Paused)
        }

        override fun onActivityStarted(activity: Activity) {
            onActivityStateChanged(activity, PageState.Started)
        }

        override fun onActivityDestroyed(activity: Activity) {
            onActivityStateChanged(activity, PageState.Destroyed)
        }

        override fun onActivityStopped(activity: Activity) {
            onActivityStateChanged(activity, PageState.Stopped)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            onActivityStateChanged(activity, PageState.Created)
        }

        override fun onActivityResumed(activity: Activity) {
            onActivityStateChanged(activity, PageState.Resumed)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        // Collections are updated before listeners run, so a listener querying this object already
        // sees the new state.
        private fun onActivityStateChanged(activity: Activity, state: PageState) {
            if (state == PageState.Destroyed) {
                activities.remove(activity)
            } else {
                activities[activity] = state
            }
            if (state == PageState.Created) {
                // Inserting at index 0 keeps the list newest-first, which is what top relies on.
                activitiesArray.add(0, activity);
            } else if (state == PageState.Destroyed) {
                activitiesArray.remove(activity)
            }
            // The keys act as the listener set. They are called on the thread delivering the
            // lifecycle callback.
            listeners.keys.forEach { it.onChanged(activity, state) }
        }
    }

    /**
     * Used as a concurrent set; the stored values are never read.
     */
    private val listeners = ConcurrentHashMap<PageStateChangedListener, Any>()

    private val activities = ConcurrentHashMap<Activity, PageState>()

    /**
     * A synchronized list still needs callers to lock it while iterating, which top, all and count
     * do.
     */
    private val activitiesArray: MutableList<Activity> = Collections.synchronizedList(ArrayList())

    fun init(app: Application) {
        Util.checkHasInitialized()
        Util.markInitialized()
        Util.checkMainThread()
        app.registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    /**
     * Returns the most recently created activity that is not finishing, or null when none
     * qualifies.
     */
    fun top(): Activity? {
        Util.checkNotInitialized()
        synchronized(activitiesArray) {
            activitiesArray.forEach {
                if (!it.isFinishing) {
                    return it;
                }
            }
        }
        return null;
    }

    fun all(): MutableList<Activity> {
        Util.checkNotInitialized()
        // The size here is only a capacity hint read before the lock is taken.
        val temp = ArrayList<Activity>(activitiesArray.size);
        synchronized(activitiesArray) {
            activitiesArray.forEach {
                if (!it.isFinishing) {
                    temp.add(it);
                }
            }
        }
        return temp;
    }

    fun count(): Int {
        Util.checkNotInitialized()
        var count = 0;
        synchronized(activitiesArray) {
            activitiesArray.forEach {
                if (!it.isFinishing) {
                    count++
                }
            }
        }
        return count
    }


    /**
     * Map iteration order is unspecified, so if more than one activity is Resumed any of them may
     * be returned.
     */
    fun resumed(): Activity? {
        Util.checkNotInitialized()
        activities.keys.forEach { activity ->
            if (!activity.isFinishing && activities[activity] == PageState.Resumed) {
                return activity;
            }
        }
        return null;
    }


    fun appAtTheTop(): Boolean {
        return resumed() != null
    }


    /**
     * Keying by listener means adding the same listener twice still registers it once.
     */
    fun addListener(l: PageStateChangedListener) = listeners.put(l, "")

    fun removeListener(l: PageStateChangedListener) = listeners.remove(l)
}
