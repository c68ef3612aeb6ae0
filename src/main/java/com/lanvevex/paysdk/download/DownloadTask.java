package com.lanvevex.paysdk.download;

import java.io.File;

/**
 * One download: the URL, the folder it is saved in (the file keeps the URL's last name), its
 * checksums, the mode and the progress callback.
 */
public final class DownloadTask {
    public String url;
    private String saveFolder;
    private String targetDir;
    private String md5;
    private String crc;
    private int mode;
    private ProgressCallback callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSaveFolder(String saveFolder) {
        this.saveFolder = saveFolder;
    }

    public void setSaveDir(String saveDir) {
        setSaveFolder(saveDir);
    }

    // The URL's last path segment, without its query
    public String getFileName() {
        String path = url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getFilePath() {
        return saveFolder + File.separator + getFileName();
    }

    // The downloaded archive that is unpacked into the target folder
    public String getOutputPath() {
        return getFilePath();
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public String getCrc() {
        return crc;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDownloadType(int downloadType) {
        setMode(downloadType);
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public ProgressCallback getCallback() {
        return callback;
    }

    public ProgressCallback getListener() {
        return callback;
    }
}
