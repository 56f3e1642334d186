/*
 * Stateless static helpers for the screens, covering text, files and bitmaps. loadImage builds on
 * getURLBitmap, and zoomBitmap builds on createBitmapBySize. The network read blocks the calling
 * thread, so callers such as AsyncImageLoader run it off the main thread.
 */
package com.renlavex.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class CommonUtil {

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 退出确认
	 */
	public static void getDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming finishes the given activity; the cancel button has no
						// listener and only closes the dialog.
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Returns {index of s in list or -1 (Integer), found (Boolean)}.
	 */
	public static Object[] existsJava(List<String> list, String s) {
		// Example: list [a, b] with s = b gives {1, true}, and a missing s gives {-1, false}.
		int index = list.indexOf(s);
		return new Object[] { index, index >= 0 };
	}

	public static void deleteFolderFile(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolderFile(child.getAbsolutePath());
			}
		}
		// Children go first because File.delete fails on a directory that is not empty; the result
		// is not checked.
		file.delete();
	}

	/**
	 * 半角转全角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The space 32 becomes the ideographic space 12288.
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] > 32 && c[i] < 127) {
				// Printable ASCII from 33 to 126 moves up by 65248 to its full-width form, so '1'
				// (49) becomes 65297. Control characters and everything from 127 up are left
				// alone.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		// Filtering is on, so the scaled image is smoothed.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return createBitmapBySize(bitmap, width, height);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A bitmap drawable already holds a bitmap, which is returned directly.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn at their intrinsic size into a new ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap getURLBitmap(String url) {
		try {
			// Any failure, from a bad URL to a read error, is printed and turned into null.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable loadImage(String url) {
		Bitmap bitmap = getURLBitmap(url);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public static String createDiaryPhotoFileName() {
		File dir = new File(Environment.getExternalStorageDirectory(), "babyDiary");
		dir.mkdirs();
		// Only the path is built; the file is created by whoever writes it. The name is the
		// current time in milliseconds, in babyDiary on external storage.
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}
}
