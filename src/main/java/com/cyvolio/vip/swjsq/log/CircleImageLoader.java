/*
 * Provides static helpers that cut a bitmap to a circle or set it on a larger white disc, plus an
 * instance loader that queues Volley image requests. The loader keeps the queue and both listeners
 * from its constructor, and every load reports to those same listeners.
 */
package com.cyvolio.vip.swjsq.log;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class CircleImageLoader {
	
	public static boolean hasSetProfileImage = false;
    private static final String tag = CircleImageLoader.class.getSimpleName();

    /** Bitmap config to use. */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private RequestQueue requestQueue;
    private Response.Listener<Bitmap> listener;
    private Response.ErrorListener errorListener;

    public CircleImageLoader(RequestQueue requestQueue, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        this.requestQueue = requestQueue;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * The diameter is the shorter side, and the bitmap is drawn at 0,0, so a non-square source
     * keeps its top-left part: a 200x100 bitmap gives a 100x100 circle from its left 100 columns.
     * radius uses integer division, so a size of 101 gives 50.
     */
    public static Bitmap cropCircle(Bitmap bmp){
    	if (null == bmp) {
    		throw new NullPointerException("bitmap is null!");
		}
    	
    	int targetWidth = bmp.getWidth();
    	int targetHeight = bmp.getHeight();
    	int size = targetWidth <= targetHeight ? targetWidth : targetHeight;
    	float radius = size / 2;
    	//genereate canvas to draw on
    	Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(circleBitmap);
	    
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setColor(Color.WHITE);
	    canvas.drawRoundRect(new RectF(new Rect(0,0,size,size)), radius, radius, paint);
	    // SRC_IN keeps source pixels only where the white disc was drawn, leaving the corners
	    // transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bmp, 0, 0, paint);
	    paint.setXfermode(null);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    	
	    return circleBitmap;
    }
    
    public static Bitmap addRoundBorder(Bitmap bmp) {
    	if (null == bmp) {
    		throw new NullPointerException("bitmap is null!");
		}
    	
    	// Only the width is read, so the input is taken as square. A 100-wide bitmap gives
    	// borderSize 110 and radius 55, and is drawn at offset 5,5, leaving a 5-pixel white ring
    	// on each side.
    	int imgRealSize = bmp.getWidth();
    	
    	float border = 0.1f;
    	int borderSize = (int) (imgRealSize + (imgRealSize * border));	//计算出加上外圈的图片大小
    	
    	float radius = borderSize / 2;
    	//生成ARGB的Bitmap，这样颜色支持透明背景
    	Bitmap bitmap = Bitmap.createBitmap(borderSize, borderSize, Bitmap.Config.ARGB_8888);
    	
    	//生成画布绘制对象
    	Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		//设置画笔颜色
		paint.setColor(Color.WHITE);
		//画圆角矩形
		canvas.drawRoundRect(new RectF(new Rect(0,0,borderSize,borderSize)), radius, radius, paint);
		
		// With SRC_OVER the bitmap is not clipped to the disc; the white shows only around it and
		// through its transparent pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				
		float round_surplus = imgRealSize * border;
	    canvas.drawBitmap(bmp, round_surplus / 2, round_surplus / 2, paint);
    	
		return bitmap;
    }

    /**
     * A max width and height of 0 ask Volley not to scale the decoded image. It is decoded as
     * RGB_565 and delivered to the constructor's listeners.
     */
    public void load(String url, final ImageView iv) {
        requestQueue.add(new com.android.volley.toolbox.ImageRequest(
                url, listener, 0, 0, bitmapConfig, errorListener));
    }
}
