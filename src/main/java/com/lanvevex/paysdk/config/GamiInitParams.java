package com.lanvevex.paysdk.config;

/**
 * Init parameters a game may hand to SDKInitCmd (position 1); kept by SdkCallbackManager.
 */
public class GamiInitParams {
}
