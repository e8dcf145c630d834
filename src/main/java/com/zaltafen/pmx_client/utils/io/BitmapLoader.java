/*
 * Starts background bitmap loads into an ImageView. Each public entry point first asks
 * BitmapWorkerTask.cancelPotentialWork whether the view may take this load, and does nothing if it
 * returns false. Otherwise it builds the matching task: a plain or animated BitmapWorkerTask, or a
 * PageBitmapWorkerTask with or without decryption, with a listener attached for some. The private
 * loadBitmap then shows the default bitmap through an AsyncDrawable holding that task, so the view
 * is linked to its pending work, and only then runs the task with the image paths.
 */
package com.zaltafen.pmx_client.utils.io;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.listener.BitmapTaskListener;
import com.zaltafen.pmx_client.task.BitmapWorkerTask;
import com.zaltafen.pmx_client.task.PageBitmapWorkerTask;
import com.zaltafen.pmx_client.utils.AsyncDrawable;
import com.zaltafen.pmx_client.utils.Utils;

public class BitmapLoader {

    private static final String LOG_TAG = BitmapLoader.class.getSimpleName();

    public static void loadBitmapWithAnimation(String imagePath, ImageView imageView, Bitmap defaultBitmap) {
        if (isAllowedToLoad(imageView, imagePath)) {
            BitmapWorkerTask task = BitmapWorkerTask.createWithAnimation(imageView);
            loadBitmap(imageView, defaultBitmap, task, imagePath);
        }
    }


    /**
     * Varargs lets the single-path loaders and the multi-path page loaders share one check; true
     * means the load goes ahead.
     */
    private static boolean isAllowedToLoad(ImageView imageView, String... imagePaths) {
        return BitmapWorkerTask.cancelPotentialWork(imageView, imagePaths);
    }

    /**
     * Every public loader ends here. The AsyncDrawable that ties the task to the view is set
     * before the task is executed, so the link exists before the task can deliver a result.
     */
    private static void loadBitmap(ImageView imageView, Bitmap defaultBitmap, BitmapWorkerTask task, String... imagePaths) {
        final AsyncDrawable<BitmapWorkerTask> pageAsyncDrawable = new AsyncDrawable<>(PMXApplication.getInstance().getResources(),
                defaultBitmap, task);
        imageView.setImageDrawable(pageAsyncDrawable);
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0 on both axes, so the view measures
        // itself to its content, the default bitmap, before the task starts.
        imageView.measure(0, 0);

        Utils.executeBackgroundTask(task, imagePaths);
    }

    public static void loadBitmap(String imagePath, ImageView imageView, Bitmap defaultBitmap) {
        if (isAllowedToLoad(imageView, imagePath)) {
            final BitmapWorkerTask task = BitmapWorkerTask.create(imageView);
            loadBitmap(imageView, defaultBitmap, task, imagePath);
        }
    }

    public static void loadBitmap(String imagePath, ImageView imageView, Bitmap defaultBitmap, BitmapTaskListener listener) {
        if (isAllowedToLoad(imageView, imagePath)) {
            final BitmapWorkerTask task = BitmapWorkerTask.create(imageView);
            // The listener is attached before loadBitmap executes the task, so it is in place
            // before any result can be reported.
            task.setListener(listener);
            loadBitmap(imageView, defaultBitmap, task, imagePath);
        }
    }

    /**
     * All given paths go both to the cancel check and to the task.
     */
    public static void loadDecryptedPageBitmap(ImageView imageView, Bitmap defaultBitmap, BitmapTaskListener listener, String... imagePaths) {
        if (isAllowedToLoad(imageView, imagePaths)) {
            final PageBitmapWorkerTask task = PageBitmapWorkerTask.createWithDecryption(imageView);
            task.setListener(listener);
            loadBitmap(imageView, defaultBitmap, task, imagePaths);
        }
    }

    public static void loadPageBitmap(ImageView imageView, Bitmap defaultBitmap, BitmapTaskListener listener, String... imagePaths) {
        if (isAllowedToLoad(imageView, imagePaths)) {
            final PageBitmapWorkerTask task = PageBitmapWorkerTask.create(imageView);
            task.setListener(listener);
            loadBitmap(imageView, defaultBitmap, task, imagePaths);
        }
    }

}
