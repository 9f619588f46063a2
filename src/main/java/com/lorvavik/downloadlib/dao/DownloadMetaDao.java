/*
 * Maps DownloadMeta objects to rows of DOWNLOAD_META, keyed by the URL string rather than a SQLite
 * row id. The static methods issue the CREATE and DROP statements. The overrides are the callbacks
 * greenDAO's AbstractDao uses to bind fields into prepared statements, rebuild entities from
 * cursors and read keys. Column positions are shared by all of them: url 0, eTag 1, file 2, start
 * 3, total 4, matching the Properties ordinals.
 */
package com.lorvavik.downloadlib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DownloadMetaDao extends AbstractDao<DownloadMeta, String> {

    public static final String TABLENAME = "DOWNLOAD_META";

    /**
     * Properties of entity DownloadMeta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used by cursor reads, and true marks URL as the
         * primary key, so a query such as Url.eq(url) hits the key column.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property ETag = new Property(1, String.class, "eTag", false, "E_TAG");
        public final static Property File = new Property(2, String.class, "file", false, "FILE");
        public final static Property Start = new Property(3, Long.class, "start", false, "START");
        public final static Property Total = new Property(4, Long.class, "total", false, "TOTAL");
    };


    public DownloadMetaDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadMetaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "DOWNLOAD_META"
        // (...), which does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_META\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"E_TAG\" TEXT," + // 1: eTag
                "\"FILE\" TEXT," + // 2: file
                "\"START\" INTEGER," + // 3: start
                "\"TOTAL\" INTEGER);"); // 4: total
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_META\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadMeta entity) {
        // The statement is reused across inserts, so bindings are cleared first; a null field then
        // stays unbound and is written as SQL NULL instead of the previous entity's value. Bind
        // indexes are one-based, so column ordinal n binds at n + 1.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String eTag = entity.getETag();
        if (eTag != null) {
            stmt.bindString(2, eTag);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(3, file);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(4, start);
        }
 
        Long total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(5, total);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the entity start at any column of a joined cursor; the key is the column at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadMeta readEntity(Cursor cursor, int offset) {
        DownloadMeta entity = new DownloadMeta( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eTag
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // file
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // start
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // total
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadMeta entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setETag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTotal(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DownloadMeta entity, long rowId) {
        // The key is the URL, not the row id, so the id SQLite returns from the insert is ignored.
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DownloadMeta entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on this DAO; the key used for them is the URL
        // returned by getKey.
        return true;
    }
    
}
