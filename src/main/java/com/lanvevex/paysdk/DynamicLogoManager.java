/*
 * Keeps logo image views from downloading until the online config is known, then fills them from a
 * remote URL. While holdDownload has set the shared holding flag, displayLogo only queues each
 * view; releaseDownload clears the flag and replays the queue through displayLogo. Once nothing is
 * held, displayLogo builds the image URL from the dynamic logo prefix and the view's logoName. It
 * hands that URL to Universal Image Loader, which downloads through LogoImageDownloader. The
 * pendingViews queue is also the lock that guards the flag.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads the dynamic logo into logo views, queueing them while downloads are held.
 */
public final class DynamicLogoManager {

    /**
     * logo view pending queue
     */
    private static Queue pendingViews = new ConcurrentLinkedQueue();

    /**
     * holding
     */
    private static boolean holding = false;

    /**
     * hold download
     */
    public static void holdDownload() {
        LogUtil.d("DynamicLogoManager holdDownload");
        synchronized(pendingViews) {
            if (!holding) {
                holding = true;
            }
        }
    }

    /**
     * release download
     */
    public static void releaseDownload(Context mContext) {
        LogUtil.d("DynamicLogoManager releaseDownload");
        synchronized (pendingViews) {
            if (holding) {
                // The flag is cleared before draining, so displayLogo, called below under the same
                // reentrant lock, loads each view instead of queueing it again.
                holding = false;
                while (true) {
                    LogoView view = (LogoView) pendingViews.poll();

                    if (view == null) {
                        break;
                    }
                    LogUtil.d("DynamicLogoManager refreshView");
                    displayLogo(view, mContext);
                }
                pendingViews.clear();
            }
        }
    }

    /**
     * display Logo
     *
     * @param mContext
     */
    public static void displayLogo(final LogoView mLogoView, final Context mContext) {
        synchronized (pendingViews) {
            // Checking and queueing under one lock means no view can be queued after
            // releaseDownload has drained the queue.
            if (holding) {
                // queue this logo view
                pendingViews.offer(mLogoView);
                return;
            }
        }
        {
            // just process this logo view
            String dynamic_logo_url = GamiConfig.getDynamicLogoURL(mContext);
            // Nothing is loaded when the configured URL equals the default dynamic_logo_imgurl or
            // lacks an http prefix, so the view keeps the drawable it already has, such as the one
            // LogoView sets on construction.
            if (GamiConfig.dynamic_logo_imgurl.equals(dynamic_logo_url) || !dynamic_logo_url.startsWith("http")) {
                // no logo change
                // just return
            } else {
                // The config value is a prefix: a prefix P and the default logoName give P +
                // "GamiKKFUNLogo.png", so P must already end with the path separator.
                String imgurl = dynamic_logo_url + mLogoView.logoName;
                LogUtil.d("DynamicLogoManager imgurl: " + imgurl);

                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                        .imageDownloader(new LogoImageDownloader(mContext))
                        .build();

                ImageLoader.getInstance().init(config);

                // Caching in memory and on disk lets views with the same URL reuse one download;
                // RGB_565 stores two bytes per pixel and has no alpha channel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                ImageLoader.getInstance().displayImage(imgurl, mLogoView, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }
        }
    }

    public static final class LogoImageDownloader extends BaseImageDownloader {
        public LogoImageDownloader(Context context) {
            super(context);
        }

        public HttpClient httpClient;

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(imageUri));
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            InputStream contentStream = bufferedHttpEntity.getContent();
            return contentStream;
        }


    }

}
