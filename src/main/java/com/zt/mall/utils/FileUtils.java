/*
 * Resizes bitmaps and writes them as PNG files into a fixed folder on external storage.
 */
package com.zt.mall.utils;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

/**
 * 图片文件处理
 */
public class FileUtils {

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// Scales each axis separately, so the aspect ratio is not kept; for example, 200x100
		// scaled to 100x100 uses factors 0.5 and 1.0.
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * 保存图片到 SD卡/formats/name.PNG
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/formats/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The name gets an upper-case ".PNG" suffix, and an existing file with that name is
			// overwritten.
			File f = new File(dir, picName + ".PNG");
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 is ignored. Any failure is printed and not
			// rethrown, so the caller cannot tell whether the write succeeded.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
