/*
 * Creates a directory with any missing parents and returns it, whether or not creation succeeded.
 */
package com.pei.util;

import java.io.File;

public class SDCardUtil {

	/** 创建目录（含上级目录），返回该目录 */
	public static File createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
}
