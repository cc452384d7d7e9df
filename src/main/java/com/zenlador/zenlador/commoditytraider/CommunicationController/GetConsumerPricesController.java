/*
 * Asks the get_consumer_prices action about one product in one group and splits the reply into
 * four price lists keyed min, medium, premium and max. Each list goes through
 * PriceItem.parsePricesList, and constructBaseData is overridden so that communicate returns this
 * richer type.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;
import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConsumerPricesController extends BaseCommunicationController {
    public GetConsumerPricesController(String uid, String groupId,
                                       String productId) {
        super(uid, "get_consumer_prices");

        JSONUtil.safePut(request, "groupId", groupId);
        JSONUtil.safePut(request, "productId", productId);
    }

    public final class PricesData extends BaseData {
        public ArrayList<PriceItem> minv;
        public ArrayList<PriceItem> medium;
        public ArrayList<PriceItem> premium;
        public ArrayList<PriceItem> maxv;

        PricesData(JSONObject response) {
            super(response);
        }

        @Override
        protected void parseResponse(JSONObject response) throws JSONException {
            this.minv = PriceItem.parsePricesList(response.
                    getJSONArray("min"));
            this.medium = PriceItem.parsePricesList(response.
                    getJSONArray("medium"));
            this.premium = PriceItem.parsePricesList(response.
                    getJSONArray("premium"));
            this.maxv = PriceItem.parsePricesList(response.
                    getJSONArray("max"));
        }
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new PricesData(response);
    }

}
