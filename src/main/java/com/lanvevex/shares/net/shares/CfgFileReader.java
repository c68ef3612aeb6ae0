package com.lanvevex.shares.net.shares;

import android.os.Environment;

import com.lanvevex.common.device.FileUtil;

import java.io.File;

import org.json.JSONObject;

public final class CfgFileReader {
	public static JSONObject loadConfig(String name) {
		JSONObject jObject = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator
					+ "gamelab"
					+ File.separator + "cfg" + File.separator, name + ".cfg");
			if (file.exists() && file.isFile()) {
				String _data = FileUtil.readFile(
						file.getAbsolutePath(), "UTF-8").toString();
				jObject = new JSONObject(_data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObject;
	}

}
