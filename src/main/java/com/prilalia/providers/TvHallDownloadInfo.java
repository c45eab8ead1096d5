/*
 * Holds the state of one download as a plain value object with getters and setters and no logic.
 * The manager fills it from a download cursor row: total and current bytes, file path, version,
 * status, progress and uri, plus reason and id when it builds callback events. Fields the manager
 * does not set keep Java defaults: 0, false or null. Each instance is built fresh for one lookup
 * or callback and is never updated afterwards.
 */
package com.prilalia.providers;

public class TvHallDownloadInfo {
	/**
	 * Copied from the row's "uri" column; startDownloadTask compares it with the current apk url
	 * to decide whether to resume.
	 */
	private String mUri;
	/**
	 * Set to the game id in callback events; stays 0 in objects from getTvGameHallInfo.
	 */
	private long mId;
	private String mHint;
	private boolean mNoIntegrity;
	/**
	 * Comes from the row's "_data" column and can be null; getAllPoints checks for null before
	 * building a File from it.
	 */
	private String mFileName;
	private String mMimeType;
	private int mDestination;
	private int mVisibility;
	private int mControl;
	/**
	 * Holds DownloadManager status values: 1 pending, 2 running, 4 paused, 8 successful, 16
	 * failed. The empty object sent when no row is left has 0 here.
	 */
	private int mStatus;
	private int mNumFailed;
	private int mRetryAfter;
	private long mLastMod;
	private String mPackage;
	private String mClass;
	private String mExtras;
	private String mCookies;
	private String mUserAgent;
	private String mReferer;
	private long mTotalBytes;
	private long mCurrentBytes;
	private String mETag;
	private boolean mDeleted;
	private boolean mIsPublicApi;
	private int mAllowedNetworkTypes;
	private boolean mAllowRoaming;
	private String mTitle;
	private String mDescription;
	private int mBypassRecommendedSizeLimit;
	/**
	 * Read from the row's "reason" column as a long; it is set only on callback events, so
	 * getTvGameHallInfo results leave it 0.
	 */
	private long reason;
	
	/**
	 * A percentage computed by getProgressValue, where 0 also covers an unknown total of -1.
	 */
	private int progress = 0 ;
	/**
	 * The row's version string parsed to an int; startDownloadTask compares it with the app's
	 * version code.
	 */
	private int downloadVersion;
	
	public long getReason() {
		return reason;
	}

	public void setReason(long reason) {
		this.reason = reason;
	}

	public int getDownloadVersion() {
		return downloadVersion;
	}

	public void setDownloadVersion(int downloadVersion) {
		this.downloadVersion = downloadVersion;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	public String getmUri() {
		return mUri;
	}

	public void setmUri(String mUri) {
		this.mUri = mUri;
	}

	public boolean ismNoIntegrity() {
		return mNoIntegrity;
	}

	public void setmNoIntegrity(boolean mNoIntegrity) {
		this.mNoIntegrity = mNoIntegrity;
	}

	public String getmHint() {
		return mHint;
	}

	public void setmHint(String mHint) {
		this.mHint = mHint;
	}

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmMimeType() {
		return mMimeType;
	}

	public void setmMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public int getmDestination() {
		return mDestination;
	}

	public void setmDestination(int mDestination) {
		this.mDestination = mDestination;
	}

	public int getmVisibility() {
		return mVisibility;
	}

	public void setmVisibility(int mVisibility) {
		this.mVisibility = mVisibility;
	}

	public int getmControl() {
		return mControl;
	}

	public void setmControl(int mControl) {
		this.mControl = mControl;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public int getmNumFailed() {
		return mNumFailed;
	}

	public void setmNumFailed(int mNumFailed) {
		this.mNumFailed = mNumFailed;
	}

	public int getmRetryAfter() {
		return mRetryAfter;
	}

	public void setmRetryAfter(int mRetryAfter) {
		this.mRetryAfter = mRetryAfter;
	}

	public long getmLastMod() {
		return mLastMod;
	}

	public void setmLastMod(long mLastMod) {
		this.mLastMod = mLastMod;
	}

	public String getmPackage() {
		return mPackage;
	}

	public void setmPackage(String mPackage) {
		this.mPackage = mPackage;
	}

	public String getmClass() {
		return mClass;
	}

	public void setmClass(String mClass) {
		this.mClass = mClass;
	}

	public String getmExtras() {
		return mExtras;
	}

	public void setmExtras(String mExtras) {
		this.mExtras = mExtras;
	}

	public String getmCookies() {
		return mCookies;
	}

	public void setmCookies(String mCookies) {
		this.mCookies = mCookies;
	}

	public String getmUserAgent() {
		return mUserAgent;
	}

	public void setmUserAgent(String mUserAgent) {
		this.mUserAgent = mUserAgent;
	}

	public String getmReferer() {
		return mReferer;
	}

	public void setmReferer(String mReferer) {
		this.mReferer = mReferer;
	}

	public long getmTotalBytes() {
		return mTotalBytes;
	}

	public void setmTotalBytes(long mTotalBytes) {
		this.mTotalBytes = mTotalBytes;
	}

	public long getmCurrentBytes() {
		return mCurrentBytes;
	}

	public void setmCurrentBytes(long mCurrentBytes) {
		this.mCurrentBytes = mCurrentBytes;
	}

	public String getmETag() {
		return mETag;
	}

	public void setmETag(String mETag) {
		this.mETag = mETag;
	}

	public boolean ismDeleted() {
		return mDeleted;
	}

	public void setmDeleted(boolean mDeleted) {
		this.mDeleted = mDeleted;
	}

	public boolean ismIsPublicApi() {
		return mIsPublicApi;
	}

	public void setmIsPublicApi(boolean mIsPublicApi) {
		this.mIsPublicApi = mIsPublicApi;
	}

	public int getmAllowedNetworkTypes() {
		return mAllowedNetworkTypes;
	}

	public void setmAllowedNetworkTypes(int mAllowedNetworkTypes) {
		this.mAllowedNetworkTypes = mAllowedNetworkTypes;
	}

	public boolean ismAllowRoaming() {
		return mAllowRoaming;
	}

	public void setmAllowRoaming(boolean mAllowRoaming) {
		this.mAllowRoaming = mAllowRoaming;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public int getmBypassRecommendedSizeLimit() {
		return mBypassRecommendedSizeLimit;
	}

	public void setmBypassRecommendedSizeLimit(int mBypassRecommendedSizeLimit) {
		this.mBypassRecommendedSizeLimit = mBypassRecommendedSizeLimit;
	}
}
