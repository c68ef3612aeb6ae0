/*
 * Holds one unzip job: the archive path, the target directory, optional md5 and crc strings, and a
 * listener wrapped in a CallbackDispatcher so its events arrive on the constructing thread.
 */
package com.lanvevex.paysdk.download;

import java.io.File;

public final class UnzipTask {
    public static String UNZIP_SUFFIX = ".unzip" ;
    private String zipPath ;
    private String md5 = null;
    private String crc = null ;
    private String targetDir = null ;
    private CallbackDispatcher listener = null;

    public String getZipPath() {
		return zipPath;
	}

	public void setMd5(String resId){
        this.md5 = resId;
    }
    
    public String getMd5() {
        return md5;
    }
    
    public void setCrc(String crc){ 
        this.crc = crc;
    }
    
    public String getCrc() {
        return crc;
    }

    public String getTargetDir() {
        return targetDir;
    }
    
    public ProgressCallback getListener() {
        return listener;
    }
    
    // Path of the marker file written once extraction has completed
    public String getOutputPath() {
    	
        // For example, zipPath /sdcard/res/pack.zip and targetDir /data/out give
        // /data/out/pack.zip.unzip. With no separator in the path, lastIndexOf returns -1, so the
        // whole path becomes the name.
        return targetDir+File.separator+ zipPath.substring(zipPath.lastIndexOf(File.separator) + 1, zipPath.length())+UNZIP_SUFFIX ;
    }

    public UnzipTask(String path , String targetDir , ProgressCallback callback) {
        this.zipPath = path;
        this.targetDir = targetDir;
        
        listener = new CallbackDispatcher(callback);
    }


}
