/*
 * Both public methods get their folders from cacheDirs, so measuring and clearing always cover the
 * same places. getTotalCacheSize adds up the lengths of every file beneath them and turns the byte
 * total into text. clearAllCache deletes everything beneath each folder but keeps the folders.
 */
package com.valberix.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Measures and clears the app's cache folders (internal, and external when it is mounted).
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		for (File dir : cacheDirs(context)) {
			deleteContents(dir);
		}
	}

	/**
	 * Gives KB below 1 MB, then MB, then GB, to one decimal place without a trailing ".0": 0 bytes is
	 * "0KB", 12800 bytes "12.5KB", 1258291 bytes "1.2MB".
	 */
	private static String getFormatSize(long size) {
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		BigDecimal rounded = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
		// toPlainString keeps a stripped value such as 1000 (1E+3) out of exponent form, so
		// 1024000 bytes reads "1000KB"; above GB the loop stops, so 2 TB reads "2048GB".
		return rounded.toPlainString() + units[unit];
	}

	/**
	 * getExternalCacheDir can return null; both helpers below accept a null entry, counting it as
	 * 0 bytes and deleting nothing.
	 */
	private static File[] cacheDirs(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return new File[] { context.getCacheDir(), context.getExternalCacheDir() };
		}
		return new File[] { context.getCacheDir() };
	}

	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		// listFiles gives null for a plain file or an unreadable folder, which then counts by its
		// own length.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			// Children are emptied first because File.delete fails on a folder that still holds
			// files.
			child.delete();
		}
	}
}
