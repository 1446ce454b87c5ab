package com.renvovex.oliao.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图、压缩和保存头像图片
 */
public class ImageUtils {

	/** 压缩后图片的缓存目录（以 "/" 结尾） */
	public static final String CACHE_IMAGE_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/oliao/imagecache/";

	/**
	 * file:// 形式的Uri直接取路径，其他形式返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * content:// 形式的Uri从媒体库查出图片路径，查不到返回null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 按2的倍数缩小读入图片，宽和高都不小于size
	 */
	public static Bitmap getSmallBitmap(String filePath, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= size
				&& options.outHeight / (inSampleSize * 2) >= size) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 以JPEG格式按quality压缩保存图片
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
