/*
 * Parcelable model of one edition page: its id, index, size and the file names of its JPG, PDF and
 * thumbnail. Which page file is used follows the PDF preference at call time, and the local path
 * and existence check both derive from that name inside the app's pages directory. The parcel
 * constructor reads fields in the exact order writeToParcel writes them, so the two must change
 * together.
 */
package com.zaltafen.pmx_client.models.edition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.utils.PreferencesHelper;

import java.io.File;

/**
 * One page of an edition. Its files are named by the edition; on the CDN they lie at
 * "CDN url + file name", on disk under files/pages/.
 */
public class Page implements Parcelable {

    private static final String PAGES_DIRECTORY = "pages";

    public long mId;

    public int mIndex;

    public int mWidth;

    public int mHeight;

    public String mJpgFileName;

    public String mPdfFileName;

    public String mThumbnailFileName;

    public Page(long id, int index, int width, int height, String jpgFileName, String pdfFileName,
                String thumbnailFileName) {
        mId = id;
        mIndex = index;
        mWidth = width;
        mHeight = height;
        mJpgFileName = jpgFileName;
        mPdfFileName = pdfFileName;
        mThumbnailFileName = thumbnailFileName;
    }

    /**
     * Reads a long, three ints, then the JPG, PDF and thumbnail names, mirroring writeToParcel;
     * any mismatch in order shifts every later field of a restored page.
     */
    private Page(Parcel in) {
        this(in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString());
    }

    /** The page file (PDF or JPG) relative to the CDN url. */
    public String getPageUrl() {
        return PreferencesHelper.isPdfEnabled() ? mPdfFileName : mJpgFileName;
    }

    /** The thumbnail relative to the CDN url. */
    public String getThumbnailUrl() {
        return mThumbnailFileName;
    }

    /**
     * Depends on the PDF setting, so the same page maps to a different file after that setting
     * changes.
     */
    public String getPageFilePath() {
        return getPath(getPageUrl());
    }

    public String getThumbnailPath() {
        return getPath(mThumbnailFileName);
    }

    /**
     * Only checks that the file exists, so a file present but partly written also counts.
     */
    public boolean hasResourceOnDisk() {
        return new File(getPageFilePath()).exists();
    }

    public boolean hasThumbnailOnDisk() {
        return new File(getThumbnailPath()).exists();
    }

    /**
     * Example: the name p1.jpg gives the absolute path of files dir/pages/p1.jpg; the pages
     * directory itself is not created here.
     */
    private static String getPath(String fileName) {
        File directory = new File(PMXApplication.getInstance().getFilesDir(), PAGES_DIRECTORY);
        return new File(directory, fileName).getAbsolutePath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mIndex);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mJpgFileName);
        dest.writeString(mPdfFileName);
        dest.writeString(mThumbnailFileName);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
