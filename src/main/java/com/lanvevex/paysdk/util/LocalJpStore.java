/*
 * Keeps per-user values in one JSON file on external storage, each under a device-bound key.
 * saveValue reads the file, decodes it into a JSON object, and derives a 10-character key by
 * hashing the fingerprint's IMEI and Android id values with the user id. It stores the encrypted
 * value under that key and writes the encoded JSON back. Failures at each stage are caught and
 * logged rather than thrown.
 */
package com.lanvevex.paysdk.util;

import android.content.Context;
import android.os.Environment;

import com.lanvevex.common.device.CryptoUtil;
import com.lanvevex.common.device.EncodingUtil;
import com.lanvevex.common.device.FileUtil;
import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.StringChecker;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * 将信任值同设备绑定并加密后，保存到本地SDCARD目录下。
 */
public final class LocalJpStore {
    /**
     * Created lazily on the first getInstance; later calls return it and ignore their context
     * argument.
     */
    private static LocalJpStore instance = null;

    /**
     * Appended to the external storage root, which puts the file outside this app's private
     * directory.
     */
    public static final String FILE_PATH = File.separator + ".gamiplay" + File.separator + "local.jp";
    private Context context;

    private LocalJpStore(Context context) {
        this.context = context;
    }

    public static LocalJpStore getInstance(Context context) {
        if (null == instance) {
            instance = new LocalJpStore(context);
        }
        return instance;
    }

    /**
     * 读取本地文件内容，文件不存在时创建空文件并返回null
     */
    private static String readFile() {
        String text = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_PATH);
            // A missing file is created empty so that later writes find the directory. The caller
            // then gets null, as it does when reading or I/O fails.
            if (f.exists()) {
                text = FileUtil.readText(f.getAbsolutePath());
            } else {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            return text;
        } catch (Throwable e) {
            LogUtil.e(e);
            return text;
        }
    }

    /**
     * 对key二次加强安全处理
     *
     * @return 长度为15
     */
    public static String hashKey(String userId) {
        // Characters 7 through 21 of the salted hash give the 15-character result; the hash must
        // be at least 22 characters long or substring throws.
        return HashUtil.hash("4BA6F1AFC09CA8E2" + userId).substring(7, 22);
    }

    /**
     * 由设备特征值和userId产出的特征码
     */
    private String deriveDeviceKey(String userId) {
        String devCode = null;
        try {
            FingerInfo finger = FingerInfo.getFinger(context);
            String s = finger.getImei(context) + finger.getAndroid_id(context) + userId;
            // Keeps the first 10 characters of the hash; on any failure null is returned.
            devCode = HashUtil.hash(s).substring(0, 10);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return devCode;
    }

    /**
     * 利用设备码，对{@code jp}进行加密处理。
     */
    private String encryptValue(String text) {
        String code = null;
        try {
            String proKey = "913ecff50318c2c1e9";
            // The encryption key comes from the fixed string in place of a user id, so it depends
            // on the device but not on the user.
            String devKey = deriveDeviceKey(proKey);
            code = CryptoUtil.encrypt(text, devKey);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return code;
    }

    /**
     * 将信任值保存到SDCARD私有目录中
     */
    public final void saveValue(String userId, String jp) {
        try {

            String fileContent = readFile();
            JSONObject jpJsons = new JSONObject();
            // An empty or unreadable file, or content that fails to decode, leaves the empty
            // object, so only the new entry is written below.
            if (!StringChecker.isEmpty(fileContent)) {
                try {
                    // 文本保存时已经过编码
                    fileContent = EncodingUtil.decode(fileContent, "UTF-8");
                    jpJsons = new JSONObject(fileContent);
                } catch (Throwable e) {
                    LogUtil.e(e);
                }
            }
            String devKey = deriveDeviceKey(userId);
            jpJsons.remove(devKey);
            // org.json drops the key when the value is null, so a failed encryption removes this
            // entry. A null devKey makes put throw, and the outer catch absorbs it.
            jpJsons.put(devKey, encryptValue(jp));
            // 保存前先编码
            fileContent = EncodingUtil.encode(jpJsons.toString(), "UTF-8");
            File f = null;
            try {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_PATH);
                if (!f.exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                FileUtil.writeText(f.getAbsolutePath(), fileContent);
            } catch (Throwable e) {
                LogUtil.e(e);
            }
        } catch (Throwable e) {
            // Errors that reach this catch are logged only in test mode; otherwise the save fails
            // without a trace.
            if (ManifestMetaConfig.getInstance(context).getTestMode()) {
                LogUtil.e(e);
            }
        }
    }
}
