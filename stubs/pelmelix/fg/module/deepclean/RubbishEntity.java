/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): one piece of rubbish a
 * scan found, a file or a folder. A status of 1 marks it for the next clean.
 */
package pelmelix.fg.module.deepclean;

import java.io.File;

public class RubbishEntity {
    public static final int STATUS_TO_CLEAN = 1;

    private final int mRubbishType;
    private final File mFile;
    private final long mSize;
    private final boolean mSuggest;
    private final String mAppName;
    private final String mPackageName;
    private final String mDescription;
    private int mStatus;

    RubbishEntity(int rubbishType, File file, long size, boolean suggest, String appName,
            String packageName, String description) {
        mRubbishType = rubbishType;
        mFile = file;
        mSize = size;
        mSuggest = suggest;
        mAppName = appName;
        mPackageName = packageName;
        mDescription = description;
    }

    /** One of DeepcleanManager's RUBBISH_TYPE_* values. */
    public int getRubbishType() {
        return mRubbishType;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isSuggest() {
        return mSuggest;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    int getStatus() {
        return mStatus;
    }

    File getFile() {
        return mFile;
    }
}
