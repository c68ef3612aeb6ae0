/*
 * Runs the SDK's application-level init command when the process creates the Application, with the
 * Application as its context.
 */
package com.lanvevex.coredemo;

import android.app.Application;

import com.lanvevex.paysdk.command.AppInitCmd;
import com.lanvevex.paysdk.command.InvokeParam;

public class CoreDemoApp extends Application {
	public void onCreate() {
		super.onCreate();
		InvokeParam ip = InvokeParam.Create().setContext(this);
		new AppInitCmd().invoke(ip);
	}
}
