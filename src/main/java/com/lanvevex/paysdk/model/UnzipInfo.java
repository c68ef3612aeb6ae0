package com.lanvevex.paysdk.model;

/**
 * Where the game wants its extension resources unpacked, and how.
 */
public class UnzipInfo {

	private String storageFolderAbsolutePath;
	private boolean enableOverride;
	private boolean useCustomizedActivtiy;
	private boolean autoDownloadExtFiles;

	public UnzipInfo(String storageFolderAbsolutePath, boolean enableOverride, boolean useCustomizedActivtiy,
			boolean autoDownloadExtFiles) {
		this.storageFolderAbsolutePath = storageFolderAbsolutePath;
		this.enableOverride = enableOverride;
		this.useCustomizedActivtiy = useCustomizedActivtiy;
		this.autoDownloadExtFiles = autoDownloadExtFiles;
	}

	public String getStorageFolderAbsolutePath() {
		return storageFolderAbsolutePath;
	}

	/** Whether existing files are overwritten. */
	public boolean isEnableOverride() {
		return enableOverride;
	}

	/** Whether the game shows its own progress instead of the SDK's window. */
	public boolean isUseCustomizedActivtiy() {
		return useCustomizedActivtiy;
	}

	/** Whether missing extension files are downloaded without asking. */
	public boolean isAutoDownloadExtFiles() {
		return autoDownloadExtFiles;
	}
}
