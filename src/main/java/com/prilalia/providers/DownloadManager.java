package com.prilalia.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.prilalia.providers.downloads.DownloadProvider;

import java.io.File;

/**
 * The hall's downloads API over its own downloads provider. Every download is keyed by the game's
 * tvgameId and carries the game's version; remove and resumeDownload take tvgameIds. Rows hold
 * status (1 pending, 2 running, 4 paused, 8 successful, 16 failed), total_size, bytes_so_far,
 * _data (the local file), version, uri and reason. When a download ends the service broadcasts
 * ACTION_DOWNLOAD_COMPLETED or, on failure, ACTION_DOWNLOAD_OTHER with the tvgameId in
 * EXTRA_DOWNLOAD_ID.
 */
public class DownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /** Failure reasons, as DownloadError.getErrInfo reads them; an HTTP error gives its code. */
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    /** Pause reasons. */
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    public static final int PAUSED_UNKNOWN = 4;

    public static final String ACTION_DOWNLOAD_COMPLETED = "android.intent.action.tencenttvgame.DOWNLOAD_COMPLETED";
    public static final String ACTION_DOWNLOAD_OTHER = "android.intent.action.tencenttvgame.DOWNLOAD_OTHER";
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
    public static final String EXTRA_DOWNLOAD_FILENAME = "extra_download_filename";
    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";

    public static final String COLUMN_TVGAMEID = "tvgameid";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    public static final String COLUMN_BYTES_SO_FAR = "bytes_so_far";

    private final ContentResolver mResolver;
    private final String mPackageName;
    private boolean mAccessAllDownloads;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    /** The provider serves this app alone, so every row is visible whichever way this is set. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        mAccessAllDownloads = accessAllDownloads;
    }

    /** Adds a pending download; the provider starts the download service. Returns the row id. */
    public long enqueue(Request request) {
        Uri row = mResolver.insert(DownloadProvider.CONTENT_URI, request.toContentValues());
        return row == null ? -1 : ContentUris.parseId(row);
    }

    public Cursor query(Query query) {
        return mResolver.query(DownloadProvider.CONTENT_URI, null, null, null, query.mOrderBy);
    }

    /** The rows of one game. */
    public Cursor queryId(Query query, int tvgameId) {
        return mResolver.query(DownloadProvider.CONTENT_URI, null, COLUMN_TVGAMEID + "=?",
                new String[]{String.valueOf(tvgameId)}, query.mOrderBy);
    }

    /** Sets a paused download of this game pending again; it goes on from the bytes it has. */
    public void resumeDownload(int tvgameId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        mResolver.update(DownloadProvider.CONTENT_URI, values, COLUMN_TVGAMEID + "=? AND " + COLUMN_STATUS + "=?",
                new String[]{String.valueOf(tvgameId), String.valueOf(STATUS_PAUSED)});
    }

    /** Stops and deletes the downloads of this game, with their files. */
    public int remove(long tvgameId) {
        return mResolver.delete(DownloadProvider.CONTENT_URI, COLUMN_TVGAMEID + "=?", new String[]{String.valueOf(tvgameId)});
    }

    public static class Request {
        private final Uri mUri;
        private File mDestination;
        private String mDescription;
        private int mTvgameId;
        private String mVersion;

        public Request(Uri uri) {
            mUri = uri;
        }

        /** A subPath naming a folder ("/") takes the file name from the url's last path segment. */
        public Request setDestinationFromBase(File base, String subPath) {
            String name = subPath;
            if (name == null || name.endsWith("/")) {
                name = mUri.getLastPathSegment();
            }
            mDestination = new File(base, name);
            return this;
        }

        public Request setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Request setTvgameId(int tvgameId) {
            mTvgameId = tvgameId;
            return this;
        }

        public Request setVersion(String version) {
            mVersion = version;
            return this;
        }

        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(COLUMN_URI, mUri.toString());
            values.put(COLUMN_DATA, mDestination == null ? null : mDestination.getPath());
            values.put(COLUMN_DESCRIPTION, mDescription);
            values.put(COLUMN_TVGAMEID, mTvgameId);
            values.put(COLUMN_VERSION, mVersion);
            values.put(COLUMN_STATUS, STATUS_PENDING);
            return values;
        }
    }

    public static class Query {
        private String mOrderBy;
        private boolean mOnlyVisible;

        /** Every download made here is shown in the hall, so this filters nothing out. */
        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            mOnlyVisible = value;
            return this;
        }

        /** direction 1 ascending, 2 descending. */
        public Query orderBy(String column, int direction) {
            mOrderBy = column + (direction == 2 ? " DESC" : " ASC");
            return this;
        }
    }
}
