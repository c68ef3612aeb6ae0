/*
 * Builds and holds the HTTP header list for pay requests, and builds a second share list that is
 * only written to HeaderCache. INSTANCE is the single holder. buildHeaders must run before
 * addHeader or refreshUinfo, because the headers list is null until then. Later calls swap single
 * headers by name, keeping one entry for each name they touch.
 */
package com.lanvevex.paysdk.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.HeaderCache;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.StringCodec;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class RequestHeaders {
    public final static RequestHeaders INSTANCE = new RequestHeaders();
    /**
     * Raw list of BasicHeader, replaced wholesale by each buildHeaders call, which drops any
     * headers added earlier through addHeader.
     */
    private List headers = null;
    /**
     * Filled and cached only inside buildHeaders; this class never reads it back.
     */
    private List shareHeaders = null;

    private RequestHeaders() {
    }

    public final List getHeaders() {
        return headers;
    }

    /**
     * 构造 paysdk 请求头，并构造 sharesdk 请求头放到cache。
     */
    public final void buildHeaders(Context context) {
        FingerInfo payFinger = FingerInfo.getFinger(context);
        String payUid = payFinger.getUid(context);
        String packageName = context.getPackageName();
        // versionCode of the host package, turned into a string by concatenation.
        String shellVc = "" + PackageUtil.getInstalledPackageInfo(context, packageName).versionCode;
        String cpId = ManifestMetaConfig.getInstance(context).getCpIdRaw();
        String gameId = ManifestMetaConfig.getInstance(context).getGameIdRaw();
        // Device fingerprint JSON, encoded through StringCodec, sent as the uinfo header.
        String payUinfo = StringCodec.encodeToString(payFinger.toJson().getBytes());
        String selfVc = payFinger.getSelfvc();
        String payCountry = payFinger.getCountry();
        String payLocale = payFinger.getLang() + "-" + payCountry;
        // Hash of the uid plus the current millis, so each build yields a different unique value.
        String unique = HashUtil.hash(payUid + System.currentTimeMillis());
        this.headers = new ArrayList();
        this.headers.add(new BasicHeader("from", "paysdk"));
        this.headers.add(new BasicHeader("paysdk-uid", payUid));
        this.headers.add(new BasicHeader("paysdk-uinfo", payUinfo));
        this.headers.add(new BasicHeader("paysdk-api-version", "4.0.0.2"));
        this.headers.add(new BasicHeader("paysdk-game-pkg", packageName));
        this.headers.add(new BasicHeader("paysdk-game-vc", selfVc));
        // Sent empty; the share list below carries the version name instead.
        this.headers.add(new BasicHeader("paysdk-game-vn", ""));
        this.headers.add(new BasicHeader("paysdk-shell-pkg", packageName));
        this.headers.add(new BasicHeader("paysdk-shell-vc", shellVc));
        this.headers.add(new BasicHeader("paysdk-shell-channel", ManifestMetaConfig.getInstance(context).refreshChannelId(context)));
        this.headers.add(new BasicHeader("paysdk-locale", payLocale));
        this.headers.add(new BasicHeader("paysdk-unique", unique));
        this.headers.add(new BasicHeader("sdk_version", String.valueOf(android.os.Build.VERSION.SDK_INT)));
        this.headers.add(new BasicHeader("cpid", cpId));
        this.headers.add(new BasicHeader("gameid", gameId));

        // Share headers are built on their own, so any failure here is only logged and the pay
        // headers already built stay in place.
        try {
            FingerInfo finger = FingerInfo.getFinger(context);
            String uid = finger.getUid(context);
            String pkg = context.getPackageName();
            String vc = "" + PackageUtil.getInstalledPackageInfo(context, pkg).versionCode;
            String vn = PackageUtil.getInstalledPackageInfo(context, pkg).versionName;
            String channel = ManifestMetaConfig.getInstance(context).refreshChannelId(context);
            String shareUinfo = StringCodec.encodeToString(finger.toJson().getBytes());
            String gamePkg = context.getPackageName();
            String country = finger.getCountry();
            String shareLocale = finger.getLang() + "-" + country;
            PackageInfo info = PackageUtil.getInstalledPackageInfo(context, gamePkg);
            // Defaults used when the package info is null: version code 1 and an empty version
            // name.
            int gameVc = 1;
            String gameVn = "";
            if(info!=null){
                gameVc = info.versionCode;
                gameVn = info.versionName;
            }
            shareHeaders = new ArrayList<>();
            shareHeaders.add(new BasicHeader("from", "sharesdk"));
            shareHeaders.add(new BasicHeader("sharesdk-uid", uid));
            shareHeaders.add(new BasicHeader("sharesdk-uinfo", shareUinfo));
            shareHeaders.add(new BasicHeader("sharesdk-api-version", "4.0.0.2"));
            shareHeaders.add(new BasicHeader("sharesdk-game-pkg", gamePkg));
            shareHeaders.add(new BasicHeader("sharesdk-game-vc", Integer.toString(gameVc)));
            shareHeaders.add(new BasicHeader("sharesdk-game-vn", gameVn));
            shareHeaders.add(new BasicHeader("sharesdk-shell-pkg", pkg));
            shareHeaders.add(new BasicHeader("sharesdk-shell-vc", vc));
            shareHeaders.add(new BasicHeader("sharesdk-shell-vn", vn));
            shareHeaders.add(new BasicHeader("sharesdk-shell-channel", channel));
            shareHeaders.add(new BasicHeader("sharesdk-locale", shareLocale));
            // Stored under the sharesdk key for other code to read; getHeaders never returns this
            // list.
            HeaderCache.save(context, "sharesdk", shareHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the first header with the same name, then appends the new one at the end; adding
     * gameuid twice leaves one gameuid, last in the list. Names are compared case-sensitively.
     */
    public final void addHeader(Header header) {
        Iterator iterator = this.headers.iterator();

        while (iterator.hasNext()) {
            Header existing = (Header) iterator.next();
            if (existing.getName().equals(header.getName())) {
                iterator.remove();
                break;
            }
        }

        this.headers.add(header);
    }

    /**
     * Rebuilds the uinfo value from the current fingerprint and moves that header to the end of
     * the list, replacing the old one.
     */
    public final void refreshUinfo(Context context) {
        String uinfo = StringCodec.encodeToString(FingerInfo.getFinger(context).toJson().getBytes());
        Iterator iterator = this.headers.iterator();

        while (iterator.hasNext()) {
            Header header = (Header) iterator.next();
            if (header.getName().equals("paysdk-uinfo")) {
                iterator.remove();
                break;
            }
        }

        this.headers.add(new BasicHeader("paysdk-uinfo", uinfo));
    }



}
