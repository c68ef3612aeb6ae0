/*
 * Keeps up to 100 string key/value pairs in two parallel arrays and persists them as one JSON
 * object in a file. The constructor derives a device-based cipher key, picks the file and loads it
 * once; put then rewrites the whole file after every change, while fillItem and getKeys only read
 * memory. External-mode files pass through SimpleCipher with that key, while the private-mode
 * file, always named p.dt in the app's files directory, is read and written as plain UTF-8 JSON.
 */
package com.lanvevex.paysdk.support;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.lanvevex.common.device.FileUtil;
import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.SimpleCipher;
import com.lanvevex.common.device.StringCodec;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 键值数据存储库。<br/>
 * 以文件形式保存。当无法获取 External
 * Storage 时，则会被存放到应用的特定内部存储空间。<br/>
 * 其格式为 JSON，外部文件经过简单加密。<br/>
 * 最多允许包含 100 个键值数据。<br/>
 */
public final class KeyValueStore {

	/**
	 * Number of filled slots; slots at index count and beyond are null.
	 */
	private int count = 0;
	private String[] keys = new String[100];
	private String[] values = new String[100];
	private String filePath;
	private boolean external;
	private static final String storageDir = Environment.getExternalStorageDirectory().getPath() + File.separator;
	/**
	 * Static, so each newly constructed store replaces the key that every instance uses for its
	 * later saves.
	 */
	private static String encryptionKey;

	/**
	 * Tries the IMEI first, then the Android ID, then the Wi-Fi MAC address, moving on whenever
	 * the previous lookup returned the literal "NULL"; any exception turns the value into an empty
	 * string. The result is then padded: a 15-char value (15 % 8 = 7) gets one char to reach 16, a
	 * 14-char value (14 % 8 = 6) gets two to reach 16, and other lengths stay as they are.
	 */
	private static String deriveKey(Context context){
		FingerInfo finger = new FingerInfo(context);
		String imei = finger.getImei(context);
		try{
			if("NULL".equals(imei)){
				imei = finger.getAndroid_id(context);
				if("NULL".equals(imei)){
					imei = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				}
			}
		}catch(Exception e){
			LogUtil.e(e);
			imei = "";
		}

		// 长度除以 8 余 6 或 7 时补齐到 8 的倍数
		switch (imei.length() % 8) {
			case 6:
				imei += "oo";
				break;
			case 7:
				imei += "o";
				break;

			default:
				break;
		}

		return imei;
	}

	/**
	 * 新建或打开已存在的数据库文件。当无法获取外部存储空间时，则会被存放到应用的特定内部存储空间
	 * 
	 * @param context
	 *            用于获取资源库。
	 * @param dbName
	 *            数据库文件名
	 * @param external
	 *            当为 true 时优先使用 External Storage
	 */
	public KeyValueStore(Context context, String dbName, boolean external) {
		// Runs before any load, so the key is ready when loadFromFile decrypts.
		encryptionKey = deriveKey(context);
		this.external = external;

		if (external) {
			// When external storage is not mounted, the file goes to the internal files directory
			// instead, still named dbName and still encrypted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				this.filePath = storageDir + dbName;
			} else {
				this.filePath = context.getFilesDir().getAbsolutePath() + File.separator + dbName;
			}

			loadFromFile();
		} else {
			// dbName is ignored here; openFileInput in loadFromPrivateStorage resolves the same
			// p.dt in the files directory.
			this.filePath = context.getFilesDir().getAbsolutePath() + File.separator + "p.dt";
			loadFromPrivateStorage(context);
		}
	}

	private boolean loadFromFile() {
		boolean succ = true;

		FileInputStream fis = null;
		try {
			FileUtil.createFileIfMissing(filePath);
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
		}

		// A null stream means the file could not be opened; the store then stays empty and true is
		// returned.
		if (fis != null) {
			try {
				// decrypt
				byte[] encrypted = FileUtil.readAll(fis);
				SimpleCipher cipher = new SimpleCipher(encryptionKey);
				byte[] raw = cipher.decrypt(encrypted);

				String strData = StringCodec.toText(raw, "UTF-8");
				// Decrypt or parse failures land in the catch below, so count keeps its earlier
				// value and false is returned.
				JSONObject jsonObject = new JSONObject(strData);
				int i = 0;
				for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
					String k = iter.next();
					String v = JsonUtil.getString(jsonObject, k, null);
					keys[i] = k;
					values[i] = v;
					i++;
				}

				// Assigned only after the whole loop has run, so a read that fails partway never
				// advances count.
				this.count = i;
			} catch (Exception e) {
				e.printStackTrace();
				succ = false;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return succ;
	}

	private boolean loadFromPrivateStorage(Context context) {
		boolean succ = true;

		final String file_name = "p.dt";

		FileInputStream fis = null;
		try {
			// A missing file is not an error: the store starts empty and the method returns true.
			fis = context.openFileInput(file_name);
		} catch (FileNotFoundException e) {
		}

		if (fis != null) {
			try {
				byte[] encrypted = FileUtil.readAll(fis);

				String strData = StringCodec.toText(encrypted, "UTF-8");
				JSONObject jsonObject = new JSONObject(strData);
				int i = 0;
				for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
					String k = iter.next();
					String v = JsonUtil.getString(jsonObject, k, null);
					keys[i] = k;
					values[i] = v;
					i++;
				}

				this.count = i;
			} catch (Exception e) {
				e.printStackTrace();
				succ = false;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return succ;
	}

	/**
	 * Serialises slots 0 to count-1 into a fresh JSON object and overwrites the whole file with
	 * it.
	 */
	private boolean saveToFile() {
		boolean succ = true;

		FileUtil.createFileIfMissing(filePath);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			succ = false;
		}

		if (fos != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Keys are never duplicated, because put updates a matching slot in place, so each
				// slot becomes one JSON property.
				for (int i = 0; i < count; i++) {
					jsonObject.put(keys[i], values[i]);
				}
				String strData = jsonObject.toString();
				String raw = StringCodec.fromText(strData, "UTF-8");

				// encrypt; the private file is kept plain, as loadFromPrivateStorage reads it
				byte[] encrypted = external ? new SimpleCipher(encryptionKey).encrypt(raw) : strData.getBytes("UTF-8");

				FileUtil.writeAll(fos, encrypted);
			} catch (Exception e) {
				e.printStackTrace();
				succ = false;
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return succ;
	}

	/**
	 * 填充 KeyValueItem 的 value 字段。 成功与否, 将在返回值中得出。
	 * 
	 * @param item
	 *            读取的 Key 需要在 item 里面指定，本方法会将 item 的 value 填充。
	 * @return 如果为 true，表示对应的 key 存在并成功填充。
	 */
	public final boolean fillItem(KeyValueItem item) {
		// Linear scan over the filled slots; on a miss the item is left untouched and false is
		// returned.
		boolean hasItem = false;

		for (int i = 0; i < this.count; i++) {
			if (this.keys[i].equals(item.getKey())) {
				hasItem = true;
				item.setValue(this.values[i]);
				break;
			}
		}

		return hasItem;
	}

	/**
	 * Returns the backing 100-slot array itself, so callers see null slots past count and can
	 * change stored keys.
	 */
	public final String[] getKeys() {
		return this.keys;
	}

	/**
	 * 添加或更新指定项。 成功与否, 将在返回值中得出。
	 * 
	 * @param item
	 *            需要添加或更新的项目
	 * @return 如果为 true，表示添加或更新成功。
	 */
	public final boolean put(KeyValueItem item) {
		int i;
		// Stops at the matching slot or, for a new key, at i == count, the first free slot.
		for (i = 0; i < count; i++) {
			if (keys[i].equals(item.getKey())) {
				break;
			}
		}

		// Reached only for a new key when all 100 slots are full (count == 100).
		if (i == keys.length) {
			return false;
		}

		keys[i] = item.getKey();
		values[i] = item.getValue();
		// Example: with count 3, a new key lands in slot 3 and count becomes 4; an existing key
		// leaves count unchanged.
		if (i == count) {
			count++;
		}

		// The in-memory change stays even when the save fails; the return value reports only the
		// write.
		return saveToFile();
	}
}
