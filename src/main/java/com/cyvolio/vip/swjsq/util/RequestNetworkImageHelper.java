/*
 * Fetches images over Volley and shapes avatars into circles. An instance keeps the request queue
 * and the success and error listeners given at construction. Every requestImage call enqueues one
 * ImageRequest, which reports back through those same listeners. The static toRoundBitmap crops a
 * bitmap to a circle, and addWhiteCircleEdge then places that circle on a slightly larger white
 * disc, so the usual order is decode, round, then edge.
 */
package com.cyvolio.vip.swjsq.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class RequestNetworkImageHelper {
    private static final String TAG = RequestNetworkImageHelper.class.getSimpleName();

    /**
     * RGB_565 uses two bytes per pixel and keeps no alpha; transparency only appears later, when
     * toRoundBitmap copies the image into an ARGB_8888 layer.
     */
    private static final Bitmap.Config decodeConfig = Bitmap.Config.RGB_565;

    /**
     * Fraction of the source width that addWhiteCircleEdge adds as a white ring, split evenly
     * between both sides.
     */
    private static final float aroundWhiteOffset = 0.1f;

    private RequestQueue requestQueue;
    public static boolean hasSetProfileImage;
    private Response.ErrorListener errorListener;
    private Response.Listener<Bitmap> responseListener;

    public RequestNetworkImageHelper(RequestQueue requestQueue,
            Response.Listener<Bitmap> responseListener, Response.ErrorListener errorListener) {
        this.requestQueue = requestQueue;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    /**
     * Crops to the top-left square whose side is the shorter dimension, then masks it to a circle;
     * a 200x150 input gives a 150x150 output with radius 75. A null bitmap throws
     * NullPointerException.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null!");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            width = height;
        }
        // Integer division happens before the float conversion, so an odd side such as 101 yields
        // radius 50, not 50.5.
        float r = width / 2;
        Bitmap overLayer = Bitmap.createBitmap(width, width,
                Bitmap.Config.ARGB_8888);
        Canvas overLayerCanvas = new Canvas(overLayer);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);

        RectF rec = new RectF(new Rect(0, 0, width, width));
        // Paints an opaque white circle first; it becomes the destination that the next draw is
        // clipped against.
        overLayerCanvas.drawRoundRect(rec, r, r, mPaint);
        // SRC_IN keeps source pixels only where the destination is already opaque, so the bitmap
        // survives inside the circle and the corners stay transparent.
        mPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        // Drawn at the origin without scaling, so any part of a wider or taller image beyond the
        // square side is dropped.
        overLayerCanvas.drawBitmap(bitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);
        mPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OVER));
        return overLayer;
    }

    /**
     * Only the width is read, so the input is expected to be square, as toRoundBitmap produces;
     * the result is a white disc 10% wider with the bitmap centred on it.
     */
    public static Bitmap addWhiteCircleEdge(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null!");
        }
        int overLayerWidth = bitmap.getWidth();
        // For width 100: 100 + 100 * 0.1 = 110 after truncation, so the disc is 110 px across with
        // radius 55.
        int aroundLayerWidth = (int)(overLayerWidth + overLayerWidth * aroundWhiteOffset);
        float aroundLayerRadius = aroundLayerWidth / 2;
        Bitmap aroundLayer = Bitmap.createBitmap(aroundLayerWidth, aroundLayerWidth,
                Bitmap.Config.ARGB_8888);
        Canvas aroundLayerCanvas = new Canvas(aroundLayer);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);

        RectF rec = new RectF(new Rect(0, 0, aroundLayerWidth,
                aroundLayerWidth));
        aroundLayerCanvas.drawRoundRect(rec, aroundLayerRadius,
                aroundLayerRadius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OVER));
        // Half of the extra width goes on each side: (0.1 * 100) / 2 = 5, which places a 100 px
        // image at 5..105 inside the 110 px disc.
        float pading = (aroundWhiteOffset * overLayerWidth) / 2;
        aroundLayerCanvas.drawBitmap(bitmap, pading, pading, mPaint);
        return aroundLayer;
    }

    public void requestImage(String url, ImageView imageView) {
        // Max width and height of 0 tell Volley not to scale down, so the image decodes at full
        // size; the bitmap or the error goes to the listeners given to the constructor.
        Request<Bitmap> imageRequest = new ImageRequest(url, responseListener, 0, 0, decodeConfig, errorListener);
        requestQueue.add(imageRequest);
    }

}
