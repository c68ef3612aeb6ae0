/*
 * Plain holder linking the control and detail controllers, filled by BuoyViewManager.init.
 */
package com.lanvevex.paysdk.buoy.optimation;

public final class BuoyViewState {
    BuoyCtrlController floatView = null;
    BuoyDetailController detailController = null;
}
