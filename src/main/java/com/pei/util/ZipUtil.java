/*
 * Extracts every entry of a zip file under a folder. Directory entries are created as directories,
 * and file entries get their parent directories and overwrite existing files.
 */
package com.pei.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/** 把 zipFile 解压到 folderPath 目录下 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The entry name is joined to folderPath as given, so a name such as a/b.txt lands
				// in subfolder a.
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					// FileIO.copy closes each entry stream; the output is closed here, and the
					// outer finally closes the zip even when an entry fails.
					FileIO.copy(zf.getInputStream(entry), out);
				} finally {
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
