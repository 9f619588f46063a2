/*
 * Stores download metadata in the SQLite database download.db through greenDAO, converting between
 * MetaEntity and DownloadMeta rows keyed by URL. The DaoMaster and DaoSession are created lazily
 * on first use and then reused for every later call. The database is opened through DevOpenHelper,
 * so a schema version change drops the stored rows.
 */
package com.lorvavik.downloadlib.meta;

import android.content.Context;

import com.lorvavik.downloadlib.dao.DaoMaster;
import com.lorvavik.downloadlib.dao.DaoSession;
import com.lorvavik.downloadlib.dao.DownloadMeta;
import com.lorvavik.downloadlib.dao.DownloadMetaDao;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MetaSqliteStorage implements MetaStorage {
    private static final String DB_NAME = "download.db";
    private static final String TAG = MetaSqliteStorage.class.getSimpleName();

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private Context mContext;

    public MetaSqliteStorage(Context context) {
        mContext = context;
    }

    @Override
    public List<String> getUrls() {
        QueryBuilder<DownloadMeta> queryBuilder = getDaoSession().getDownloadMetaDao().queryBuilder();
        Query<DownloadMeta> query = queryBuilder.build();
        List<String> urlList = new ArrayList<>();

        List<DownloadMeta> list = query.list();
        if (list != null && list.size() != 0) {
            for (DownloadMeta meta : list) {
                urlList.add(meta.getUrl());
            }
        }
        // Unlike the SharedPreferences storage, an empty table yields an empty list rather than
        // null.
        return urlList;
    }

    @Override
    public MetaEntity get(String url) throws Throwable {
        QueryBuilder<DownloadMeta> queryBuilder = getDaoSession().getDownloadMetaDao().queryBuilder();
        queryBuilder.where(DownloadMetaDao.Properties.Url.eq(url));
        Query<DownloadMeta> queryLimit = queryBuilder.build();
        // unique returns null when no row matches; because URL is the primary key, at most one row
        // can match.
        DownloadMeta meta = queryLimit.unique();
        if (meta == null)
            return null;

        MetaEntity entity = new MetaEntity();
        entity.setUrl(meta.getUrl());
        entity.seteTag(meta.getETag());
        entity.setFile(meta.getFile());
        entity.setStart(meta.getStart());
        entity.setTotal(meta.getTotal());
        return entity;
    }

    @Override
    public void deleteByUrl(String url) {
        getDaoSession().getDownloadMetaDao().deleteByKey(url);
    }

    @Override
    public void deleteByFile(String path) {
        // 根据文件名删除meta
        getDaoMaster().getDatabase().execSQL("delete from " + DownloadMetaDao.TABLENAME + " where " + DownloadMetaDao.Properties.File.columnName + " = ?", new Object[]{path});
    }

    // 如果存在相同的url直接覆盖
    @Override
    public void save(MetaEntity entity) throws Throwable {
        String url = entity.getUrl();
        // insert issues a plain INSERT, which would fail on the URL primary key if a row already
        // existed, so any existing row is deleted first.
        if (get(url) != null)
            deleteByUrl(url);

        DownloadMeta meta = new DownloadMeta();
        meta.setUrl(entity.getUrl());
        meta.setETag(entity.geteTag());
        meta.setFile(entity.getFile());
        meta.setStart(entity.getStart());
        meta.setTotal(entity.getTotal());
        getDaoSession().getDownloadMetaDao().insert(meta);
    }

    private DaoMaster getDaoMaster() {
        if (this.daoMaster != null)
            return this.daoMaster;

        DaoMaster.OpenHelper openHelper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
        // getWritableDatabase creates or upgrades the file on the first call, running the helper's
        // onCreate or onUpgrade.
        return this.daoMaster = new DaoMaster(openHelper.getWritableDatabase());
    }

    private DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            // newSession uses the Session identity scope, so entities loaded here are cached by
            // URL for the life of this storage object.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
