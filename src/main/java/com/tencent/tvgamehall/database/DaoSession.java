/*
 * Builds one greenDAO session over an open SQLiteDatabase that owns a DAO for each of three entity
 * tables: app info, app sets and local app info. The constructor copies each DAO's shared
 * configuration and gives the copy its own identity cache of the requested scope type. It then
 * creates the DAO on that copy and registers it with the base session under its entity class. The
 * getters hand out those same DAO instances, and clear() empties the three caches.
 */
package com.tencent.tvgamehall.database;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.data.AppInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 封装调用DaoSession（dao层）对象
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appInfoDaoConfig;
    private final DaoConfig appSetDaoConfig;
    private final DaoConfig localAppInfoDaoConfig;

    private final AppInfoDao appInfoDao;
    private final AppSetDao appSetDao;
    private final LocalAppInfoDao localAppInfoDao;

    public DaoSession(final SQLiteDatabase db, final IdentityScopeType type,
                      final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the caller's map untouched, so each session keeps its own identity scope.
        // The map must hold an entry for all three DAO classes, or get() returns null and clone()
        // throws NullPointerException.
        appInfoDaoConfig = daoConfigMap.get(AppInfoDao.class).clone();
        appInfoDaoConfig.initIdentityScope(type);

        appSetDaoConfig = daoConfigMap.get(AppSetDao.class).clone();
        appSetDaoConfig.initIdentityScope(type);

        localAppInfoDaoConfig=daoConfigMap.get(LocalAppInfoDao.class).clone();
        localAppInfoDaoConfig.initIdentityScope(type);

        appInfoDao = new AppInfoDao(appInfoDaoConfig, this);
        appSetDao = new AppSetDao(appSetDaoConfig, this);
        localAppInfoDao=new LocalAppInfoDao(localAppInfoDaoConfig,this);

        // Registration lets the base session's generic entity methods find the DAO from the
        // entity's class; AppInfoDao is registered for the AppInfo type from the common data
        // package.
        registerDao(AppInfo.class, appInfoDao);
        registerDao(AppSet.class, appSetDao);
        registerDao(LocalAppInfo.class,localAppInfoDao);
    }

    /**
     * Only cached entities are dropped, so later loads read rows from the database again; table
     * contents are not touched.
     */
    public void clear() {
        appInfoDaoConfig.getIdentityScope().clear();
        appSetDaoConfig.getIdentityScope().clear();
        localAppInfoDaoConfig.getIdentityScope().clear();
    }

    public AppInfoDao getAppInfoDao() {
        return appInfoDao;
    }

    public AppSetDao getAppSetDao() {
        return appSetDao;
    }

    public LocalAppInfoDao getLocalAppInfoDao(){
    	return localAppInfoDao;
    }
    
}
