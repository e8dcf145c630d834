/*
 * Page 0 of every core is drawn on a background task and the result is kept for later getView
 * calls. Each getView call made while no bitmap is stored starts a new render. The render and
 * releaseResources both lock the cores array, so destroying the cores waits for a render that is
 * already drawing. The bitmap is stored only in onPostExecute on the main thread, and
 * isPageRendered reports exactly that.
 */
package com.zaltafen.pmx_client.adapters.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.ottoevents.PDFBitmapSetEvent;

/**
 * One view: the first page of each core, side by side, rendered in the background into one bitmap.
 * When the bitmap is set it notifies its observers and posts a PDFBitmapSetEvent with the first core's path.
 */
public abstract class MuPDFBasePageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore[] mCores;
    private Bitmap mBitmap;
    /**
     * Holds only the most recently started render, so that releaseResources can cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> mRenderTask;

    protected MuPDFBasePageAdapter(Context context, MuPDFCore... cores) {
        mContext = context;
        mCores = cores;
    }

    @Override
    public int getCount() {
        // Always one item, because all pages are combined into a single bitmap.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Null until a render has finished.
        return mBitmap;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call; convertView is ignored.
        ImageView imageView = new ImageView(mContext);
        if (mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        } else {
            renderAsync(imageView);
        }
        return imageView;
    }

    private void renderAsync(final ImageView imageView) {
        mRenderTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Locking mCores keeps releaseResources from destroying the cores mid-render, and
                // the isCancelled check inside the lock skips drawing when the cancel came first.
                synchronized (mCores) {
                    return isCancelled() ? null : renderPages();
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // AsyncTask runs this on the main thread and skips it for a cancelled task.
                mBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
                notifyDataSetChanged();
                // Only the first core's path is sent, even when several pages were combined.
                EventBusProvider.getInstance().post(new PDFBitmapSetEvent(mCores[0].getPath()));
            }
        };
        Utils.executeBackgroundTask(mRenderTask);
    }

    private Bitmap renderPages() {
        Bitmap[] pages = new Bitmap[mCores.length];
        int width = 0;
        int height = 0;
        for (int i = 0; i < mCores.length; i++) {
            pages[i] = renderPage(mCores[i]);
            // Widths add up and the height is the tallest page, e.g. pages of 600x800 and 620x780
            // give a 1220x800 bitmap.
            width += pages[i].getWidth();
            height = Math.max(height, pages[i].getHeight());
        }
        // At 4 bytes per pixel, 1220x800 takes 3,904,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = 0;
        for (Bitmap page : pages) {
            // Pages are drawn left to right and top-aligned, so a shorter page leaves the rows
            // below it as created.
            canvas.drawBitmap(page, left, 0, null);
            left += page.getWidth();
            // Each page bitmap is freed as soon as it has been copied into the combined one.
            page.recycle();
        }
        return bitmap;
    }

    private static Bitmap renderPage(MuPDFCore core) {
        PointF size = core.getPageSize(0);
        // The page size is cast to int, which drops fractions, e.g. 595.3 x 841.9 becomes 595x841.
        Bitmap page = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        core.drawPage(page, 0);
        return page;
    }

    public boolean isPageRendered() {
        return mBitmap != null;
    }

    public void releaseResources() {
        if (mRenderTask != null) {
            // cancel(false) does not interrupt a render in progress; the lock below waits for it
            // to finish.
            mRenderTask.cancel(false);
        }
        synchronized (mCores) {
            for (MuPDFCore core : mCores) {
                // After this the cores cannot draw, so the adapter must not render again.
                core.onDestroy();
            }
        }
    }
}
