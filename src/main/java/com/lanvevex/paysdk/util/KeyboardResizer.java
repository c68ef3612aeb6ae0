/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window, and
 * restores it afterwards. attach builds an instance whose only lasting reference is the global
 * layout listener it registers. On each layout pass the listener compares the visible window
 * height with the last one seen, then rewrites the content view's layout height and requests a new
 * layout.
 */
package com.lanvevex.paysdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 以Activity为基础，在虚拟软键盘弹出时，处理好该Activity显示面板的可用高度。
 */
public final class KeyboardResizer {

  /**
   * Activity的根视图
   */
  private View contentView;

  /**
   * 上一次显示屏的可见高度
   */
  private int lastVisibleHeight;

  /**
   * 显示屏的可见高度改变时，需要同步更新根视图的显示高度。
   * 即：在软键盘弹出时，动态缩小根视图的高度，使得必须要显示内容的那部分可见。
   */
  private FrameLayout.LayoutParams contentParams;

  /**
   * 注册全局布局监听，在可见高度变化时调整根视图的高度。
   */
  private KeyboardResizer(Activity activity) {
    // The first child of the android.R.id.content frame is the layout the activity set; its params
    // must be FrameLayout.LayoutParams for the cast below.
    contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public final void onGlobalLayout() {
        // 1. 找出可见高度
        Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;

        // Work happens only when the visible height has changed, so the requestLayout below does
        // not set off another resize with the same values.
        if (visibleHeight != lastVisibleHeight) {
          // 2. 计算视图高度差
          int oldHeight = contentView.getRootView().getHeight();
          // Example: with a 1920 px root and 1100 px visible, the gap is 820, which is above a
          // quarter (480), so the height becomes 1100. A 120 px gap stays under the threshold and
          // restores 1920.
          int diffHeight = oldHeight - visibleHeight;
          // 3. 是否需要调整？
          if (diffHeight > oldHeight / 4) {
            // 是的，调整为适合的高度
            contentParams.height = oldHeight - diffHeight;
          } else {
            // 恢复原先的高度
            contentParams.height = oldHeight;
          }

          // 4. 刷新
          contentView.requestLayout();
          lastVisibleHeight = visibleHeight;
        }
      }
    });
    // Assigned after the listener is registered; the listener reads it only when a layout pass
    // runs after construction.
    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  /**
   * 以Activity为基础，在虚拟软键盘弹出时，处理好该Activity显示面板的可用高度。
   */
  public static void attach(Activity activity) {
    // The instance is not stored here; the registered listener keeps it alive as long as the view
    // tree observer holds the listener.
    new KeyboardResizer(activity);
  }
}
