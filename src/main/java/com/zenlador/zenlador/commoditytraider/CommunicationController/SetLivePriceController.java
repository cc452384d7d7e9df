/*
 * Submits three prices for one product (today, next month and three months) under the
 * "add_live_price" action. The reply is wrapped in a plain BaseData, so only what BaseData itself
 * reads is kept.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.JSONUtil;

import org.json.JSONObject;

public class SetLivePriceController extends BaseCommunicationController {
    public SetLivePriceController(String uid, String product, Float price_today, Float price_next_month, Float price_3_months) {
        super(uid, "add_live_price");
        JSONUtil.safePut(request, "product", product);
        // The prices are boxed Float values, which lets a caller pass null for any of the three.
        JSONUtil.safePut(request, "price_today", price_today);
        JSONUtil.safePut(request, "price_next_month", price_next_month);
        JSONUtil.safePut(request, "price_3_months", price_3_months);
    }

    @Override
    protected BaseData constructBaseData(JSONObject data) {
        return new BaseData(data);
    }
}
