/*
 * Callback interface with one no-argument notification method, onReady.
 */
package com.lanvevex.paysdk.webviews;

/**
 * 单方法回调接口
 */
public interface ReadyListener {
    void onReady();
}
