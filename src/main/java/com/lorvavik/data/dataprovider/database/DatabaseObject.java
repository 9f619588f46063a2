/*
 * Turns a model class into a table description by reflecting over its declared fields once, at
 * construction. Each non-static, non-filtered field becomes a TableColumn whose SQL type is chosen
 * from its Java type and whose name comes from @TableField or the field name. If no field declares
 * a primary key, a key column named by the class's @Table annotation is added at the end,
 * replacing any same-named column. The column list and primary-key lookup are then read through
 * getters.
 */
package com.lorvavik.data.dataprovider.database;

import android.text.TextUtils;

import com.lorvavik.data.dataprovider.annotations.FieldFilter;
import com.lorvavik.data.dataprovider.annotations.Table;
import com.lorvavik.data.dataprovider.annotations.TableField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * save the class info which used to create table
 */
class DatabaseObject {


    /**
     * the class which used to create table
     */
    private final Class<?> modelClass;

    /**
     * the class name
     */
    private final String className;

    /**
     * the name of table which will be create
     */
    private final String tableName;

    /**
     * Holds columns in getDeclaredFields order, with any class-level key column appended last. It
     * is package-visible and mutable, and getTableColumnList hands out this same list.
     */
    List<TableColumn> tableColumnList = new ArrayList<>();

    /**
     * table column
     */
    public static class TableColumn {

        /**
         * column name
         */
        public final String columnName;

        /**
         * column type
         */
        public final String columnType;

        /**
         * isPrimaryKey
         */
        public boolean primaryKey = false;

        /**
         * auto increment
         */
        public boolean autoIncrement;

        public TableColumn(String columnName, String columnType) {
            this.columnName = columnName;
            this.columnType = columnType;
        }
    }


    /**
     * Columns are built eagerly here, so the table description is complete once the constructor
     * returns.
     */
    public DatabaseObject(Class<?> modelClass, String tableName) {
        this.modelClass = modelClass;
        this.className = modelClass.getName();
        this.tableName = tableName;

        initialTable(modelClass);
    }

    /**
     * Only fields declared directly on modelClass are read; inherited fields produce no columns.
     */
    private void initialTable(Class<?> modelClass) {
        // get all field
        Field[] fields = modelClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // get the field type
            Class type = fields[i].getType();
            String columnType;
            // Each mapped type string starts with a space. Example: a long field gives " LONG",
            // while String, char, byte or any object type falls through to " TEXT".
            if (int.class == type || short.class == type || Integer.class == type || Short.class == type) {
                columnType = " INTEGER";
            } else if (float.class == type || double.class == type || Float.class == type || Double.class == type) {
                columnType = " FLOAT";
            } else if (boolean.class == type || Boolean.class == type) {
                columnType = " BOOLEAN";
            } else if (long.class == type || Long.class == type) {
                columnType = " LONG";
            } else {
                columnType = " TEXT";
            }

            // check if has annotation of fieldFilter
            FieldFilter fieldFilter = fields[i].getAnnotation(FieldFilter.class);
            // skip static fields and fields that are filtered out
            if (Modifier.STATIC != (fields[i].getModifiers() & Modifier.STATIC)
                    && (fieldFilter == null || !fieldFilter.value())) {

                // check if hasAnnotation
                TableField columnField = fields[i].getAnnotation(TableField.class);
                // A field-level key sets both flags here. If several fields set primaryKey, each
                // becomes a key column.
                if (columnField != null && !TextUtils.isEmpty(columnField.value())) {
                    // define table column
                    String columnName = columnField.value();
                    TableColumn tableColumn = new TableColumn(columnName, columnType);
                    // autoIncrement is copied only for key fields, so @TableField(autoIncrement =
                    // true) alone has no effect.
                    if (columnField.primaryKey()) {
                        tableColumn.primaryKey = true;
                        tableColumn.autoIncrement = columnField.autoIncrement();
                    }
                    tableColumnList.add(tableColumn);
                } else {
                    // define default table column
                    TableColumn tableColumn = new TableColumn(fields[i].getName(), columnType);
                    tableColumnList.add(tableColumn);
                }
            }

        }

        // check if has primary key
        if (getPrimaryKeyList().isEmpty()) {
            // Reached only when no field supplied a key; a field-level key always takes precedence
            // over @Table.primaryKey.
            Table table = modelClass.getAnnotation(Table.class);
            if (table != null && !TextUtils.isEmpty(table.primaryKey())) {
                // A plain column with the same name is replaced by the key column.
                for (int j = tableColumnList.size() - 1; j >= 0; j--) {
                    if (tableColumnList.get(j).columnName.equalsIgnoreCase(table.primaryKey())) {
                        tableColumnList.remove(j);
                    }
                }
                // The key column's type depends only on the annotation, not on the removed field.
                // Example: @Table(primaryKey = "id", autoIncrement = true) with a long id field
                // drops the " LONG" id column and appends an INTEGER auto-increment id.
                if (table.autoIncrement()) {
                    TableColumn tableColumn = new TableColumn(table.primaryKey(), "INTEGER");
                    tableColumn.autoIncrement = true;
                    tableColumn.primaryKey = true;
                    tableColumnList.add(tableColumn);
                } else {
                    TableColumn tableColumn = new TableColumn(table.primaryKey(), "TEXT");
                    tableColumn.primaryKey = true;
                    tableColumnList.add(tableColumn);
                }
            }
        }
    }

    /**
     * Builds a new list on each call, filtered from the column list. It is empty when the class
     * has no key and may hold several columns.
     */
    public List<TableColumn> getPrimaryKeyList() {
        List<TableColumn> tableColumnList = new ArrayList<>();
        for (TableColumn tableColumn : this.tableColumnList) {
            if (tableColumn.primaryKey) {
                tableColumnList.add(tableColumn);
            }
        }
        return tableColumnList;
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this object's columns.
     */
    public List<TableColumn> getTableColumnList() {
        return tableColumnList;
    }

    public String getClassName() {
        return className;
    }

    public String getTableName() {
        return tableName;
    }

    public Class<?> getModelClass() {
        return modelClass;
    }
}
