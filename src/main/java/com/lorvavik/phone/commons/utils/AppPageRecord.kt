/*
 * Must be set up with init, which registers lifecycle callbacks on the application; from then on
 * activities is appended on create and pruned on destroy, and lastActivity follows each onResume.
 */
package com.lorvavik.phone.commons.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Records the activities that are alive, in the order they were created, and which one was last
 * resumed.
 */
object AppPageRecord {

    /**
     * Ordered by creation; the lookups below match by exact class, so a subclass of the given
     * class does not count.
     */
    private val activities = mutableListOf<Activity>()

    private var lastActivity: Activity? = null

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                lastActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
                // When the remembered activity is destroyed, the newest still-living activity by
                // creation order takes its place, or null when none is left; e.g. A and B created,
                // B resumed and then destroyed gives A.
                if (lastActivity == activity) {
                    lastActivity = activities.lastOrNull()
                }
            }
        })
    }

    fun getLastActivity(): Activity? = lastActivity

    fun isActivityExist(clazz: Class<out Activity>) = activities.any { it.javaClass == clazz }

    fun getExistsActivities(clazz: Class<out Activity>): List<Activity> = activities.filter { it.javaClass == clazz }
}
