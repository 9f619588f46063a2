/*
 * Entry point for reading and writing model objects. A single DataResolverImpl is created in the
 * static initializer and returned by getDataResolver. attachToContext has to run before the data
 * methods, because it supplies the ContentResolver and ObjectResolver they use.
 * DatabaseProvider.onCreate makes that call. The observe methods register callbacks, filtered by
 * model class, for objects written through this resolver.
 */
package com.lorvavik.data.dataprovider.database.data;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.data.dataprovider.database.object.ObjectResolver;
import com.lorvavik.data.dataprovider.observer.DataObserver;

import java.util.List;

public abstract class DataResolver {

    private static final DataResolver dataResolver;

    static {
        dataResolver = new DataResolverImpl();
    }

    public static DataResolver getDataResolver() {
        return dataResolver;
    }

    public abstract void attachToContext(Context context);

    /**
     * The owner-bound form ties the observer to a LifecycleOwner, while observeForever keeps it
     * until removeObserver is called.
     */
    public abstract <T> void observe(@NonNull LifecycleOwner owner, Class<T> tClass, @NonNull DataObserver<T> observer, Boolean initFromFirst);

    public abstract <T> void observeForever(Class<T> tClass, @NonNull DataObserver<T> observer, Boolean initFromFirst);

    public abstract void removeObserver(@NonNull DataObserver observer);

    public abstract Uri insert(Object obj);

    public abstract int bulkInsert(List objs);

    /**
     * Inserts when no row matches the selection and updates otherwise.
     */
    public abstract int replace(Object object, String selection, String... args);

    public abstract int update(Object object);

    public abstract int update(Object object, String selection, String... args);

    public abstract int delete(Object object);

    public abstract int delete(Class clazz, String selection, String... args);

    public abstract <E> E query(Class<E> clazz, String selection, String... args);

    public abstract int count(Class<?> clazz);

    public abstract int count(Class<?> clazz, String selection, String... args);

    public abstract <E> List<E> queryAll(Class<E> clazz);

    public abstract <E> List<E> queryAll(Class<E> clazz, String orderBy);

    public abstract <E> List<E> queryList(Class<E> clazz, String selection, String[] selectionArgs, String orderBy);

    public abstract void truncate(Class<?> table);

    public abstract ObjectResolver getObjectResolver();
}
