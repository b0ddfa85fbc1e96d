/*
 * Empties the app's internal and external cache directories, depth first through any
 * subdirectories; the two cache directories themselves are kept.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：删除应用缓存目录（内部和外部）中的内容
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteFilesIn(context.getCacheDir());
		deleteFilesIn(context.getExternalCacheDir());
	}

	private static void deleteFilesIn(File dir) {
		// getExternalCacheDir can return null when shared storage is unavailable, so a null or
		// non-directory argument is simply skipped.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A directory's contents are removed before the directory, because File.delete fails
			// on a directory that is not empty.
			if (file.isDirectory()) {
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}
