package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvevex.paysdk.InitSDKService;
import com.lanvevex.paysdk.appstate.PayFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SDKInitCmdTest {

	@Test
	public void initContinuesWhetherTheUpdateCheckAnswersOrFails() throws Exception {
		StandInBackend.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean paying = PayFlow.paying;
		boolean initialized = PayFlow.initialized;

		// The stand-in answers the update check: no update.
		assertTrue(initContinues(activity));

		// No https server can be trusted, so the update check gets no answer.
		SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext none = SSLContext.getInstance("TLS");
		none.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("trusted by no one");
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("trusted by no one");
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
		try {
			assertTrue(initContinues(activity));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
			// InitSDKService is not run here, so the init state goes back to what it was.
			PayFlow.paying = paying;
			PayFlow.initialized = initialized;
		}
	}

	/** Whether SDK init, after its update check, goes on to start InitSDKService. */
	private static boolean initContinues(Activity activity) throws Exception {
		PayFlow.paying = false;
		PayFlow.initialized = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		new SDKInitCmd().invoke(InvokeParam.Create().setContext(activity).setParams(activity, null, null));
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				if (InitSDKService.class.getName().equals(intent.getComponent().getClassName())) {
					return true;
				}
			}
			Thread.sleep(20);
		}
		return false;
	}
}
