/*
 * Requests prices for one product on one exchange from get_prices and returns them as a single
 * PriceItem list.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;
import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPricesController extends BaseCommunicationController {

    public GetPricesController(String uid, String exchangeId,
                               String productId) {
        super(uid, "get_prices");


        JSONUtil.safePut(request, "exchangeId", exchangeId);
        JSONUtil.safePut(request, "productId", productId);
    }

    public final class PricesData extends BaseData {

        /**
         * Stays null when errcode is nonzero, since only parseResponse fills it.
         */
        public ArrayList<PriceItem> prices;

        PricesData(JSONObject response) {
            super(response);
        }

        @Override
        protected void parseResponse(JSONObject response) throws JSONException {
            // The list sits one level down, under pricesData.prices; if either key is missing, the
            // reply fails to parse and communicate returns null rather than an empty list.
            this.prices = PriceItem.parsePricesList(
                    response.getJSONObject("pricesData").
                            getJSONArray("prices"));
        }
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new PricesData(response);
    }
}
