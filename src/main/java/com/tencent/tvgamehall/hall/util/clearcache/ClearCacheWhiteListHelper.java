/*
 * Keeps a set of protected file paths in a static HashSet mirrored to SharedPreferences under
 * WHITE_LIST_DATA. Each add, remove or clear writes the whole set back at once. Whenever the
 * in-memory set is empty, the next call reloads it from storage first. Stored entries are compared
 * as exact strings.
 */
package com.tencent.tvgamehall.hall.util.clearcache;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ClearCacheWhiteListHelper {
    private final static String TAG = ClearCacheWhiteListHelper.class.getSimpleName();

    private static final String WHITE_LIST_DATA = "Whilte_List_Data";
	private static Set<String> whiteList = new HashSet<String>();

    private static void saveWhiteList() {
        SharedPreferencesUtil.saveData(HallApplication.getApplication().getApplicationContext(), WHITE_LIST_DATA, whiteList);
    }

    /**
     * The stored set is read only here, from isWhiteFile, addWhiteFile and delWhiteFile when the
     * in-memory set is empty.
     */
    private static void readWhiteList() {
        // The stored set is copied into a new HashSet, so later edits change this copy. The
        // current empty set serves as the default when nothing is stored yet.
        whiteList = new HashSet<String>((Set<String>)SharedPreferencesUtil.getData(HallApplication.getApplication().getApplicationContext(), WHITE_LIST_DATA, whiteList));
    }
    
    public static boolean addWhiteFile(String filePath) {
        TvLog.log(TAG, "addWhiteFile", false);

        boolean result = false;
        // A null path makes the File constructor throw a NullPointerException. A path to a missing
        // file returns false and leaves the list unchanged.
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            TvLog.log(TAG, "file is null or not exist, file = " + file, false);
            return result;
        }
        
        if (whiteList == null || whiteList.size() == 0) {
            readWhiteList();
        }

        // Adding a path that is already present returns false and saves nothing.
        if (!whiteList.contains(filePath)) {
            result = whiteList.add(filePath);
            if (result) {    
                TvLog.log(TAG, "addWhiteFile Success filePath = " + filePath, false);
                saveWhiteList();
            }
        }
        return result;
    }

    public static boolean delWhiteFile(String filePath) {
        TvLog.log(TAG, "delWhiteFile", false);

        boolean result = false;
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            TvLog.log(TAG, "file is null or not exist, file = " + file, false);
            return result;
        }
        
        if (whiteList == null || whiteList.size() == 0) {
            readWhiteList();
        }

        if (whiteList.contains(filePath)) {
            result = whiteList.remove(filePath);
            if (result) {    
                TvLog.log(TAG, "delWhiteFile Success filePath = " + filePath, false);
                saveWhiteList();
            }
        }
        return result;
    }
    
    public static boolean isWhiteFile(File file) {
        TvLog.log(TAG, "isWhiteFile", false);

        boolean result = false;
        if (file == null || !file.exists()) {
            TvLog.log(TAG, "file is null or not exist, file = " + file, false);
            return result;
        }
        
        if (whiteList == null || whiteList.size() == 0) {
            readWhiteList();
        }
        
        // The lookup uses the absolute path, so an entry added as a relative path never matches
        // here.
        String filePath = file.getAbsolutePath();
        result = whiteList.contains(filePath);
        return result;
    }
    
    public static void clearWhiteFile() {
        TvLog.log(TAG, "cleanWhiteFile", false);
        

        // After this, the empty set makes the next lookup read storage again, which now holds the
        // empty set.
        whiteList.clear();
        saveWhiteList();
    }
}
