/*
 * Decodes an image file off the main thread, downsampled to the image view's width, and sets it on
 * the view only if the view still points at this task. The view and its task are linked through
 * the AsyncDrawable the view shows: getBitmapWorkerTask reads the task back from it.
 * cancelPotentialWork uses that link to stop a stale load before a new one starts, and
 * onPostExecute uses it to drop a result whose view has moved on to another task. The view is held
 * weakly, so a pending task does not keep it reachable.
 */
package com.zaltafen.pmx_client.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zaltafen.pmx_client.listener.BitmapTaskListener;
import com.zaltafen.pmx_client.utils.AsyncDrawable;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private static final String LOG_TAG = BitmapWorkerTask.class.getSimpleName();

    protected WeakReference<ImageView> mImageViewReference;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * cancelPotentialWork, hence volatile; it stays null until the task has started running.
     */
    private volatile String[] mImagePaths;
    private boolean mShouldAnimate;
    private BitmapTaskListener mListener;

    public static BitmapWorkerTask create(ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask();
        task.mImageViewReference = new WeakReference<>(imageView);
        return task;
    }

    public static BitmapWorkerTask createWithAnimation(ImageView imageView) {
        BitmapWorkerTask task = create(imageView);
        task.mShouldAnimate = true;
        return task;
    }

    public void setListener(BitmapTaskListener listener) {
        mListener = listener;
    }

    /**
     * Cancels the view's running task unless it already loads the same paths; false when it does.
     */
    public static boolean cancelPotentialWork(ImageView imageView, String... imagePaths) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null && task.getStatus() != Status.FINISHED) {
            // A task that has not reached doInBackground still has null paths, so it compares
            // unequal to any non-null paths and gets cancelled.
            if (Arrays.equals(task.mImagePaths, imagePaths)) {
                return false;
            }
            // true allows interrupting the background thread; a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so its listener hears nothing.
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            Object task = ((AsyncDrawable<?>) drawable).getTask();
            // The AsyncDrawable holds its task weakly, so a collected task also yields null here.
            return task instanceof BitmapWorkerTask ? (BitmapWorkerTask) task : null;
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(String... imagePaths) {
        mImagePaths = imagePaths;
        try {
            // Any failure, including an empty path array or an undecodable file, is logged and
            // becomes a null result, which onPostExecute reports as loading failed.
            return decodeSampledBitmapFromDisk(imagePaths);
        } catch (Exception e) {
            Log.e(LOG_TAG, ":: doInBackground ::", e);
            return null;
        }
    }

    protected Bitmap decodeSampledBitmapFromDisk(String... imagePaths) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode; only the first path is ever used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePaths[0], options);
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths[0], options);
        if (bitmap == null) {
            throw new Exception("cannot decode " + imagePaths[0]);
        }
        return bitmap;
    }

    /** Samples to the laid-out width (0 before layout), not the measured one: 1 after BitmapLoader's measure(0, 0). */
    private int calculateInSampleSize(BitmapFactory.Options options) {
        ImageView imageView = mImageViewReference.get();
        int width = imageView == null ? 0 : imageView.getWidth();
        int inSampleSize = 1;
        // Halves while the next halving still stays at or above the view width. Example: outWidth
        // 2000 and width 400 give 2000/2=1000 and 2000/4=500, both at least 400, then 2000/8=250
        // stops the loop, so 4 is returned and the decoded image is about 500 wide.
        while (width > 0 && options.outWidth / (inSampleSize * 2) >= width) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = mImageViewReference.get();
        // If the view was reused for another load, its drawable names another task and this bitmap
        // is dropped and reported as a failure.
        if (bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
            setBitmap(imageView, bitmap);
            notifyBitmapLoaded(bitmap);
        } else {
            notifyBitmapLoadingFailed();
        }
    }

    private void setBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        if (mShouldAnimate) {
            // Starts fully transparent and fades to opaque over 200 ms.
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(200);
        }
    }

    private void notifyBitmapLoaded(Bitmap bitmap) {
        if (mListener != null) {
            mListener.onBitmapLoaded(bitmap);
        }
    }

    private void notifyBitmapLoadingFailed() {
        if (mListener != null) {
            mListener.onBitmapLoadingFailed();
        }
    }
}
