/*
 * Answers connectivity questions: whether the active network or Wi-Fi is available, which
 * non-loopback, non-link-local IP address comes first, and how long a round trip to a host takes.
 * pingAsync starts a new background thread. That thread runs a one-shot ping through a sh process,
 * parses the time out of the output, and passes the milliseconds, or -1 on failure, to the
 * caller's PingCallback on that same thread.
 */
package com.lanvevex.common.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvevex.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 网络util
 *
 */
public final class NetworkUtil {

	
	/**
	 * 判断网络可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Stays false when the context is null or there is no active network.
		boolean result = false;
		NetworkInfo info = null;
		if(context != null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			if (info != null){
				result = info.isAvailable();
			}
		}
		return result;
	}
	
	/**
	 * Does nothing if request or callback is null. Otherwise the callback runs on the background
	 * thread, not on the main thread.
	 */
	public static void pingAsync(final Context context, final PingRequest request, final PingCallback callback){
		if(request != null && callback != null){
			ThreadUtil.runInBackground(new Runnable() {
				@Override
				public void run() {
					long ms = pingHost(request.host, request.timeoutMs);
					callback.onResult(context, request, ms);
				}
			});
		}
	}
	
	/**
	 * Captures the decimal number in a reply such as "time=12.6 ms", which becomes 13 after
	 * Math.round.
	 */
	private static final Pattern PING_TIME_PATTERN = Pattern.compile("time=([\\d\\.]+) ms");
	private static long pingHost(String host, int timeoutMs) {
		long ms = -1;
		Process process = null;

		try {
			ProcessBuilder builder = new ProcessBuilder("sh");
			builder.redirectErrorStream(true);
			process = builder.start();
			DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
			// quote the host so the shell treats it as a single argument
			String quotedHost = "'" + String.valueOf(host).replace("'", "'\\''") + "'";
			// The -w deadline is whole seconds by integer division, so 2500 ms becomes 2 and
			// anything under 1000 ms becomes 0.
			stdin.writeBytes("ping -c 1 -w " + timeoutMs / 1000 + " " + quotedHost + "\n");
			stdin.flush();
			// Sending exit ends the shell after ping finishes, so the read loop below reaches the
			// end of the stream.
			stdin.writeBytes("exit\n");
			stdin.flush();
			BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder output = new StringBuilder();
			String line;
			while ((line = stdout.readLine()) != null) {
				output.append(line).append("\n");
			}

			String outString = output.toString();
			// Only output that reports "1 received" counts. A lost packet or an error message
			// leaves the result at -1.
			if (outString.contains("1 received")) {
				Matcher matcher = PING_TIME_PATTERN.matcher(outString);
				if (matcher.find()) {
					return Math.round(Double.parseDouble(matcher.group(1)));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (process != null) {
				closeQuietly(process.getOutputStream());
				closeQuietly(process.getInputStream());
				process.destroy();
			}
		}
		return ms;
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * False when the context is null or no Wi-Fi NetworkInfo is returned.
	 */
	public static boolean isWifiAvailable(Context context) {
		boolean result = false;
		if(context != null){
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiinfo != null){
				result = wifiinfo.isAvailable();
			}
		}
		return result;
	}
	
	
	
	/**
	 * A plain holder that is handed unchanged to the callback. tag is not read here, so a caller
	 * can use it to match results to requests.
	 */
	public static final class PingRequest{
		public String host;
		public int timeoutMs;
		public Object tag;
	}
	
	public interface PingCallback{
		public void onResult(Context context, PingRequest req, long ms);
	}
	
	/**
	 * 获得本地IP地址
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						// Returns the first qualifying address in interface enumeration order,
						// which may be IPv4 or IPv6. Returns null if none qualifies or a
						// SocketException occurs.
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	
}
