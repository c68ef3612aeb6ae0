package com.lanvevex.common.device;

import com.lanvevex.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Plain file IO: create a file with its folders, read or write a whole file, append text.
 */
public final class FileUtil {

	public static void createFileIfMissing(String path) {
		File file = new File(path);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	public static void writeAll(FileOutputStream out, byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	public static StringBuilder readFile(String path, String charset) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			return new StringBuilder(new String(readAll(in), Charset.forName(charset)));
		} finally {
			in.close();
		}
	}

	public static String readText(String path) throws IOException {
		return readFile(path, "UTF-8").toString();
	}

	public static void writeText(String path, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(path, false);
		try {
			writeAll(out, text.getBytes(Charset.forName("UTF-8")));
		} finally {
			out.close();
		}
	}

	public static void appendText(String path, String text, boolean append) {
		try {
			createFileIfMissing(path);
			FileOutputStream out = new FileOutputStream(path, append);
			try {
				writeAll(out, text.getBytes(Charset.forName("UTF-8")));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}
}
