/*
 * Installed as a thread's uncaught-exception handler, it prints a console line on every uncaught
 * throwable, logs the throwable, and hands it with its thread to CrashReporter. It does not chain
 * to an earlier handler. getLogFilePath is a separate static helper that builds an error.log path
 * inside the app's data directory.
 */
package com.lanvevex.paysdk.errorlog;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.crash.CrashReporter;

import java.io.File;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并交给 CrashReporter 处理.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	// 程序的Context对象
    private Context context;   
    
    public CrashHandler(Context context){
    	this.context = context;
    }
    
    public static String getLogFilePath(Context context){
        String dir = context.getApplicationInfo().dataDir;
        return dir + File.separator + "error.log";
    }
    
    /**
     * 当程序中有未被捕获的异常，系统将会自动调用 #uncaughtException 方法 thread
     * 为出现未捕获异常的线程，e 为未捕获的异常
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        System.out.println("产生了一个未处理的异常, 但是被哥捕获了...");
        LogUtil.e(e);
        CrashReporter.reportCrash(e, thread);
    }

}
