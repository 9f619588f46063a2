/*
 * Exposes one shared instance that forwards every storage, query, count and observation call
 * unchanged to the single DataResolver obtained when the class loads. Callers use getResolver()
 * and then the same object for inserts, updates, deletes, queries and observers. attachToContext
 * decides by process name whether that DataResolver is given a Context. The method pairs whose
 * shorter form lacks an argument pass null for orderBy or false for queryAll.
 */
package com.lorvavik.data.dataprovider;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.data.dataprovider.database.data.DataResolver;
import com.lorvavik.data.dataprovider.database.object.ObjectResolver;
import com.lorvavik.data.dataprovider.observer.DataObserver;

import java.util.List;

public class DatabaseResolver {


    /**
     * Built eagerly at class load, so getResolver() needs no locking and every caller shares this
     * instance.
     */
    private static final DatabaseResolver resolver = new DatabaseResolver();
    /**
     * Obtained once and held for the life of the class; every public method reaches storage only
     * through this field.
     */
    private static final DataResolver dataResolver = DataResolver.getDataResolver();

    public static DatabaseResolver getResolver() {
        return resolver;
    }


    /**
     * attach the data resolver to the context, only when running outside the main process
     */
    public void attachToContext(Context context) {
        // The DataResolver is attached only when this process's name differs from the package
        // name. If no running-process entry matches, the name is empty, which never equals a
        // package name, so attachment happens.
        if (!(getCurrentProcessName(context)).equals(context.getPackageName())) {
            dataResolver.attachToContext(context);
        }
    }

    /**
     * Scans all running app processes and matches on this process's pid. If several entries share
     * the pid, the last one seen wins.
     */
    private String getCurrentProcessName(Context context) {
        int myPid = Process.myPid();
        // Default returned when no entry matches the current pid.
        String processName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.pid == myPid) {
                processName = info.processName;
            }
        }
        return processName;
    }

    /**
     * insert
     */
    public Uri insert(@NonNull Object object) {
        return dataResolver.insert(object);
    }

    /**
     * bulkInsert
     */
    public int bulkInsert(@NonNull List objectList) {
        return dataResolver.bulkInsert(objectList);
    }

    /**
     * replace
     */
    public int replace(@NonNull Object object, @Nullable String on, @Nullable String... onKey) {
        return dataResolver.replace(object, on, onKey);
    }

    /**
     * update
     */
    public int update(@NonNull Object object) {
        return dataResolver.update(object);
    }

    /**
     * update
     */
    public int update(@NonNull Object object, @Nullable String where, @Nullable String... whereArgs) {
        return dataResolver.update(object, where, whereArgs);
    }

    /**
     * delete
     */
    public int delete(@NonNull Object object) {
        return dataResolver.delete(object);
    }

    /**
     * delete
     */
    public int delete(@NonNull Class topClazz, @Nullable String where, @Nullable String... whereArgs) {
        return dataResolver.delete(topClazz, where, whereArgs);
    }

    /**
     * query the object
     */
    public <E> E query(@NonNull Class<E> topClazz, @Nullable String where, @Nullable String[] whereArgs) {
        return dataResolver.query(topClazz, where, whereArgs);
    }

    /**
     * query all object list order by default
     */
    public <E> List<E> queryAll(@NonNull Class<E> topClazz) {
        // Passing a null orderBy leaves ordering to the DataResolver's default.
        return queryAll(topClazz, null);
    }

    /**
     * query all object list
     */
    public <E> List<E> queryAll(@NonNull Class<E> topClazz, @Nullable String orderBy) {
        return dataResolver.queryAll(topClazz, orderBy);
    }

    /**
     * query list object list
     */
    public <E> List<E> queryList(@NonNull Class<E> topClazz, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String orderBy) {
        return dataResolver.queryList(topClazz, selection, selectionArgs, orderBy);
    }

    /**
     * count all data by class
     */
    public int count(@NonNull Class<?> topClazz) {
        return dataResolver.count(topClazz);
    }

    /**
     * count the data length which satisfies the condition
     */
    public int count(@NonNull Class<?> topClazz, @Nullable String where, @Nullable String... whereArgs) {
        return dataResolver.count(topClazz, where, whereArgs);
    }

    /**
     * truncate the table
     */
    public void truncate(Class<?> topClazz) {
        dataResolver.truncate(topClazz);
    }

    /**
     * get object resolver
     */
    public ObjectResolver getObjectResolver() {
        return dataResolver.getObjectResolver();
    }

    /**
     * observeForever without queryAll data from the Database
     */
    public <T> void observeForever(@NonNull Class<T> topClazz, @NonNull DataObserver<T> observer) {
        // The false argument registers the observer without asking the DataResolver to load
        // existing rows first.
        dataResolver.observeForever(topClazz, observer, false);
    }

    /**
     * observeForever ,if queryAll@Boolean is true will queryAll data  from the Database
     */
    public <T> void observeForever(@NonNull Class<T> topClazz, @NonNull DataObserver<T> observer, Boolean queryAll) {
        // queryAll is a boxed Boolean handed on as is, so true, false or null reach the
        // DataResolver unchanged.
        dataResolver.observeForever(topClazz, observer, queryAll);
    }

    /**
     * observe without query all data from the Database
     */
    public <T> void observe(@NonNull LifecycleOwner owner, @NonNull Class<T> topClazz, @NonNull DataObserver<T> observer) {
        // Same as the lifecycle-aware overload with queryAll false; the owner is passed through
        // for the DataResolver to bind the observer to.
        dataResolver.observe(owner, topClazz, observer, false);
    }

    /**
     * observe ,if queryAll@Boolean is true will queryAll data  from the Database
     */
    public <T> void observe(@NonNull LifecycleOwner owner, @NonNull Class<T> topClazz, @NonNull DataObserver<T> observer, Boolean queryAll) {
        dataResolver.observe(owner, topClazz, observer, queryAll);
    }

    /**
     * remove observer
     */
    public void removeObserver(@NonNull DataObserver observer) {
        dataResolver.removeObserver(observer);
    }

}
