/*
 * Reads and writes whole files as UTF-8 text. copy moves bytes in 8 KB chunks and is shared by the
 * zip, asset and HTTP helpers, which rely on it closing the input while leaving the output to the
 * caller.
 */
package com.pei.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 文本文件读写（UTF-8） */
public class FileIO {

	public static String reader(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// copy closes the file stream; the in-memory buffer needs no closing.
		copy(new FileInputStream(file), out);
		return out.toString("UTF-8");
	}

	public static void write(File file, String content) throws IOException {
		// false truncates any existing content instead of appending to it.
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 把 in 全部写入 out，并关闭 in */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
