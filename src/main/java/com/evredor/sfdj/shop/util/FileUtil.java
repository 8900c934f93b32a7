package com.evredor.sfdj.shop.util;

import com.evredor.sfdj.shop.MyApplication;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes the file of that name in the app's files dir (where MyApplication.saveObject writes).
	 */
	public static boolean deleteFile(String name) {
		File file = new File(MyApplication.getInstance().getFilesDir(), name);
		return file.exists() && file.delete();
	}

	/**
	 * 文件扩展名(不含点); "" when the path is empty or the file name has no dot.
	 */
	public static String getFileFormat(String path) {
		if (StringUtils.isEmpty(path)) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		if (dot < 0 || dot < slash) {
			return "";
		}
		return path.substring(dot + 1);
	}
}
