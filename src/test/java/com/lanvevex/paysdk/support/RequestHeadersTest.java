package com.lanvevex.paysdk.support;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.lanvevex.common.GamiDebugConfig;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestHeadersTest {

	@Test
	public void headersCarryTheDebugChannelAndTheEncodedFingerprint() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File cfg = new File(Environment.getExternalStorageDirectory(), "gamelab/cfg/" + context.getPackageName() + ".cfg");
		cfg.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cfg);
		out.write("{\"channelid\":\"qa\"}".getBytes("UTF-8"));
		out.close();
		GamiDebugConfig.readConfig(context);
		RequestHeaders.INSTANCE.buildHeaders(context);
		assertEquals("qa", header("paysdk-shell-channel"));
		JSONObject uinfo = new JSONObject(new String(Base64.decode(header("paysdk-uinfo"), Base64.DEFAULT), "UTF-8"));
		assertEquals(header("paysdk-uid"), uinfo.getString("uid"));
		assertEquals(32, header("paysdk-unique").length());

		cfg.delete();
		GamiDebugConfig.readConfig(context);
		RequestHeaders.INSTANCE.buildHeaders(context);
		assertEquals("demochannel", header("paysdk-shell-channel"));
	}

	private static String header(String name) {
		for (Object header : RequestHeaders.INSTANCE.getHeaders()) {
			if (((Header) header).getName().equals(name)) {
				return ((Header) header).getValue();
			}
		}
		return null;
	}
}
