package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.sdkcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInBackend;

/** The game's logo views: held while the SDK starts, then shown from the configured logo URL. */
@RunWith(RobolectricTestRunner.class)
public class DynamicLogoTest {

	@Test
	public void logoViewShowsTheConfiguredLogoOnceInitHasTheConfig() throws Exception {
		PayFlow.paying = false;
		PayFlow.initialized = false;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		StandInBackend.start().putFile("logo.png", png.toByteArray());
		Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		final LogoView logo = new LogoView(game, Robolectric.buildAttributeSet().addAttribute(R.attr.logo_type, "title.png").build());
		LogoTextView name = new LogoTextView(game, null);
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logo.getDrawable() instanceof BitmapDrawable;
			}
		}, 20000));
		assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		name.setText("Welcome to %s");
		assertEquals("Welcome to Sample Arcade", name.getText().toString());
	}
}
