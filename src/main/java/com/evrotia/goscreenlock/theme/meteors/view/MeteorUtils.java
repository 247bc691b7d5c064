/*
 * Scales design sizes from a 720 by 1280 reference layout to the real screen, and loads and frees
 * bitmaps from raw resources. Each scale factor is cached in a static field on first use, with
 * zero meaning not yet computed.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class MeteorUtils {
	/**
	 * Shared by the getters and the scale methods; setting 0 here makes the next call recompute it
	 * from Config.
	 */
	public static float heightScale = 0.0f;
	public static float widthScale = 0.0f;
	
	public static float getWidthScale() {
		if (widthScale == 0) {
			widthScale = Config.screenWidth / 720.0f;
		}
		return widthScale;
	}

	public static float getHeightScale() {
		if (heightScale == 0) {
			heightScale = Config.screenHeight / 1280.0f;
		}
		return heightScale;
	}

	/**
     * 按屏幕高度比例缩放
     */
    public static int scaleHeight(int size) {
    	if (heightScale == 0) {
			heightScale = Config.screenHeight / 1280.0f;
		}
        // With a scale of 1.5, size 15 gives 22.5, which rounds to 23.
        return Math.round(size * heightScale);
    }
    
    /**
     * 按屏幕宽度比例缩放
     */
    public static int scaleWidth(int size) {
    	if (widthScale == 0) {
			widthScale = Config.screenWidth / 720.0f;
		}
        return Math.round(size * widthScale);
    }
    
    /**
	 * 功能简述:根据ID读取图片
	 */
	public static Bitmap loadBitmap(Context context, int id) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 设置了此属性一定要记得释放图片，否则会出内存泄露
		options.inPurgeable = true;
		options.inInputShareable = true;

		// The finally block closes the stream even when decoding throws; a close failure is only
		// printed.
		final InputStream inputStream = context.getResources().openRawResource(id);
		
		try {
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 功能简述:释放图片
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Skipping null and already-recycled bitmaps lets this be called more than once on the
		// same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
