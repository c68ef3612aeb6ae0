package com.lanvevex.shares.net.shares.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvevex.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmapLoader {

	/**
	 * Null when the asset is missing or is no image.
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.e(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
