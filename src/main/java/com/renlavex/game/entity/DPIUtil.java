/*
 * Static helpers for screen-density unit conversion and for bitmap sizing, cropping, saving and
 * EXIF-based rotation. The getDraw variants and getDrawSquare read the default display's width and
 * pass a target size to CommonUtil.createBitmapBySize. The ImageCrop variants cut a centered
 * square out of a bitmap directly.
 */
package com.renlavex.game.entity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DPIUtil {

	/**
	 * All four conversions add 0.5 before truncating, which rounds positive results to the nearest
	 * integer: 3 dip at scale 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int px2dip(float pxValue, float scale) {
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2sp(float pxValue, float fontScale) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(float spValue, float fontScale) {
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Sizes the drawable to one of itemNum equal columns across the screen, keeping its aspect
	 * ratio.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getDraw(Activity activity, int itemNum,
			Drawable draw, Resources r) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = display.getWidth();
		// width / itemNum is integer division done before the float conversion, e.g. 1080 / 4 =
		// 270, and an itemNum of 0 throws ArithmeticException.
		float mWidth = width / itemNum;
		Bitmap bm = CommonUtil.drawableToBitmap(draw);
		// The target width is column width times density, and the height follows the bitmap's
		// aspect ratio: a 100x50 bitmap with mWidth 270 at density 2 gives 540x270.
		Bitmap mbm = CommonUtil.createBitmapBySize(bm,
				(int) (metrics.density * mWidth),
				(int) (mWidth / bm.getWidth() * bm.getHeight() * metrics.density));
		return mbm;
	}

	/**
	 * Same sizing as the Drawable overload, for a bitmap that is already decoded.
	 */
	public static Bitmap getDraw(Activity activity, int itemNum, Bitmap bm,
			Resources r) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = display.getWidth();
		float mWidth = width / itemNum;
		Bitmap mbm = CommonUtil.createBitmapBySize(bm,
				(int) (metrics.density * mWidth),
				(int) (mWidth / bm.getWidth() * bm.getHeight() * metrics.density));
		return mbm;
	}

	/**
	 * Targets a square whose side is the display width in pixels, regardless of the source's
	 * aspect ratio.
	 */
	public static Bitmap getDrawSquare(Activity activity, Bitmap bm) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = display.getWidth();

		Bitmap mbm = CommonUtil.createBitmapBySize(bm, width, width);
		return mbm;
	}

	/**
	 * Crops a centered square out of the bitmap.
	 * @param bitmap source image
	 * @return Bitmap the cropped image
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int retX ;
		int retY;
		int wh;
		
		// side length is the shorter edge
		wh = w > h ? h : w;

		// A 400x300 bitmap gives wh 300, retX 50 and retY 0; a square bitmap is returned whole,
		// starting at 0,0.
		retX = w > h ? (w - h) / 2 : 0;
		retY = w > h ? 0: (h - w) / 2;

		return Bitmap.createBitmap(bitmap, retX , retY , wh, wh, null, false);
	}

	
	/**
	 * Crops a centered square the size of the screen width out of the bitmap.
	 * @param activity activity whose display width is used
	 * @param bitmap source image
	 * @return Bitmap the cropped image
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap ImageCrop(Activity activity,Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int retX ;
		int retY;

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = display.getWidth();
			
		// The offsets center the square: a 1200x1600 bitmap on a 1080 px wide screen gives retX 60
		// and retY 260.
		retX = (w - width) / 2;
		retY = (h - width) / 2;
			
		// The crop size is the screen width, not the bitmap's shorter side. Bitmap.createBitmap
		// throws IllegalArgumentException if the bitmap is narrower or shorter than the screen
		// width.
		return Bitmap.createBitmap(bitmap, retX , retY , width, width, null, false);
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any existing file. Returns false if the
	 * file cannot be opened, if compress reports failure or if closing fails.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {  
	    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;  
	    int quality = 100;  
	    OutputStream stream = null;  
	    try {  
	        stream = new FileOutputStream(filename);  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	        return false;  
	    }  
	    boolean ret = bmp.compress(format, quality, stream);  
	    try {  
	        stream.close();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        ret = false;  
	    }  
	    return ret;  
	}  
	
	public static Bitmap getImageRotate(String path,Bitmap bitmap){ 
		try {
			ExifInterface exif = new ExifInterface(path); 
			// Only the three pure rotation tags map to an angle; undefined, normal and mirrored
			// orientations leave rotate at 0 and the bitmap unchanged.
			int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			int rotate = 0;
			switch (result) { 
			case ExifInterface.ORIENTATION_ROTATE_90: 
			rotate = 90; 
			break; 
			case ExifInterface.ORIENTATION_ROTATE_180: 
			rotate = 180; 
			break; 
			case ExifInterface.ORIENTATION_ROTATE_270: 
			rotate = 270; 
			break; 
			}
			
			if (rotate > 0) { 
			    Matrix matrix = new Matrix();
			    matrix.setRotate(rotate);
			    // Makes a filtered, rotated copy. Once the copy exists the input bitmap is
			    // recycled, so callers must use the returned bitmap, not the one they passed in.
			    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
			            bitmap.getHeight(), matrix, true);
			    if (rotateBitmap != null) {
			        bitmap.recycle();
			        bitmap = rotateBitmap;
			    } 
			}
		} catch (IOException e) {
			// If the EXIF data cannot be read, the input bitmap is returned unrotated.
			e.printStackTrace();
		} 
		return bitmap;
	}
	
	/**
	 * Debug helper that logs and toasts the raw orientation tag, which shows as null when the file
	 * has none.
	 */
	public static void getExifToLog(Activity activity,String path){
		
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			String TAG_ORIENTATION = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			Logger.d("TAG_ORIENTATION:" + TAG_ORIENTATION);
			Toast.makeText(activity, "TAG_ORIENTATION:" + TAG_ORIENTATION, Toast.LENGTH_SHORT).show();
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	}
}
