/*
 * Builds and manages the expanded detail panel of the floating buoy. showDetailView inflates the
 * panel once and fills the item map through BuoyItemFactory if it is empty. It then lets each
 * BaseBuoyItem bind its view and click handling, and attaches the panel to the control controller
 * held in BuoyViewManager's shared view state. forEachItem is the one traversal used for setup,
 * the red-point check and the config refresh. BuoyViewManager.init must run before showDetailView,
 * since the final attach goes through getInstance().
 */
package com.lanvevex.paysdk.buoy.optimation;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.download.LifecycleListener;
import com.lanvevex.paysdk.view.BorderHorizontalScrollView;

import java.util.Map;
import java.util.Set;

public final class BuoyDetailController implements BorderHorizontalScrollView.ScrollEdgeListener {
    BorderHorizontalScrollView horizontalScrollView;
    View detailView = null;
    /**
     * Keyed by the strings BuoyItemFactory uses; stays null until showDetailView or checkRedPoint
     * creates it, so refreshItemConfig before either does nothing.
     */
    Map itemMap = null;
    /**
     * Starts as the context given to showDetailView and is replaced on each resume; item clicks
     * read it at click time.
     */
    Context context = null;
    private boolean hasRedPoint = false;

    private void forEachItem(ItemVisitor itemVisitor) {
        if (this.itemMap != null) {
            for (Map.Entry entry : (Set<Map.Entry>) this.itemMap.entrySet()) {
                entry.getKey();
                itemVisitor.visit((BaseBuoyItem) entry.getValue());
            }
        }
    }

    public final void showDetailView(final Context context) {
        // Everything inside runs only on the first call; later calls skip straight to re-attaching
        // the same detailView.
        if (this.detailView == null) {
            this.context = context;
            LifecycleDispatcher.register(new LifecycleListener() {
                @Override
                public final void onResume2(Context context2) {
                    BuoyDetailController.this.context = context2;
                }

                @Override
                public final void onPause2(Context context2) {
                }

                @Override
                public final void onStop(Context context2) {
                }

                @Override
                public final void onDestroy(Context context2) {
                }
            });
            LogUtil.d("OnCtrlViewTouchListener.showDetailView 1");
            this.detailView = ViewHelper.inflateView(context, ResourceUtil.getResId(context, "layout", "gamiplay_buoy_detail_window"), null);
            // Color 0 is fully transparent, so only the inflated content is drawn.
            this.detailView.setBackgroundColor(0);
            if (this.horizontalScrollView == null) {
                this.horizontalScrollView = (BorderHorizontalScrollView) this.detailView.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_buoy_detail_window_horiscrollview"));
            }
            this.horizontalScrollView.setScrollListener(this);
            if (this.itemMap == null) {
                this.itemMap = BuoyItemFactory.InstanceHolder.instance.createDetailItems();
            }
            // Items created earlier by checkRedPoint get their views bound here, because creating
            // them does not call initView.
            forEachItem(new ItemVisitor() {
                @Override
                public final void visit(final BaseBuoyItem baseBuoyItem) {
                    baseBuoyItem.initView(context, BuoyDetailController.this.detailView);
                    baseBuoyItem.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Reads the field rather than the captured parameter, so the click
                            // goes to the most recently resumed context.
                            baseBuoyItem.onItemClick(BuoyDetailController.this.context);
                        }
                    });
                }
            });
        }
        BuoyViewState viewState = BuoyViewManager.getInstance().getViewState();
        viewState.floatView.addDetailView(this.detailView);
    }

    public final boolean checkRedPoint() {
        if (this.itemMap == null) {
            this.itemMap = BuoyItemFactory.InstanceHolder.instance.createDetailItems();
        }
        // Reset before the scan so a true from an earlier call cannot carry over; an empty map
        // yields false.
        this.hasRedPoint = false;
        forEachItem(new ItemVisitor() {
            @Override
            public final void visit(BaseBuoyItem baseBuoyItem) {
                // The non-short-circuit | calls hasRedPoint on every item even after one returns
                // true; e.g. false, true, false gives true.
                BuoyDetailController.this.hasRedPoint = BuoyDetailController.this.hasRedPoint | baseBuoyItem.hasRedPoint();
            }
        });
        return this.hasRedPoint;
    }

    public final void refreshItemConfig(final Context context) {
        forEachItem(new ItemVisitor() {
            @Override
            public final void visit(BaseBuoyItem baseBuoyItem) {
                baseBuoyItem.refreshConfig(context);
            }
        });
    }

    interface ItemVisitor {
        void visit(BaseBuoyItem baseBuoyItem);
    }
}
