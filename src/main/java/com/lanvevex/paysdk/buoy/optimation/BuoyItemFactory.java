/*
 * Registry that maps each detail-window key to a BaseBuoyItem subclass and builds fresh item
 * instances from it by reflection. The table is filled once in the private constructor.
 * createDetailItems calls each class's String constructor with its own key, so every item receives
 * the key it is stored under. The shared factory is reached through InstanceHolder.instance, and
 * each call returns new instances, so BuoyDetailController keeps the map it gets.
 */
package com.lanvevex.paysdk.buoy.optimation;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.buoy.optimation.items.ItemBbs;
import com.lanvevex.paysdk.buoy.optimation.items.ItemFacebookActivity;
import com.lanvevex.paysdk.buoy.optimation.items.ItemFbFans;
import com.lanvevex.paysdk.buoy.optimation.items.ItemGiftCardCenter;
import com.lanvevex.paysdk.buoy.optimation.items.ItemHelpCenter;
import com.lanvevex.paysdk.buoy.optimation.items.ItemJPoint;
import com.lanvevex.paysdk.buoy.optimation.items.ItemLiveChat;
import com.lanvevex.paysdk.buoy.optimation.items.ItemRebate;
import com.lanvevex.paysdk.buoy.optimation.items.ItemSysNotice;
import com.lanvevex.paysdk.buoy.optimation.items.ItemUserCenter;
import com.lanvevex.paysdk.buoy.optimation.items.ItemWebPay;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BuoyItemFactory {
    /**
     * Raw map from key string to Class; each class needs a constructor taking one String, or
     * createDetailItems stops at it.
     */
    private Map itemClasses;

    private BuoyItemFactory() {
        this.itemClasses = new HashMap();
        this.itemClasses.put("gamiplay_buoy_detail_window_giftcardcenter", ItemGiftCardCenter.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_bbs", ItemBbs.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_webpay", ItemWebPay.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_fb_fans", ItemFbFans.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_jpoint", ItemJPoint.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_sys_notice", ItemSysNotice.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_helpcenter", ItemHelpCenter.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_livechat", ItemLiveChat.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_facebook_activity", ItemFacebookActivity.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_rebate", ItemRebate.class);
        this.itemClasses.put("gamiplay_buoy_detail_window_usercenter", ItemUserCenter.class);
    }

    /**
     * Delegates to the private constructor; InstanceHolder creates the shared instance through it.
     */
    BuoyItemFactory(byte b) {
        this();
    }

    final Map createDetailItems() {
        LogUtil.d("BuoyItemFactroy getDetailItemsMap");
        HashMap hashMap = new HashMap();
        // Any reflective failure ends the whole loop, not just the current entry, so the returned
        // map holds only the items built before it; nothing is rethrown.
        try {
            // HashMap iteration order is unspecified, so creation order and the returned map's
            // order do not follow the put order above.
            for (Map.Entry entry : (Set<Map.Entry>) this.itemClasses.entrySet()) {
                String str = (String) entry.getKey();
                Constructor declaredConstructor = ((Class) entry.getValue()).getDeclaredConstructor(String.class);
                // Lets non-public constructors be invoked as well.
                declaredConstructor.setAccessible(true);
                hashMap.put(str, (BaseBuoyItem) declaredConstructor.newInstance(str));
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (NoSuchMethodException e4) {
            e4.printStackTrace();
        }
        return hashMap;
    }

    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which JVM class initialization performs
         * once even with concurrent callers.
         */
        public static BuoyItemFactory instance = new BuoyItemFactory((byte) 0);
    }
}
