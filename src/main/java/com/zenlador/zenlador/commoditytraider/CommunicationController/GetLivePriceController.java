/*
 * Requests live prices for a product from get_live_price, with a flag sent under the key skip, and
 * parses three price horizons plus several flags. Success and the "no live price" error are parsed
 * differently. Success fills the price lists, can_skip, granularity, free and warning, while error
 * code 11 fills only the unset messages, can_skip and granularity.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.PriceItem;
import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLivePriceController extends BaseCommunicationController {
    /**
     * Same value as ErrCodes.USER_LIVE_DATA_NOT_FOUND; parseError compares errCode against it.
     */
    public static final int ERRCODE_NO_USER_LIVE_PRICE = 11;

    public GetLivePriceController(String uid, String productId,
                                  boolean dropCooldown) {
        super(uid, "get_live_price");
        JSONUtil.safePut(request, "product", productId);
        JSONUtil.safePut(request, "skip", dropCooldown);
    }

    public final class LivePricesData extends BaseData {
        public ArrayList<PriceItem> pricesToday;
        public ArrayList<PriceItem> pricesNextMonth;
        public ArrayList<PriceItem> prices3Months;
        public boolean canSkip;
        public float granularity;
        public boolean free;
        public String warning;
        public String unsetToday;
        public String unsetNextMonth;
        public String unset3Months;

        LivePricesData(JSONObject response) {
            super(response);
        }

        @Override
        protected void parseResponse(JSONObject response) throws JSONException {
            this.pricesToday = PriceItem.parsePricesList(response.
                    getJSONArray("price_today"));
            this.pricesNextMonth = PriceItem.parsePricesList(response.
                    getJSONArray("price_next_month"));
            this.prices3Months = PriceItem.parsePricesList(response.
                    getJSONArray("price_3_months"));
            this.canSkip = response.getBoolean("can_skip");
            // granularity arrives as a JSON number and is narrowed to float, keeping only about
            // seven significant digits.
            this.granularity = (float) response.getDouble("granularity");
            this.free = response.getBoolean("free");
            // isNull is true both when warning is missing and when it is JSON null, so either case
            // leaves warning null instead of throwing.
            if (!response.isNull("warning")) {
                this.warning = response.getString("warning");
            } else {
                this.warning = null;
            }
        }

        @Override
        protected void parseError(JSONObject response) throws JSONException {
            // Any other nonzero errcode parses nothing here, leaving every field at its default:
            // null lists and strings, false flags and 0 granularity.
            if (getErrCode() == ERRCODE_NO_USER_LIVE_PRICE) {
                // Each unset message is optional, but can_skip and granularity must be present or
                // the whole reply fails to parse and communicate returns null.
                if (!response.isNull("unset_today"))
                    this.unsetToday = response.getString("unset_today");
                if (!response.isNull("unset_next_month"))
                    this.unsetNextMonth = response.getString(
                            "unset_next_month");
                if (!response.isNull("unset_next_3_months"))
                    this.unset3Months = response.getString(
                            "unset_next_3_months");
                this.canSkip = response.getBoolean("can_skip");
                this.granularity = (float) response.getDouble("granularity");
            }
        }
    }

    @Override
    protected BaseData constructBaseData(JSONObject response) {
        return new LivePricesData(response);
    }
}
