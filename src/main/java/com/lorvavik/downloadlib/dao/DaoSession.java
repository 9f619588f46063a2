/*
 * Holds the DownloadMetaDao for one session. It clones the master's config so this session gets
 * its own identity scope (entity cache) of the requested type, and it exposes the DAO and a way to
 * empty that cache.
 */
package com.lorvavik.downloadlib.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadMetaDaoConfig;

    private final DownloadMetaDao downloadMetaDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps identity scopes separate between sessions created from the same DaoMaster.
        downloadMetaDaoConfig = daoConfigMap.get(DownloadMetaDao.class).clone();
        downloadMetaDaoConfig.initIdentityScope(type);

        downloadMetaDao = new DownloadMetaDao(downloadMetaDaoConfig, this);

        registerDao(DownloadMeta.class, downloadMetaDao);
    }
    
    public void clear() {
        downloadMetaDaoConfig.getIdentityScope().clear();
    }

    public DownloadMetaDao getDownloadMetaDao() {
        return downloadMetaDao;
    }

}
