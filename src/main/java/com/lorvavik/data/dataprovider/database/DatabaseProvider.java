/*
 * Serves a SQLite database through a ContentProvider in which each URI path names a model class,
 * and the class's table is created or widened the first time that class is used. Every CRUD entry
 * point first goes through createOrUpdateDatabaseObject, which caches one DatabaseObject per class
 * name and runs CREATE TABLE or ALTER TABLE ADD COLUMN as needed. Each write then notifies the
 * ContentResolver on success. When columns are added, the database version is raised and saved to
 * SharedPreferences, so the helper built in getSQLiteOpenHelper opens with the version the file
 * now carries.
 */
package com.lorvavik.data.dataprovider.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvavik.data.dataprovider.annotations.Table;
import com.lorvavik.data.dataprovider.database.data.DataResolver;
import com.lorvavik.data.dataprovider.database.object.ObjectResolver;
import com.lorvavik.data.dataprovider.string.StringJoiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseProvider extends ContentProvider {

    private static final String TAG = "DatabaseProvider";

    /**
     * SharedPreferences key that holds the schema version; it is read when the helper is built and
     * written after columns are added.
     */
    private static final String DATABASE_VERSION = "db_version";

    /**
     * Static, so every provider instance shares one helper. It is rebuilt lazily by
     * getReadableDatabase and getWritableDatabase if it is still null.
     */
    public static SQLiteOpenHelper myDatabase;

    private static ObjectResolver objectResolver;

    /**
     * Guards table creation and schema changes, so that only one thread builds the DatabaseObject
     * for a given class.
     */
    private static final Object LOCK = new Object();

    /**
     * Cache of resolved model classes. A copy-on-write list lets findDatabaseObject iterate
     * without holding LOCK while another thread adds to it.
     */
    private static final List<DatabaseObject> databaseObjectList = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        // The DataResolver is attached here so that its ContentResolver and ObjectResolver exist
        // as soon as the provider does.
        Context context = getContext();
        objectResolver = new ObjectResolver(context);
        // 连接Context
        DataResolver.getDataResolver().attachToContext(context);
        myDatabase = getSQLiteOpenHelper(context);
        return true;
    }

    public SQLiteOpenHelper getSQLiteOpenHelper(Context context) {
        // The version defaults to 1 until updateTableFields stores a higher one. It is kept in
        // preferences named after the package, the same file updateDatabaseVersion writes.
        int version = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(DATABASE_VERSION, 1);
        return new DefaultDatabase(context, context.getPackageName() + ".db", version);
    }

    SQLiteDatabase getReadableDatabase() {
        if (myDatabase == null) {
            myDatabase = getSQLiteOpenHelper(getContext());
        }
        return myDatabase.getReadableDatabase();
    }

    SQLiteDatabase getWritableDatabase() {
        if (myDatabase == null) {
            myDatabase = getSQLiteOpenHelper(getContext());
        }
        return myDatabase.getWritableDatabase();
    }

    // The URI path is the fully qualified name of the model class
    private DatabaseObject createOrUpdateDatabaseObject(Uri uri) {
        // Drops the leading slash, so a path of "/com.example.Note" becomes the class name
        // "com.example.Note".
        String path = uri.getPath().substring(1);
        DatabaseObject databaseObject = findDatabaseObject(path);
        if (databaseObject == null) {
            // Double-checked: the first lookup runs without the lock for speed, and this second
            // lookup under LOCK stops two threads from both creating the same table.
            synchronized (LOCK) {
                databaseObject = findDatabaseObject(path);
                if (databaseObject == null) {
                    Class<?> clazz = null;
                    try {
                        clazz = Class.forName(path);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    String tableName = objectResolver.resolveTableName(clazz);
                    databaseObject = new DatabaseObject(clazz, tableName);

                    // The table schema is built only once per class per process. Later calls
                    // return the cached object, so columns added to the class after this point are
                    // not picked up until the next process start.
                    if (!tableExist(tableName)) {
                        createDatabaseTable(databaseObject, clazz);
                    } else {
                        updateTableFields(databaseObject, clazz);
                    }

                    // Added only after the table exists or has been widened, so a cached entry
                    // always has a usable table behind it.
                    databaseObjectList.add(databaseObject);
                }
            }
        }
        return databaseObject;
    }

    private DatabaseObject findDatabaseObject(String path) {
        for (DatabaseObject item : databaseObjectList) {
            if (path.equals(item.getClassName()))
                return item;
        }
        return null;
    }

    private boolean tableExist(String tableName) {
        boolean exist = false;
        if (!TextUtils.isEmpty(tableName)) {
            // sqlite_master holds one row per schema object, so any row with this name means the
            // table or another object by that name exists.
            String sqlTableSelect = "select * from sqlite_master where name='" + tableName + "'";
            try (Cursor cursor = getReadableDatabase().rawQuery(sqlTableSelect, null)) {
                if (cursor.moveToNext()) {
                    exist = cursor.getCount() != 0;
                }
            }
        }
        return exist;
    }

    private void createDatabaseTable(DatabaseObject databaseObject, Class<?> clazz) {
        String tableName = databaseObject.getTableName();
        List<DatabaseObject.TableColumn> primaryKeyList = databaseObject.getPrimaryKeyList();
        List<DatabaseObject.TableColumn> tableColumnList = databaseObject.getTableColumnList();
        // Example: with one key column id INTEGER set to autoIncrement, plus a column title TEXT,
        // this builds "CREATE TABLE note(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT)".
        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE " + tableName + "(");
        // With no key columns, the Table annotation may name an INTEGER key column of its own.
        // That column is written ahead of the model columns and is not among them.
        if (primaryKeyList.isEmpty()) {
            Table table = clazz.getAnnotation(Table.class);
            if (table != null && !TextUtils.isEmpty(table.primaryKey())) {
                stringBuilder
                        .append(table.primaryKey())
                        .append(" INTEGER PRIMARY KEY ")
                        .append(table.autoIncrement() ? "AUTOINCREMENT" : "")
                        .append(",");
            }
        }
        if (1 == primaryKeyList.size()) {
            DatabaseObject.TableColumn primaryKeyColumn = primaryKeyList.get(0);
            stringBuilder
                    .append(primaryKeyColumn.columnName)
                    .append(" ")
                    .append(primaryKeyColumn.columnType)
                    .append(" PRIMARY KEY ")
                    .append(primaryKeyColumn.autoIncrement ? "AUTOINCREMENT" : "")
                    .append(",");
        }

        StringJoiner stringJoiner = new StringJoiner(",");
        for (DatabaseObject.TableColumn tableColumn : tableColumnList) {
            // A single key column is skipped here because it is declared inline. Several key
            // columns are declared here and named in the trailing PRIMARY KEY clause.
            if (tableColumn.primaryKey && 1 == primaryKeyList.size())
                continue;
            stringJoiner.add(tableColumn.columnName + " " + tableColumn.columnType);
        }
        stringBuilder.append(stringJoiner);
        // 处理PRIMARY KEY
        if (1 < primaryKeyList.size()) {
            stringBuilder.append(", PRIMARY KEY(");
            StringJoiner primaryJoiner = new StringJoiner(",");
            for (DatabaseObject.TableColumn tableColumn : primaryKeyList) {
                primaryJoiner.add(tableColumn.columnName);
            }
            stringBuilder.append(primaryJoiner + "))");
        } else {
            stringBuilder.append(")");
        }

        getWritableDatabase().execSQL(stringBuilder.toString());

        Log.i(TAG, "Create table:" + tableName + " sql:" + stringBuilder.toString());
    }

    private void updateTableFields(DatabaseObject databaseObject, Class<?> clazz) {
        String tableName = databaseObject.getTableName();
        if (!TextUtils.isEmpty(tableName)) {
            boolean needUpdateDatabaseVersion = false;
            String sqlTableStruct = "PRAGMA table_info(" + tableName + ")";
            Map<String, String> existingColumns = new HashMap<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(sqlTableStruct, null)) {
                while (cursor.moveToNext()) {
                    int typeIndex = cursor.getColumnIndex("type");
                    int nameIndex = cursor.getColumnIndex("name");
                    String type = cursor.getString(typeIndex);
                    String name = cursor.getString(nameIndex);
                    existingColumns.put(name, type);
                }
            }
            SQLiteDatabase database = getWritableDatabase();
            for (DatabaseObject.TableColumn tableColumn : databaseObject.getTableColumnList()) {
                String columnName = tableColumn.columnName;
                String columnType = tableColumn.columnType;
                // Columns are only ever added. Existing columns are never dropped, and their types
                // are not changed even if the model's type differs.
                if (!existingColumns.containsKey(columnName)) {
                    String addColumnSql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
                    Log.i(TAG, "Update table:" + tableName + " sql:" + addColumnSql);
                    database.execSQL(addColumnSql);
                    needUpdateDatabaseVersion = true;
                }
            }
            if (needUpdateDatabaseVersion) {
                // The version is raised by one only when at least one column was added. For
                // example, 3 becomes 4, and 4 is stored so that a later helper opens at 4.
                database.setVersion(database.getVersion() + 1);
                updateDatabaseVersion(database.getVersion());
            }
        }
    }

    private void updateDatabaseVersion(int version) {
        Context context = getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes at once, so the stored version matches the file before any other helper
        // is built.
        sharedPreferences.edit().putInt(DATABASE_VERSION, version).commit();
    }

    // 处理Query操作
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        DatabaseObject databaseObject = createOrUpdateDatabaseObject(uri);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String tableName = databaseObject.getTableName();
        Class<?> modelClass = databaseObject.getModelClass();
        // The projection map from ObjectResolver limits and renames the columns a caller may
        // request. With no map or no table name, the method returns null rather than querying.
        Map<String, String> projectionMap = objectResolver.resolveProjectionMap(modelClass);

        Cursor cursor = null;
        if (!TextUtils.isEmpty(tableName) && projectionMap != null) {
            sqLiteQueryBuilder.setTables(tableName);
            sqLiteQueryBuilder.setProjectionMap(projectionMap);
            cursor = sqLiteQueryBuilder.query(getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            //noinspection ConstantConditions
            if (null != cursor) {
                // Ties the cursor to this URI, so its observers are told when insert, update,
                // delete or bulkInsert calls notifyChange on it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    // 处理Insert操作
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        DatabaseObject databaseObject = createOrUpdateDatabaseObject(uri);
        String tableName = databaseObject.getTableName();

        Uri result = null;
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            long insertRow = writableDatabase.insert(tableName, null, contentValues);
            // SQLite returns -1 on failure. Only a positive row id produces a result URI, for
            // example ".../com.example.Note/7", and a change notification on that URI.
            if (insertRow > 0) {
                result = ContentUris.withAppendedId(uri, insertRow);
                getContext().getContentResolver().notifyChange(result, null);
            }
        }

        return result;
    }

    // 处理Delete操作
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] args) {
        DatabaseObject databaseObject = createOrUpdateDatabaseObject(uri);
        String tableName = databaseObject.getTableName();

        // Stays -1 when the class has no table name. Otherwise it is the number of rows deleted,
        // and 0 sends no notification.
        int result = -1;
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            result = writableDatabase.delete(tableName, selection, args);
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return result;
    }

    // 处理Update操作
    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, @Nullable String selection, @Nullable String[] args) {
        createOrUpdateDatabaseObject(uri);
        DatabaseObject databaseObject = createOrUpdateDatabaseObject(uri);
        String tableName = databaseObject.getTableName();

        // Same rule as delete: -1 when there is no table name, otherwise the number of rows
        // changed, with a notification only when that number is above zero.
        int result = -1;
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            result = writableDatabase.update(tableName, contentValues, selection, args);
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return result;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        DatabaseObject databaseObject = createOrUpdateDatabaseObject(uri);
        String tableName = databaseObject.getTableName();

        // Ends as the number of rows inserted, cast to int. It stays -1 when there is no table
        // name.
        long result = -1;
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase writableDatabase = getWritableDatabase();

            // All inserts share one transaction. A row that fails returns -1 from insert, is not
            // counted, and does not stop the rest.
            writableDatabase.beginTransaction();
            result = 0;
            for(int i = 0; i < values.length; i++) {
                long insertId = writableDatabase.insert(tableName, null, values[i]);
                if(insertId != -1) {
                    result++;
                }
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();

            // One notification on the base URI covers the whole batch. For example, with 5 values
            // and 1 failure, the method notifies once and returns 4.
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return (int) result;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }
}
