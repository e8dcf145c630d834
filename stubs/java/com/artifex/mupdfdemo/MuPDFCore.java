// Stand-in for the native MuPDF renderer (see the class comment).
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native MuPDF renderer: opens a document from its bytes (refusing anything that does not
 * start with the PDF header), takes the page size from the first /MediaBox (A4 in points when there is none)
 * and draws a plain page (white, a border, the page number). It does not render the PDF's content.
 */
public class MuPDFCore {

    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s*\\]");

    private final String mPath;
    private final PointF mPageSize;

    public MuPDFCore(Context context, String path, byte[] buffer) throws Exception {
        String text = new String(buffer, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new Exception("Cannot open document: " + path);
        }
        mPath = path;
        mPageSize = readPageSize(text);
    }

    private static PointF readPageSize(String text) {
        Matcher matcher = MEDIA_BOX.matcher(text);
        if (!matcher.find()) {
            return new PointF(595, 842);
        }
        return new PointF(Float.parseFloat(matcher.group(3)) - Float.parseFloat(matcher.group(1)),
                Float.parseFloat(matcher.group(4)) - Float.parseFloat(matcher.group(2)));
    }

    public PointF getPageSize(int page) {
        return new PointF(mPageSize.x, mPageSize.y);
    }

    /** Draws the page over the whole bitmap. */
    public void drawPage(Bitmap bitmap, int page) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 20f);
        canvas.drawText(String.valueOf(page + 1), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
    }

    public String getPath() {
        return mPath;
    }

    public void onDestroy() {
        // the stand-in holds no native document, so there is nothing to free
    }
}
