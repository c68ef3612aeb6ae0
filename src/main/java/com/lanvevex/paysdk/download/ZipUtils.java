/*
 * Verifies and extracts an archive described by an UnzipTask on a new background thread, reporting
 * through the task's listener. checkAndUnzip skips the work when the completion marker exists;
 * otherwise it may check a digest and then calls decompress. decompress either extracts the single
 * data.png entry for two configured game ids, or extracts every entry through a ZipInputStream and
 * then writes the marker. Progress counters and the current task are static fields shared by all
 * calls and reset at each extraction. Result codes are 0 for success, 5 for a digest mismatch and
 * -1 for an error.
 */
package com.lanvevex.paysdk.download;

import android.text.TextUtils;

import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.Unzipper;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

	private static final String FILE_SEPARATOR = File.separator;
	
	/**
	 * These counters are static, so progress figures stay consistent only while one extraction
	 * runs at a time.
	 */
	private static int totalEntries = 0;
	private static int extractedEntries = 0;
	private static long bytesWritten = 0;
	private static UnzipTask currentTask = null;
	private static String  STATUS_PREFIX = "Unzip " ; 
	
	public static void checkAndUnzip(final UnzipTask task) {
        Thread unzipThread = new Thread() {

            @Override
            public void run() {
                String outputPath = task.getOutputPath();
                File unzipFile = new File(outputPath);
                // The marker is written only by the full-extraction branch of decompress, so only
                // that branch is skipped on later calls.
                if(unzipFile.exists()){
                	task.getListener().onResult(0);
                } else{
                    LogUtil.d("Check zip begin time=" + System.currentTimeMillis());
                    // The value from getCrc is compared with an MD5 digest of the archive, and a
                    // mismatch reports 5 without extracting. Stage 101 marks the verification
                    // phase.
                    if (!StringUtil.isBlank(task.getCrc())) {
                        task.getListener().onMessage("MD5检验中... ");
                        task.getListener().onStage(101);
                        try {
                            String md5 = HashUtil.getFileMd5(new File(task.getZipPath()));
                            LogUtil.d("addtion resource md5=="+md5);
                            if (!md5.equals(task.getCrc())) {
                                task.getListener().onResult(5);
                            } else {
                            	task.getListener().onMessage(STATUS_PREFIX) ;
                                ZipUtils.decompress(task);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            task.getListener().onResult(-1);
                        }
                        
                    } else if (!StringUtil.isBlank(task.getMd5())) {
                    	task.getListener().onMessage("CRC检验中... ");
                    	task.getListener().onStage(101);
                        if (!Crc32Checker.verify(task.getZipPath(), task.getMd5())) {
                            task.getListener().onResult(5);
                            
                        } else {
                        	task.getListener().onMessage(STATUS_PREFIX) ;
                            ZipUtils.decompress(task);
                        }
                    } else {
                    	// With neither value set, the archive is extracted unchecked.
                    	task.getListener().onMessage(STATUS_PREFIX) ;
                        ZipUtils.decompress(task);
                    }
                    LogUtil.d("Check zip end time=" + System.currentTimeMillis());
                }
            }
        };
        unzipThread.start();
		
	}
	
	private static void decompress(UnzipTask task) {
		 // Stored statically so extractEntries can report progress without a task parameter.
		 currentTask = task;
		 try {
		 	task.getListener().onMessage(STATUS_PREFIX) ;
            final String srcPath = task.getZipPath();
            final String targetDir = task.getTargetDir();
            LogUtil.e("ZipUtils unzip began");
            String gameId = ManifestMetaConfig.getInstance(null).getGameId();
            // Two game ids take a single-entry path that extracts only data.png with percent
            // progress and writes no marker file.
            if (!TextUtils.isEmpty(gameId) && (gameId.equals("koudaidazuozhan") || gameId.equals("koudaixunlianshien"))) {
                try {
                    LogUtil.d("gami unzip, before unzip");

                    ZipFile zipFile = new ZipFile(srcPath);
                    // getEntry returns null when data.png is absent, and the resulting exception
                    // is caught below and reported as -1.
                    ZipEntry ze = zipFile.getEntry("data.png");
                    long zipSizeAll = ze.getSize();
                    String zipSizeString = "" + zipSizeAll/1024;
                    Integer zipSizeK = Integer.valueOf(zipSizeString);
                    // Progress advances once every switchPercents reads of up to 1024 bytes. For
                    // example, a 5,120,000-byte entry is 5000 KB, giving 50 reads per step and
                    // about 100 onProgress(100, n) calls. An entry under 100 KB gives 0, which k
                    // never equals after incrementing, so no progress is sent.
                    int switchPercents = zipSizeK.intValue()/100;
                    LogUtil.d("Unzip ZipSize: " + ze.getSize());

                    InputStream fin;
                    OutputStream fout;
                    BufferedInputStream in;
                    BufferedOutputStream out;
                    int count;
                    long countRead = 0;
                    byte data[] = new byte[1024];

                    if (!ze.isDirectory()) {
                        LogUtil.d("upZipFile, file ze.getName() = " + ze.getName());
                        Unzipper.createFile(targetDir, "data.png");

                        fout = new FileOutputStream(Unzipper.createFile(targetDir, "data.png"), false);
                        out = new BufferedOutputStream(fout);
                        fin = zipFile.getInputStream(ze);
                        in = new BufferedInputStream(fin);
                        int k = 0;
                        int percent =0;
                        // The finally block closes both streams even when a read or write fails.
                        try {
                            while ((count = in.read(data, 0, 1024)) != -1) {
                                out.write(data, 0, count);
                                k++;
                                countRead += count;
                                if (k == switchPercents) {
                                    percent++;
                                    k=0;
                                    if (currentTask != null) {
                                        currentTask.getListener().onProgress(100, percent);
                                    }
                                }
                            }
                        } finally {
                            in.close();
                            out.close();
                        }

                        LogUtil.d("Unzip ZipSize after: " + countRead);
                    } else {
                        LogUtil.d("upZipFile, dir ze.getName() = " + ze.getName());
                        String fmd = targetDir + ze.getName();
                        File xyz = new File(fmd);
                        xyz.mkdir();
                    }

                    zipFile.close();
                    LogUtil.d("gami unzip, finish");

                    LogUtil.d("gami unzip, after unzip");
                    LogUtil.d("gami unzip, return result:0");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("gami unzip, unzip error");
                    task.getListener().onResult(-1);
                    return;
                }

            } else {
                final File srcFile = new File(srcPath);
                // total number of the zip entries.
                ZipFile zipFile =  null  ;
                zipFile = new ZipFile(srcPath) ;
                // The central directory count supplies the total for entry-based progress before
                // streaming starts.
                totalEntries = zipFile.size() ;
                extractedEntries = 0;
                final File targetFile = new File(targetDir);
                ZipInputStream zin = null;
                zin = new ZipInputStream(new FileInputStream(srcFile));

                // Any IOException here, including an entry outside the target, leaves already
                // extracted files in place and is reported as -1 by the outer catch.
                extractEntries(zin, targetFile);
                zin.close();

                String unzipComplete = currentTask.getOutputPath();
                LogUtil.e("decompress unzipPath=="+unzipComplete);
                LogUtil.e("decompress srcPath=="+srcPath);
                File unzipCompleteFlag = new File(unzipComplete);
                FileOutputStream unzipOutputStream;

                // The single-byte marker at getOutputPath makes a later checkAndUnzip report
                // success at once. It is written only after every entry has been extracted.
                unzipOutputStream= new FileOutputStream(unzipCompleteFlag);
                unzipOutputStream.write(1);
                unzipOutputStream.flush();
                unzipOutputStream.close();
            }
             
            
        } catch (Exception e) {
            e.printStackTrace();
            task.getListener().onResult(-1);
            return;
        }
		 
		 // Reached only when neither branch threw, so each path through decompress sends exactly
		 // one onResult.
		 if(task != null ){
			 task.getListener().onResult(0);
		 }
		
		
	}

	/**
	 * Creates missing ancestors from the top down by recursing before mkdir. For example, for
	 * out/a/b/c.txt with only out present, the recursion creates out/a and then out/a/b.
	 */
	private static void createParentDirs(File resultFile) {
		File parent = resultFile.getParentFile();

		if (!parent.exists()) {
			createParentDirs(parent);
			parent.mkdir();
		}
	}

	private static void extractEntries(ZipInputStream zipInputStream,
			File targetDirectory) throws IOException {
		bytesWritten = 0;
		final File baseDirectory = new File(targetDirectory.getPath() + FILE_SEPARATOR);
		ZipEntry zipEntry;
		while ((zipEntry = zipInputStream.getNextEntry()) != null) {
			// Entry names are joined to the target path as given, so names containing .. are
			// caught only by the canonical check below.
			String entryName = targetDirectory.getPath() + FILE_SEPARATOR + zipEntry.getName() ;
			
			File resultFile = new File(entryName);
			// An entry that resolves outside the target directory aborts the whole extraction with
			// an IOException.
			if (!isInsideDirectory(baseDirectory, resultFile)) {
				throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
			}
			createParentDirs(resultFile);
			if (zipEntry.isDirectory())
				resultFile.mkdirs();
			else {
				copyEntry(zipInputStream, resultFile);
			}
			// Close the current entry
			zipInputStream.closeEntry();
			// Files and directories are counted alike, matching zipFile.size(), so the last report
			// normally has current equal to total.
			extractedEntries++;
			// Report the number of extracted entries to the listener
			if (currentTask != null) {
				currentTask.getListener().onProgress(totalEntries, extractedEntries );
			}
		}
	}

	private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
		String basePath = baseDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Canonical paths resolve .. and symbolic links first. The trailing separator then keeps a
		// sibling such as /data/outside/x from matching base /data/out.
		if (!basePath.endsWith(FILE_SEPARATOR)) {
			basePath = basePath + FILE_SEPARATOR;
		}
		// The second test accepts an entry that resolves to the target directory itself.
		return filePath.startsWith(basePath) || (filePath + FILE_SEPARATOR).equals(basePath);
	}

	private static void copyEntry(ZipInputStream zipInputStream, File entryFile)
			throws IOException {
		OutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(entryFile));
		int n;
		// An 8 MB buffer is allocated for each entry copied.
		byte[] buffer = new byte[1024 * 1024 *8];
		try {
			// ZipInputStream.read returns -1 at the end of the current entry, not of the archive,
			// so each call copies exactly one entry.
			while ((n = zipInputStream.read(buffer, 0,
					buffer.length)) != -1) {
				outputStream.write(buffer, 0, n);
				// Accumulates across all entries of one run, and extractEntries resets it.
				bytesWritten += n;
			}
		} finally {
			outputStream.close();
		}
	}
}
