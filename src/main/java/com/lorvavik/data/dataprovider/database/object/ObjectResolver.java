/*
 * Turns model classes and objects into what a content provider and SQLite need, and back: a
 * content URI and table name per class, the column list, ContentValues for a write, a
 * column-to-text map, and a new instance from a Cursor row. Every column-related method walks the
 * same columnFields list and names columns through columnName, so all of them agree on the set of
 * columns. columnFields makes each field accessible, so private fields are read and written like
 * public ones.
 */
package com.lorvavik.data.dataprovider.database.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvavik.data.dataprovider.annotations.FieldFilter;
import com.lorvavik.data.dataprovider.annotations.Table;
import com.lorvavik.data.dataprovider.annotations.TableField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps model objects to provider URIs, columns and rows, and back. Columns are the class's own
 * non-static fields, as DatabaseProvider's tables are made: a TableField value names the column,
 * otherwise the field name does, and FieldFilter keeps a field out.
 */
public class ObjectResolver {

    /**
     * The authority DatabaseProvider is declared under: the package name plus this suffix.
     */
    public static final String AUTHORITY_SUFFIX = ".dataprovider";

    /**
     * Fixed at construction from the package name, so every URI this instance builds points at the
     * same provider.
     */
    private final String authority;

    public ObjectResolver(Context context) {
        this.authority = context.getPackageName() + AUTHORITY_SUFFIX;
    }

    /**
     * content://authority/full.class.Name
     */
    public Uri resolveObjectUri(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return Uri.parse("content://" + authority + "/" + clazz.getName());
    }

    /**
     * Without a non-empty Table value the name comes from the class name with dots and dollar
     * signs replaced, e.g. a.b.Outer$Note gives a_b_Outer_Note.
     */
    public String resolveTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        if (table != null && !TextUtils.isEmpty(table.value())) {
            return table.value();
        }
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    /**
     * Each column maps to itself, kept in the order getDeclaredFields returns the fields; two
     * fields that resolve to the same column name leave a single key.
     */
    public Map<String, String> resolveProjectionMap(Class<?> clazz) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Field field : columnFields(clazz)) {
            String column = columnName(field);
            map.put(column, column);
        }
        return map;
    }

    /**
     * The projection map's keys, so it lists the same columns in the same order.
     */
    public String[] resolveObjectSelection(Class<?> clazz) {
        return resolveProjectionMap(clazz).keySet().toArray(new String[0]);
    }

    /**
     * An auto-increment key that is still 0 is left out, so the database gives it the next id.
     */
    public ContentValues resolveContentValues(Object object) {
        // Integer and Short go in as int, Float and Double as double, Boolean as Boolean, and
        // anything else, such as a String, as its toString text. A null value in an ordinary
        // column is stored as an explicit NULL. A null key is left out the same way a 0 key is,
        // while a key of 5 is written as 5.
        ContentValues values = new ContentValues();
        for (Field field : columnFields(object.getClass())) {
            Object value = get(field, object);
            TableField tableField = field.getAnnotation(TableField.class);
            if (tableField != null && tableField.autoIncrement()
                    && (value == null || (value instanceof Number && ((Number) value).longValue() == 0))) {
                continue;
            }
            String column = columnName(field);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Integer || value instanceof Short) {
                values.put(column, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * The non-null columns of the object with their values as text.
     */
    public Map<String, String> resolveObjectFields(Object object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Field field : columnFields(object.getClass())) {
            Object value = get(field, object);
            if (value != null) {
                // Booleans become "1" or "0", the same integers resolveObject reads back as false
                // or true.
                map.put(columnName(field), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
            }
        }
        return map;
    }

    /**
     * A new instance (no-argument constructor) filled from the cursor's current row.
     */
    public <E> E resolveObject(Class<E> clazz, Cursor cursor) {
        try {
            // A no-argument constructor is required; setAccessible lets a private one be used.
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field field : columnFields(clazz)) {
                // A column missing from the cursor's projection, or NULL in this row, leaves the
                // field at the value the constructor gave it.
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (int.class == type || Integer.class == type) {
                    value = cursor.getInt(index);
                } else if (short.class == type || Short.class == type) {
                    value = cursor.getShort(index);
                } else if (long.class == type || Long.class == type) {
                    value = cursor.getLong(index);
                } else if (float.class == type || Float.class == type) {
                    value = cursor.getFloat(index);
                } else if (double.class == type || Double.class == type) {
                    value = cursor.getDouble(index);
                } else if (boolean.class == type || Boolean.class == type) {
                    // Any non-zero integer reads as true, so 1 and 2 both give true.
                    value = cursor.getInt(index) != 0;
                } else if (String.class == type) {
                    value = cursor.getString(index);
                } else {
                    // Field types not handled above are left at their constructor value.
                    continue;
                }
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as a missing constructor, surface as an unchecked
            // exception that names the class.
            throw new IllegalStateException("Cannot build " + clazz.getName() + " from a row", e);
        }
    }

    /**
     * Only the class's own declared fields count, not inherited ones; static fields and fields
     * with FieldFilter set to true are dropped. Making each field accessible here is what lets get
     * and field.set reach private fields.
     */
    private static List<Field> columnFields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            FieldFilter fieldFilter = field.getAnnotation(FieldFilter.class);
            if (Modifier.isStatic(field.getModifiers()) || (fieldFilter != null && fieldFilter.value())) {
                continue;
            }
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static String columnName(Field field) {
        TableField tableField = field.getAnnotation(TableField.class);
        // An empty TableField value falls back to the field name.
        return tableField != null && !TextUtils.isEmpty(tableField.value()) ? tableField.value() : field.getName();
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            // The checked exception is wrapped, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
