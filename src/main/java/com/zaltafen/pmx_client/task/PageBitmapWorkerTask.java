/*
 * Decodes one or more image files into a single bitmap for an ImageView, optionally reading each
 * file through a decrypting stream. Exactly one path gives a single page. Otherwise the first two
 * paths are decoded as left and right pages, each limited to half the maximum width, and drawn
 * side by side onto one bitmap. Every file is opened twice: once with inJustDecodeBounds to
 * measure it, then again to decode pixels. On the second pass it is scaled down to fit 2048x2048
 * if the measured size exceeds the limit. The decrypt flag is set only by createWithDecryption and
 * applies to every read the task makes.
 */
package com.zaltafen.pmx_client.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.zaltafen.pmx_client.utils.Dimension;
import com.zaltafen.pmx_client.utils.io.DecryptionInputStream;
import com.zaltafen.server.communication.tools.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class PageBitmapWorkerTask extends BitmapWorkerTask
{

    /**
     * Width limit is passed per call, so each landscape half uses 1024, while the height limit is
     * always 2048.
     */
    private final static int MAX_BITMAP_WIDTH = 2048;
    private final static int MAX_BITMAP_HEIGHT = 2048;

    /**
     * Stays false for tasks from create; when true, decodeBitmap wraps each file stream in a
     * DecryptionInputStream.
     */
    private boolean mShouldDecrypt;

    /**
     * The view is held only weakly, so the task by itself does not keep the ImageView from being
     * garbage collected.
     */
    public static PageBitmapWorkerTask create(final ImageView imageView)
    {
        PageBitmapWorkerTask bitmapWorkerTask = new PageBitmapWorkerTask();
        bitmapWorkerTask.mImageViewReference = new WeakReference<ImageView>(imageView);
        return bitmapWorkerTask;
    }

    public static PageBitmapWorkerTask createWithDecryption(final ImageView imageView)
    {
        PageBitmapWorkerTask bitmapWorkerTask = create(imageView);
        bitmapWorkerTask.mShouldDecrypt = true;
        return bitmapWorkerTask;
    }

    @Override
    protected Bitmap decodeSampledBitmapFromDisk(final String... imagePaths) throws Exception
    {
        // Any other count takes the landscape path, which reads only indexes 0 and 1 and ignores
        // further paths.
        if (imagePaths.length == 1)
        {
            return decodePortraitBitmap(imagePaths[0]);
        }
        else
        {
            return decodeLandscapeBitmap(imagePaths);
        }
    }

    private Bitmap decodePortraitBitmap(final String imagePath) throws FileNotFoundException
    {
        return decodeBitmap(imagePath, createBitmapOptions(), MAX_BITMAP_WIDTH);
    }

    private Bitmap decodeBitmap(final String imagePath,
                                final Options options,
                                final int maxBitmapWidth) throws FileNotFoundException
    {
        return isBitmapTooLarge(imagePath, options, maxBitmapWidth) ?
                decodeScaledBitmap(imagePath, options, maxBitmapWidth) : decodeBitmap(imagePath, options);
    }

    private boolean isBitmapTooLarge(final String imagePath,
                                     final Options options,
                                     final int maxBitmapWidth) throws FileNotFoundException
    {
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight without
        // producing pixels. The flag must be cleared before the second decode, or that decode
        // would also return no bitmap.
        options.inJustDecodeBounds = true;
        decodeBitmap(imagePath, options);
        options.inJustDecodeBounds = false;
        return options.outWidth > maxBitmapWidth || options.outHeight > MAX_BITMAP_HEIGHT;
    }

    private Bitmap decodeScaledBitmap(final String imagePath,
                                      final Options options,
                                      final int maxBitmapWidth) throws FileNotFoundException
    {
        // Relies on outWidth and outHeight left in options by isBitmapTooLarge, so it must run
        // after that check.
        final Dimension dimension = getScaledBitmapDimension(options, maxBitmapWidth);
        // The full-size bitmap is decoded first, then resized with filtering.
        return Bitmap.createScaledBitmap(decodeBitmap(imagePath, options), dimension.mWidth, dimension.mHeight, true);
    }

    private Dimension getScaledBitmapDimension(final Options options, final int maxBitmapWidth)
    {
        final Dimension dimension = new Dimension();

        // Height-bound when the image is too tall and its width/height ratio is no wider than
        // maxBitmapWidth/2048, compared by long cross-multiplication. Example with max width 2048:
        // a 1500x3000 image gives 1500*2048 = 3,072,000 <= 2048*3000 = 6,144,000, so the result is
        // 1024x2048. A 3000x2000 image falls to the else branch: width 2048, height 2000*2048/3000
        // truncated to 1365.
        if (options.outHeight > MAX_BITMAP_HEIGHT
                && (long) options.outWidth * MAX_BITMAP_HEIGHT <= (long) maxBitmapWidth * options.outHeight)
        {
            dimension.mWidth = (int) (options.outWidth * ((float) MAX_BITMAP_HEIGHT / options.outHeight));
            dimension.mHeight = MAX_BITMAP_HEIGHT;
        }
        else
        {
            dimension.mWidth = maxBitmapWidth;
            dimension.mHeight = (int) (options.outHeight * ((float) maxBitmapWidth / options.outWidth));
        }
        return dimension;
    }

    private Bitmap decodeBitmap(final String imagePath, final Options options) throws FileNotFoundException
    {
        // Closed in finally, so the file is released even when decoding throws.
        final InputStream inputStream = mShouldDecrypt ?
                new DecryptionInputStream(new FileInputStream(imagePath)) : new FileInputStream(imagePath);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            IOUtils.closeInputStream(inputStream);
        }
    }

    private BitmapFactory.Options createBitmapOptions()
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Full-resolution decode; any shrinking happens afterwards via createScaledBitmap. RGB_565
        // stores pixels without an alpha channel.
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        return options;
    }

    private Bitmap decodeLandscapeBitmap(final String[] imagePaths) throws FileNotFoundException
    {
        // One options object is shared by both pages; each decodeBitmap call re-measures,
        // overwriting outWidth and outHeight.
        final BitmapFactory.Options options = createBitmapOptions();
        final Bitmap bitmapLeft = decodeBitmap(imagePaths[0], options, MAX_BITMAP_WIDTH / 2);
        final Bitmap bitmapRight = decodeBitmap(imagePaths[1], options, MAX_BITMAP_WIDTH / 2);

        // The merged size comes from the left page only: twice its width by its height. The right
        // page is drawn starting at x equal to the left page's width.
        final int bitmapWidth = bitmapLeft.getWidth();

        Bitmap mergedBitmap = Bitmap.createBitmap(bitmapWidth * 2, bitmapLeft.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawBitmap(bitmapLeft, 0, 0, null);
        canvas.drawBitmap(bitmapRight, bitmapWidth, 0, null);

        return mergedBitmap;
    }

}
