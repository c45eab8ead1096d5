package com.prilalia.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.prilalia.providers.DownloadManager;

import java.io.File;

/**
 * The hall's downloads table. Every change notifies CONTENT_URI, so the cursors of
 * TvGameHallDownloadNewManager's observers requery. A row set pending starts DownloadService; a
 * deleted row takes its file with it.
 */
public class DownloadProvider extends ContentProvider {
    public static final String AUTHORITY = "com.prilalia.providers.downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");
    static final String TABLE = "downloads";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + DownloadManager.COLUMN_TVGAMEID + " INTEGER, "
                        + DownloadManager.COLUMN_VERSION + " TEXT, "
                        + DownloadManager.COLUMN_URI + " TEXT, "
                        + DownloadManager.COLUMN_DATA + " TEXT, "
                        + DownloadManager.COLUMN_DESCRIPTION + " TEXT, "
                        + DownloadManager.COLUMN_STATUS + " INTEGER, "
                        + DownloadManager.COLUMN_REASON + " INTEGER DEFAULT 0, "
                        + DownloadManager.COLUMN_TOTAL_SIZE + " INTEGER DEFAULT -1, "
                        + DownloadManager.COLUMN_BYTES_SO_FAR + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        changed(values);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{DownloadManager.COLUMN_DATA}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        cursor.close();
        int count = db.delete(TABLE, selection, selectionArgs);
        if (count > 0) {
            changed(null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) {
            changed(values);
        }
        return count;
    }

    private void changed(ContentValues values) {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        Integer status = values == null ? null : values.getAsInteger(DownloadManager.COLUMN_STATUS);
        if (status != null && status == DownloadManager.STATUS_PENDING) {
            getContext().startService(new Intent(getContext(), DownloadService.class));
        }
    }
}
