/*
 * Turns model objects into ContentResolver calls on URIs from ObjectResolver and turns the
 * resulting cursors back into objects. After a write that did not report -1, it pushes each
 * written object into one ContentLiveData, which observers register with by class. The
 * ContentResolver and ObjectResolver are static and only set by attachToContext, so most methods
 * depend on that call having run first. Failures are reported as -1, null or an empty list instead
 * of being thrown, except in truncate.
 */
package com.lorvavik.data.dataprovider.database.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.lorvavik.data.dataprovider.database.object.ObjectResolver;
import com.lorvavik.data.dataprovider.observer.ContentLiveData;
import com.lorvavik.data.dataprovider.observer.DataObserver;
import com.lorvavik.data.dataprovider.shareprefs.SharedPrefs;
import com.lorvavik.data.dataprovider.string.StringJoiner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataResolverImpl extends DataResolver {

    /**
     * Used as the failure value for counts and row ids, matching the -1 that SQLite and
     * DatabaseProvider return on failure.
     */
    private static final int IN_VALID_NUMBER = -1;

    private static ContentResolver contentResolver;

    private static ObjectResolver objectResolver;

    private final ContentLiveData databaseLiveData;

    DataResolverImpl() {
        databaseLiveData = new ContentLiveData();
    }

    @Override
    public void attachToContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        contentResolver = context.getContentResolver();
        objectResolver = new ObjectResolver(applicationContext);

        // Passes this resolver to SharedPrefs during the same attach step.
        SharedPrefs.getSharedPrefs().init(this);
    }

    @Override
    public final Uri insert(Object object) {
        if (object == null) {
            return null;
        }
        Class<?> clazz = object.getClass();
        Uri uri = objectResolver.resolveObjectUri(clazz);
        if (null != contentResolver && null != uri) {
            ContentValues contentValues = objectResolver.resolveContentValues(object);
            Uri result = contentResolver.insert(uri, contentValues);
            // Observers are told only when a URI came back and its trailing id is not -1.
            if (result != null && IN_VALID_NUMBER != ContentUris.parseId(result)) {
                dispatchChange(object);
            }
            return result;
        }
        return null;
    }

    @Override
    public final int bulkInsert(List objs) {
        if (objs == null || objs.isEmpty())
            return IN_VALID_NUMBER;
        // The first element's class picks the URI for the whole list, so every element is written
        // to that one table.
        Class<?> clazz = objs.get(0).getClass();
        Uri uri = objectResolver.resolveObjectUri(clazz);
        ContentValues[] contentValues = new ContentValues[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            contentValues[i] = objectResolver.resolveContentValues(objs.get(i));
        }
        int result = null != contentResolver && null != uri
                ? contentResolver.bulkInsert(uri, contentValues)
                : IN_VALID_NUMBER;
        // Each object is dispatched on its own, even when the returned count shows that some rows
        // failed to insert.
        if (IN_VALID_NUMBER != result) {
            for (Object obj : objs) {
                dispatchChange(obj);
            }
        }
        return result;
    }

    @Override
    public final int replace(Object object, String selection, String... args) {
        if (object == null) {
            return IN_VALID_NUMBER;
        }
        Class<?> clazz = object.getClass();
        Uri uri = objectResolver.resolveObjectUri(clazz);
        if (null == contentResolver || null == uri) {
            return IN_VALID_NUMBER;
        }
        // The row count decides the branch. For example, 0 matching rows lead to an insert that
        // returns the new row id, such as 12. Two matching rows lead to an update that returns 2.
        int query = count(clazz, selection, args);
        int result;
        if (query == 0) {
            ContentValues contentValues = objectResolver.resolveContentValues(object);
            Uri inserted = contentResolver.insert(uri, contentValues);
            result = inserted != null ? (int) ContentUris.parseId(inserted) : IN_VALID_NUMBER;
            if (IN_VALID_NUMBER != result) {
                dispatchChange(object);
            }
        } else {
            ContentValues contentValues = objectResolver.resolveContentValues(object);
            result = contentResolver.update(uri, contentValues, selection, args);
            if (IN_VALID_NUMBER != result) {
                dispatchChange(object);
            }
        }
        return result;
    }

    @Override
    public final int update(Object object) {
        // The selection and its arguments both come from one map, so the order of its keys has to
        // match the order of its values. For example, {id=5} gives "id=?" with args ["5"].
        Map<String, String> map = objectResolver.resolveObjectFields(object); // column names and values used as the selection
        Collection<String> collection = map.values();
        String selection = getObjectSelection(map.keySet());
        return update(object, selection, collection.toArray(new String[collection.size()]));
    }

    @Override
    public final int update(Object object, String selection, String... args) {
        if (object == null) {
            return IN_VALID_NUMBER;
        }
        Class<?> clazz = object.getClass();
        Uri uri = objectResolver.resolveObjectUri(clazz);
        // -1 when no ContentResolver or URI is available. Otherwise it is whatever the provider
        // returns, which may also be -1 when the class has no table name.
        int result = null != contentResolver && null != uri
                ? contentResolver.update(uri, objectResolver.resolveContentValues(object), selection, args)
                : IN_VALID_NUMBER;
        if (IN_VALID_NUMBER != result) {
            dispatchChange(object);
        }
        return result;
    }

    @Override
    public final int delete(Object object) {
        if (object == null) {
            return IN_VALID_NUMBER;
        }
        // Uses the same map-derived selection as update(Object), so the row is matched on every
        // column and value the map holds.
        Map<String, String> map = objectResolver.resolveObjectFields(object); // column names and values used as the selection
        Collection<String> collection = map.values();
        String selection = getObjectSelection(map.keySet());
        return delete(object.getClass(), selection, collection.toArray(new String[collection.size()]));
    }

    @Override
    public final int delete(Class table, String selection, String... args) {
        Uri uri = objectResolver.resolveObjectUri(table);
        // No change is dispatched to observers on delete.
        return null != contentResolver && null != uri
                ? contentResolver.delete(uri, selection, args)
                : IN_VALID_NUMBER;
    }

    private final String getObjectSelection(Set<String> set) {
        // For example, the keys id and name give "id=? and name=?".
        StringJoiner stringJoiner = new StringJoiner(" and ");
        for (String field : set) {
            stringJoiner.add(field + "=?");
        }
        return stringJoiner.toString();
    }

    @Override
    public final <E> E query(Class<E> table, String selection, String... args) {
        Uri tableUri = objectResolver.resolveObjectUri(table);
        E instance = null;
        if (null != contentResolver && null != tableUri) {
            // Only the first matching row is turned into an object. With no row, no URI or an
            // exception, the result is null.
            String[] projection = objectResolver.resolveObjectSelection(table);
            try (Cursor cursor = contentResolver.query(tableUri, projection, selection, args, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    instance = objectResolver.resolveObject(table, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public final int count(Class<?> table) {
        // A null selection counts every row in the table.
        return count(table, null);
    }

    @Override
    public final int count(Class<?> table, String selection, String... args) {
        Uri tableUri = objectResolver.resolveObjectUri(table);
        int result = IN_VALID_NUMBER;
        if (null != contentResolver && null != tableUri) {
            // A null projection asks for all columns, since only getCount is read. The result
            // stays -1 if the query fails or returns no cursor.
            try (Cursor cursor = contentResolver.query(tableUri, null, selection, args, null)) {
                if (cursor != null) {
                    result = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public <E> List<E> queryAll(Class<E> clazz) {
        return queryAll(clazz, null);
    }

    @Override
    public final <E> List<E> queryAll(Class<E> clazz, String orderBy) {
        return queryList(clazz, null, null, orderBy);
    }

    @Override
    public final <E> List<E> queryList(Class<E> clazz, String selection, String[] args, String orderBy) {
        // Always returns a list. It is empty when nothing matches, when the URI cannot be
        // resolved, or when the query throws.
        List<E> list = new ArrayList<>();
        Uri tableUri = objectResolver.resolveObjectUri(clazz);
        if (null != contentResolver && null != tableUri) {
            String[] projection = objectResolver.resolveObjectSelection(clazz);
            try (Cursor cursor = contentResolver.query(tableUri, projection, selection, args, orderBy)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        E temp = objectResolver.resolveObject(clazz, cursor);
                        list.add(temp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void truncate(Class<?> table) {
        Uri tableUri = objectResolver.resolveObjectUri(table);
        // A null selection deletes every row of the table.
        contentResolver.delete(tableUri, null, null);
    }

    @Override
    public final ObjectResolver getObjectResolver() {
        return objectResolver;
    }

    protected void dispatchChange(Object object) {
        // On the main thread the value is set directly with setValue, and from any other thread it
        // is handed over with postValue.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            databaseLiveData.setValue(object);
        } else {
            databaseLiveData.postValue(object);
        }
    }

    @Override
    public <T> void observeForever(Class<T> table, @NonNull DataObserver<T> observer, Boolean initFromFirst) {
        // The class and initFromFirst are passed through unchanged, so ContentLiveData decides
        // which dispatched objects reach this observer.
        databaseLiveData.observeForever(table, observer, initFromFirst);
    }

    @Override
    public <T> void observe(@NonNull LifecycleOwner owner, Class<T> table, @NonNull DataObserver<T> observer, Boolean initFromFirst) {
        databaseLiveData.observe(owner, table, observer, initFromFirst);
    }

    @Override
    public void removeObserver(@NonNull DataObserver observer) {
        databaseLiveData.removeObserver(observer);
    }
}
