/*
 * Helpers for the app's external-storage folder, for reading pictures downsampled and saving them
 * as JPEG, for measuring a file or folder tree, and for reading the installed version code.
 * getimage and saveBitmapFile can be paired to make a smaller copy of a picture, for example under
 * SDPATH. getFileOrFilesSize walks the same kind of folder recursively and reports its size in a
 * chosen unit. None of the methods keeps state between calls.
 */
package com.elmelor.dyy.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 系统工具：缓存目录、图片压缩与保存、缓存大小、应用版本号
 */
public class SystemUtil {

	/** 图片缓存和上传副本所在目录（以/结尾） */
	public static final String SDPATH = Environment.getExternalStorageDirectory()
			.getPath() + "/doctor/";

	/**
	 * 按路径读取图片，缩小到不超过 480x800 再解码
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 先只读宽高
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
		// pixels.
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		// 缩放比，1表示不缩放
		int be = 1;
		// Landscape pictures are scaled by width against 480 and portrait ones by height against
		// 800. For example, 1920x1080 gives be = (int)(1920/480) = 4, and 1080x1920 gives
		// (int)(1920/800) = 2.
		if (w > h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		// Guards against a zero or negative factor, such as when the bounds could not be read.
		if (be <= 0) {
			be = 1;
		}
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 把图片以JPEG保存到指定路径，目录不存在时先建目录
	 */
	public static void saveBitmapFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// A bare file name has no parent, so no folder is made for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80, whatever format the source picture had.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件或目录（含子目录）的大小
	 * 
	 * @param sizeType 1:B 2:KB 3:MB 4:GB，结果保留两位小数
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		// A path that does not exist counts as 0 bytes.
		long size = getSize(new File(filePath));
		double value = size;
		// Types 1 and any other value fall through, so the result stays in bytes.
		switch (sizeType) {
		case 2:
			value = size / 1024.0;
			break;
		case 3:
			value = size / 1048576.0;
			break;
		case 4:
			value = size / 1073741824.0;
			break;
		}
		// Rounds to two decimals. For example, 1536 bytes with type 2 gives 1.5, and 3 * 1048576
		// bytes with type 3 gives 3.0.
		return Math.round(value * 100) / 100.0;
	}

	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles can return null, for example for an unreadable folder, and such a folder then
		// adds nothing.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/**
	 * 当前应用的versionCode，取不到时为0
	 */
	public static int GetAppVersionCode(Context context) {
		// Any failure, including a missing package entry, is printed and reported as 0.
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
