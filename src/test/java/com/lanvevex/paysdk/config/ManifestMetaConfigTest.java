package com.lanvevex.paysdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestMetaConfigTest {

	@Test
	public void initReadsTheDemoAppsMetaData() {
		Context context = RuntimeEnvironment.getApplication();
		ManifestMetaConfig.init(context);
		ManifestMetaConfig config = ManifestMetaConfig.getInstance(context);

		assertEquals("democp", config.getCpIdRaw());
		assertEquals("demogame", config.getGameIdRaw());
		assertEquals("demochannel", config.refreshChannelId(context));
		assertEquals(Boolean.TRUE, config.getExNet());
		assertFalse(config.getTestMode());
		assertEquals("com.lanvevex.sdkcore", config.getPkgName());
		assertEquals(1000000001, config.getLineChannelId());
		assertEquals("unintegate", ManifestMetaConfig.getResourceState(context));
		assertFalse(ManifestMetaConfig.isUsePreAccount(context));
	}
}
