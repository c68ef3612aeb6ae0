/*
 * Demo activity that forwards each of its lifecycle events to a matching SDK command object. All
 * of these commands share one InvokeParam, built in onCreate with this activity as its context.
 * onCreate first reports creation and then starts SDK initialisation, passing this activity as the
 * listener for both init and login results; those two callbacks only log what they receive. The
 * back-press, start, resume, pause, stop and destroy handlers all pass activityIP, so none of them
 * may run before onCreate assigns it. The menu code is the stock template and does not touch the
 * SDK.
 */
package com.lanvevex.coredemo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanvevex.paysdk.command.ActivityOnBackPressedCmd;
import com.lanvevex.paysdk.command.ActivityOnCreateCmd;
import com.lanvevex.paysdk.command.ActivityOnDestroyCmd;
import com.lanvevex.paysdk.command.ActivityOnPauseCmd;
import com.lanvevex.paysdk.command.ActivityOnResumeCmd;
import com.lanvevex.paysdk.command.ActivityOnStartCmd;
import com.lanvevex.paysdk.command.ActivityOnStopCmd;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.command.SDKInitCmd;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.sdkcore.R;

public class CoreDemoActivity extends Activity implements View.OnClickListener,
		InitCallbackListener, LoginCallbackListener {
	/**
	 * Built once in onCreate and handed to every lifecycle command; it is null until onCreate
	 * runs.
	 */
	InvokeParam activityIP;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The SDK hears about the back press only after the framework has handled it.
		new ActivityOnBackPressedCmd().invoke(activityIP);
	}

	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout is set, so the commands below and every later lifecycle method
		// can use it.
		activityIP = InvokeParam.Create().setContext(this);
		setContentView(R.layout.gamiplay_core_demo_activity);
		new ActivityOnCreateCmd().invoke(activityIP.setParams(this));
		// The params array holds this activity, then a null, then this activity again. Because the
		// activity implements both InitCallbackListener and LoginCallbackListener, init and login
		// results can come back to onSdkInitFinished and onLoginCallback.
		new SDKInitCmd().invoke(activityIP.setParams(new Object[] { this, null, this }));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gamiplay_core_demo_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new ActivityOnDestroyCmd().invoke(activityIP);
	}

	public void onLoginCallback(int code, String gamiUID, String sessionID) {
		Log.i("CoreDemo", "onLoginCallback code=" + code + " uid=" + gamiUID + " session=" + sessionID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action; all other items fall through to the
		// framework.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		new ActivityOnPauseCmd().invoke(activityIP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ActivityOnResumeCmd().invoke(activityIP);
	}

	public void onSdkInitFinished(int code, String msg) {
		Log.i("CoreDemo", "onSdkInitFinished code=" + code + " msg=" + msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new ActivityOnStartCmd().invoke(activityIP);
	}

	@Override
	protected void onStop() {
		super.onStop();
		new ActivityOnStopCmd().invoke(activityIP);
	}
}
