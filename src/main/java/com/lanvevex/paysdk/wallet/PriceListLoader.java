/*
 * Turns a JSON price list into ExtraInfo tiers, falling back to six fixed amounts when the list is
 * blank or any part of it fails to parse.
 */
package com.lanvevex.paysdk.wallet;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.session.ExtraInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceListLoader {
    /**
     * Fallback amounts. Each becomes a tier with an empty title, the amount as count, and a label
     * made of the money type, a space and the amount, for example "TWD 50" when the money type is
     * TWD.
     */
    private static final int[] PRICE_TIERS = {10, 20, 50, 100, 200, 500};

    public static List buildPriceItems(Context context, String gPriceList) {
        List priceList = new ArrayList();

        if (StringUtil.isBlank(gPriceList)) {
            int length = PRICE_TIERS.length;
            for (int i = 0; i < length; i++) {
                int price = PRICE_TIERS[i];

                ExtraInfo tier = new ExtraInfo();
                tier.setTitle("");
                tier.setCount(price);
                String moneyType = GamiConfig.getMoneyType(context);
                tier.setUrl(moneyType + " " + price);
                priceList.add(tier);
            }
        } else {
            JSONArray gPriceArray;

            try {
                // Each element must hold itemid, name, price and gwproductid, which map to title,
                // url, count and content. An empty array "[]" parses and yields an empty list, not
                // the fallback.
                gPriceArray = new JSONArray(gPriceList);
                for (int j = 0; j < gPriceArray.length(); j++) {
                    JSONObject gPriceObject = gPriceArray.getJSONObject(j);

                    ExtraInfo tier = new ExtraInfo();
                    tier.setTitle(gPriceObject.getString("itemid"));
                    tier.setUrl(gPriceObject.getString("name"));
                    try {
                        tier.setCount(gPriceObject.getInt("price"));
                    } catch (JSONException e) {
                        tier.setCount((int) Math.ceil(gPriceObject.getDouble("price")));
                    }
                    tier.setContent(gPriceObject.getString("gwproductid"));
                    priceList.add(tier);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                priceList.clear();
                for (int price : PRICE_TIERS) {

                    ExtraInfo tier = new ExtraInfo();
                    tier.setTitle("");
                    tier.setCount(price);
                    String moneyType = GamiConfig.getMoneyType(context);
                    tier.setUrl(moneyType + " " + price);
                    priceList.add(tier);
                }
            }
        }

        return priceList;
    }
}
