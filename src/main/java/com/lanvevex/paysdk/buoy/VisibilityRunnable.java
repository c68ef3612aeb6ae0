/*
 * Runnable that sets a BuoyView's floating button and panel container to one visibility, then
 * refreshes its badges; both views must already exist.
 */
package com.lanvevex.paysdk.buoy;

final class VisibilityRunnable implements Runnable {
    final BuoyView owner;
    final int visibility;
    VisibilityRunnable(BuoyView buoyView, int visibility) {
        this.owner = buoyView;
        this.visibility = visibility;
    }
    @Override
    public final void run() {
        owner.ctrlView.setVisibility(this.visibility);
        owner.detailContainer.setVisibility(this.visibility);
        owner.updateBadges();
    }
}
