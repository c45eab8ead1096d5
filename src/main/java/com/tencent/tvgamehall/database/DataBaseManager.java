/*
 * Holds the app's single database. A lazily created singleton opens the database file in
 * initialize(), builds a DAO session on it and then serves the three DAOs through getters. Tables
 * are dropped and recreated in two cases. The first is once after opening, when the schema version
 * stored in default SharedPreferences is below 1024. The second is on the first getAppInfoDao()
 * call, when a column name listed in AppInfoEx is missing from the DAO's columns. initialize()
 * must succeed first: until then the getters and getDB() return null, and the recreate methods use
 * db directly.
 */
package com.tencent.tvgamehall.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.tencent.common.data.AppInfoEx;
import com.tencent.commonsdk.log.TvLog;

/**
 * 数据库管理类
 */

public class DataBaseManager {

    /*
     * 名字统一使用驼峰格式
     */

    private DaoMaster daoMaster; // dao的总管理类，方便用户实例化dao
    private DaoSession daoSession; // daosession 封装调用dao层对象
    private SQLiteDatabase db; // 数据库
    private String dbName = "TvGameHallDb"; // 数据库名
    private AppInfoDao appInfoDao; // APP信息dao
    private AppSetDao appSetDao; // APP设置dao
    private LocalAppInfoDao localAppInfoDao;//本地应用信息dao
    private static final String TAG = "DataBaseManager";
    /**
     * Limits the column check in getAppInfoDao to the first call made once the DAO exists; after
     * that the check never runs again in this process.
     */
    private boolean mbAppInfoFirstLoad = true;

    /**
     * Key in the default SharedPreferences for the table layout version that initialize() last
     * applied.
     */
    private static final String SP_DB_VERSION="DB_VERSION";

    // 单例
    public static DataBaseManager getInstance() {
        // The JVM initializes the holder class only on first access, so the instance is created
        // lazily and exactly once.
        return DataBaseManagerHolder.instance;
    }

    private static class DataBaseManagerHolder {
        public static final DataBaseManager instance = new DataBaseManager();
    }

    /**
     * 初始化数据库
     */
    public boolean initialize(Context cnx) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(cnx, dbName, null);
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(cnx);
        int lastDBVersion=sp.getInt(SP_DB_VERSION,1000);//未记录时默认为1000

        if (helper != null) {
            try {
                // If opening throws, the exception is printed and false is returned, and every DAO
                // field stays null.
                db = helper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (db != null) {
                daoMaster = new DaoMaster(db);
                daoSession = daoMaster.newSession();
                appInfoDao = daoSession.getAppInfoDao();
                appSetDao = daoSession.getAppSetDao();
                localAppInfoDao=daoSession.getLocalAppInfoDao();

                //当前版本库不匹配,重新建表
                if(lastDBVersion<1024) {
                    TvLog.log("recreate","recreateDB",true);
                    reCreateTableOfAppInfoDao();
                    reCreateTableOfAppSetDao();
                    reCreateTableOfLocalAppInfoDao();
                    // commit() writes synchronously, so the new version is saved before
                    // initialize() returns.
                    sp.edit().putInt(SP_DB_VERSION,1024).commit();
                }

                return true;
            }
        }

        // Reached when the database handle came back null.
        return false;
    }

    private DataBaseManager() {
    }

    public AppInfoDao getAppInfoDao() {
        // Null until initialize() has succeeded.
        if (appInfoDao == null) {
            return null;
        }
        //首次加载时检查代码中的字段是否都在表中，缺少则重建表
        if (mbAppInfoFirstLoad) {
            // Every name in AppInfoEx.columeNames must appear among the column names the DAO
            // reports. The first missing name triggers one rebuild of the app-info table, which
            // deletes all its rows, and the scan stops there.
            String[] columeNamesInDB = appInfoDao.getAllColumns();
            String[] columeNamesInCode = AppInfoEx.columeNames;
            for (int i = 0; i < columeNamesInCode.length; i++) {
                boolean bExist = false;
                for (int j = 0; j < columeNamesInDB.length; j++) {
                    if (columeNamesInCode[i].equals(columeNamesInDB[j])) {
                        bExist = true;
                    }
                }
                if (!bExist) {
                    reCreateTableOfAppInfoDao();
                    break;
                }
            }
            // Set even when the rebuild was skipped because the database was locked, so the check
            // is not repeated.
            mbAppInfoFirstLoad = false;
        }

        return appInfoDao;
    }

    public AppSetDao getAppSetDao() {
        return appSetDao;
    }

    public LocalAppInfoDao getLocalAppInfoDao(){
    	return localAppInfoDao;
    }
    
    /**
     * Synchronized on the singleton, so the three rebuild methods never run at the same time. The
     * drop and create run only when the integrity check passes and no thread holds the database
     * lock; otherwise a log line is written and the table stays as it is. Exceptions are printed
     * and swallowed, so callers get no sign of success or failure.
     */
    public synchronized void reCreateTableOfAppInfoDao() {
        try {
            if (db.isDatabaseIntegrityOk()  &&  !db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads()) {
                AppInfoDao.dropTable(db, true); // 干掉表
                AppInfoDao.createTable(db, true); // 重新建表
            } else {
                TvLog.log(TAG, "reCreateTableOfAppInfoDao DB is locked!", true);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Follows the same rules as the app-info rebuild, applied to the app-set table.
     */
    public synchronized void reCreateTableOfAppSetDao() {
   	 	try {
	   	 	if (db.isDatabaseIntegrityOk() && !db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads()) {
	   	 		AppSetDao.dropTable(db, true); // 干掉表
	   	 		AppSetDao.createTable(db, true); // 重新建表
	   	 	} else {
	   	        TvLog.log(TAG, "reCreateTableOfAppSetDao DB is locked!", true);
	   	 	}
   	 	} catch(Exception e) {
            e.printStackTrace();                
   	 	}
    }
    
    /**
     * Follows the same rules as the app-info rebuild, applied to the local-app-info table.
     */
    public synchronized void reCreateTableOfLocalAppInfoDao() {
    	 try {
 	   	 	if (db.isDatabaseIntegrityOk() && !db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads()) {
 	   	 		LocalAppInfoDao.dropTable(db, true); // 干掉表
 	   	 		LocalAppInfoDao.createTable(db, true); // 重新建表
 	   	 	} else {
 	   	 	    TvLog.log(TAG, "reCreateTableOfLocalAppInfoDao DB is locked!", true);
 	   	 	}
    	 } catch (Exception e) {
             e.printStackTrace();                
    	 }
    }
    
    /**
     * Null before a successful initialize().
     */
    public SQLiteDatabase getDB() {
        return db;
    }
}
