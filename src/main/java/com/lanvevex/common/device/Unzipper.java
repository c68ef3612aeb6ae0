package com.lanvevex.common.device;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip into a folder, reporting entries done out of the total.
 */
public final class Unzipper {

	public interface UnzipProgressListener {
		void onProgress(int total, int current);
	}

	/** Existing files are kept unless overwrite is set. */
	public static void unzip(File zip, String destDir, boolean overwrite, UnzipProgressListener listener) throws Exception {
		ZipFile zipFile = new ZipFile(zip);
		try {
			int total = zipFile.size();
			int current = 0;
			byte[] buffer = new byte[4096];
			String destPath = new File(destDir).getCanonicalPath();
			String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String entryPath = new File(destDir, entry.getName()).getCanonicalPath();
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
					throw new IOException("Zip entry is not under the target folder: " + entry.getName());
				}
				File file = getFile(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (!file.exists() || overwrite) {
					InputStream in = zipFile.getInputStream(entry);
					try {
						OutputStream out = new BufferedOutputStream(new FileOutputStream(file, false));
						try {
							int count;
							while ((count = in.read(buffer)) != -1) {
								out.write(buffer, 0, count);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				}
				current++;
				if (listener != null) {
					listener.onProgress(total, current);
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/** The file for an entry name under a folder, with its parent folders made. */
	public static File getFile(String dir, String entryName) {
		File file = new File(dir, entryName);
		file.getParentFile().mkdirs();
		return file;
	}

	/** As getFile, and the file itself is created when missing. */
	public static File createFile(String dir, String name) throws IOException {
		File file = getFile(dir, name);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
