/*
 * Answers storage questions for the app: free bytes under a path, the path of a removable or fixed
 * volume, and cache or files directories. Volume lookup uses reflection on StorageManager and
 * StorageVolume. The cache helpers choose internal or external storage from the mount state, and
 * the named-directory helpers build a child path under that choice and create it on first use.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {

	/**
	 * 获取磁盘剩余空间,单位是Byte
	 * @param path
	 * @return
	 */
	public static long getStorageSize(String path) {

		// Free bytes are block size times available blocks, both held as long so the product is
		// long; any failure, such as a missing path, gives 0.
		try {
			StatFs sf = new StatFs(path);
			long availCount = sf.getAvailableBlocks();
			long size = sf.getBlockSize();
			// 存储的容量
			 return size * availCount;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取SD卡和外插卡存储路径
	 * 
	 * @param removable 是否可移除
	 * @return 
	 */
	public static String getStoragePath(Context context, boolean removable) {
		StorageManager mStorageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVulumeClazz = null;
		String path = null;
		// Returns the path of the first volume whose removable flag equals the argument, or null
		// if none matches; only the four reflective exceptions are caught, and anything else
		// propagates.
		try {
			storageVulumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
			Method getPath = storageVulumeClazz.getMethod("getPath");
			Method isRemovable = storageVulumeClazz.getMethod("isRemovable");
			
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				path = (String) getPath.invoke(storageVolumeElement);
				boolean res = (boolean) isRemovable.invoke(storageVolumeElement);
				if (removable == res) {
					return path;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取外部存储器的缓存路径
	 */
	public static File getExternalCacheDir(Context context) {
		// 没有挂载sd卡且sd卡可移除时用内部缓存路径，否则用外部缓存路径
		String path = Environment.getExternalStorageState();
		File file;
		// Internal cache is used only when external storage is both unmounted and removable; in
		// every other case the external cache directory is returned.
		if (!Environment.MEDIA_MOUNTED.equals(path)
				&& Environment.isExternalStorageRemovable()) {
			file = context.getCacheDir();
		} else {
			file = context.getExternalCacheDir();
		}
		return file;
	}

	/**
	 * 获取外部存储器的缓存路径
	 */
	public static String getExternalCacheDirPath(Context context) {
		// Returns only the path text of whichever directory getExternalCacheDir chose.
		return getExternalCacheDir(context).getPath();
	}

	public static File getExternalDiskCacheDir(Context context, String uniqueName) {
		String cachePath = getExternalCacheDirPath(context);
		File file = new File(cachePath + File.separator + uniqueName);
		// Missing parent directories are created too; later calls find the directory and reuse it.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取内部存储器的缓存路径./data/data/<application package>/cache
	 */
	public static File getInternalCacheDir(Context context) {
		return context.getCacheDir();
	}

	/**
	 * 获取内部存储器的缓存路径./data/data/<application package>/cache
	 */
	public static String getInternalCacheDirPath(Context context) {
		return getInternalCacheDir(context).getPath();
	}

	public static File getInternalDiskCacheDir(Context context, String uniqueName) {
		String cachePath = getInternalCacheDirPath(context);
		// Same as getExternalDiskCacheDir but always under the internal cache directory.
		File file = new File(cachePath + File.separator + uniqueName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 获取一个video,audio等文件存储路径
	 */
	public static String getDirPath(Context context, String path) {
		// The subdirectory sits under the app's base external files directory and is created when
		// missing.
		File dir = new File(context.getExternalFilesDir(null) + File.separator + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

}
