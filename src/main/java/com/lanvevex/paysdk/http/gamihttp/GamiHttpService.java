/*
 * Runs HTTP requests on an IntentService worker thread and expires those left pending too long.
 * Each intent carries an action, a bundle that RequestParams2.fromBundle resolves to parameters,
 * and a sequence number. Actions 1 and 2 register a PendingRequest under that number and send a
 * GET or POST through HttpClient2, whose callbacks remove it again. Action 0 is a clock tick from
 * ClockScheduler that cancels expired entries and schedules the next tick. IntentService handles
 * intents one at a time, so a tick's one-second sleep delays the requests queued behind it.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.lanvevex.paysdk.http.HttpClient2;
import com.lanvevex.paysdk.http.ResponseCallback;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GamiHttpService extends IntentService {

	private HttpClient2 httpClient;
	/**
	 * Keyed by String.valueOf(sequence). Hashtable's own locking covers removals made from the
	 * response callbacks.
	 */
	private Hashtable pendingRequests;

	public GamiHttpService() {
		super(GamiHttpService.class.getSimpleName());
		this.httpClient = new HttpClient2();
		this.pendingRequests = new Hashtable();
	}

	/**
	 * For sequence -1, the default when the intent carries no seq, it returns null and registers
	 * nothing, so such requests are not sent.
	 */
	private PendingRequest createPendingRequest(long l,
			RequestParams2 requestParams2) {
		PendingRequest pendingRequest;
		if (l == -1L) {
			pendingRequest = null;
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			pendingRequest = new PendingRequest(this);
			pendingRequest.sequence = l;
			pendingRequest.createdAt = currentTimeMillis;
			pendingRequest.setParams(requestParams2);

			if (requestParams2.getTimeoutSeconds() == -1) {
				// default expire time 24 minutes.
				pendingRequest.expiresAt = currentTimeMillis + 1440000L;
			} else {
				// timeoutSeconds * 1000 is int arithmetic done before widening to long; for
				// example, 30 gives 30000 ms, and values above 2147483 seconds overflow.
				pendingRequest.expiresAt = currentTimeMillis
						+ requestParams2.getTimeoutSeconds() * 1000;
			}
			this.pendingRequests.put(String.valueOf(l), pendingRequest);
		}
		return pendingRequest;
	}

	private void removePendingRequest(long l) {
		this.pendingRequests.remove(String.valueOf(l));
	}

	@Override
	protected void onHandleIntent(Intent paramIntent) {
		int action = paramIntent.getIntExtra("action", 0);
		Bundle paramBundle = paramIntent.getBundleExtra("param");
		final long seq = paramIntent.getLongExtra("seq", -1L);
		final RequestParams2 params = RequestParams2.fromBundle(paramBundle);

		switch (action) {
		case 0:

			try {

				Log.e("GamiHttpService", "clock1");

				final boolean bool = this.pendingRequests.isEmpty();
				if (bool) {
					Log.e("GamiHttpService", "end");
					return;
				}
				Log.e("GamiHttpService", "clock2");
				long curTime = System.currentTimeMillis();
				// Iterates a clone so that removing expired entries does not disturb the
				// iteration.
				Iterator iterator = ((Hashtable) this.pendingRequests
						.clone()).entrySet().iterator();

				int size = 0;
				while (iterator.hasNext()) {
					size++;
					PendingRequest pendingRequest = (PendingRequest) ((Map.Entry) iterator
							.next()).getValue();
					if (pendingRequest.expiresAt < curTime) {
						Log.e("GamiHttpService",
								"clock_timeout:"
										+ pendingRequest.getRequestParams()
												.getUrl());
						this.httpClient.cancel(pendingRequest);
						this.removePendingRequest(pendingRequest.sequence);
						pendingRequest.getRequestParams().getListener();
					}
				}
				Log.e("GamiHttpService", "clock3");
				// size counts the entries present at the start of the tick, expired ones included.
				// So after the last entry expires, one more tick runs, finds the table empty and
				// ends the chain.
				if (size != 0) {
					Log.e("GamiHttpService", "clock4");
					if (!Looper.getMainLooper().getThread().isAlive()) {
						Log.e("GamiHttpService", "MainThread Die");
					}
					Log.e("GamiHttpService", "clock5");
					Thread.sleep(1000L);
					ClockScheduler.getInstance().scheduleClock(this);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return;

		case 1: {
			final PendingRequest pendingRequest = this.createPendingRequest(seq,
					params);
			if (pendingRequest != null) {
				this.httpClient.sendGet(pendingRequest, params.getUrl(),
						params.getRequest(), new ResponseCallback() {

							@Override
							public final void onFailure(Throwable throwable) {
								GamiHttpService.this.removePendingRequest(seq);

								params.getListener();
							};

							@Override
							public final void onSuccess(String s) {
								GamiHttpService.this.removePendingRequest(seq);

								params.getListener();
							};
						});
			}
			return;
		}
		case 2: {
			final PendingRequest pendingRequest = this.createPendingRequest(seq,
					params);
			if (pendingRequest != null) {
				this.httpClient.sendPost(pendingRequest, params.getUrl(),
						params.getRequest(), new ResponseCallback() {

							@Override
							public final void onFailure(Throwable throwable) {
								GamiHttpService.this.removePendingRequest(seq);

								params.getListener();
							};

							@Override
							public final void onSuccess(String s) {
								GamiHttpService.this.removePendingRequest(seq);

								params.getListener();
							};
						});
			}
			return;
		}
		default:
			return;
		}
	}

	/**
	 * The same object is given to HttpClient2 with the request and later passed to cancel, so it
	 * acts as that request's handle.
	 */
	private final class PendingRequest extends ContextWrapper {

		private long sequence;
		private long createdAt;
		private long expiresAt;
		private RequestParams2 params;

		public PendingRequest(Context paramContext) {
			super(paramContext);
		}

		public final RequestParams2 getRequestParams() {
			return this.params;
		}

		public final void setParams(RequestParams2 paramRequestParams) {
			this.params = paramRequestParams;
		}
	}

}
