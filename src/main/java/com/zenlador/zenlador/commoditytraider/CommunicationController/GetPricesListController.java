/*
 * Parses the prices-list reply into groups of products. constructBaseData hands the reply to
 * PricesListData, whose parseResponse override builds one PricesGroup per element of the group
 * array. Each group in turn builds one Product per element of its "products" array. Groups and
 * products both carry the UrlItem fields; products add a currency, and groups add an icon URL
 * built from the server address and the id.
 */
package com.zenlador.zenlador.commoditytraider.CommunicationController;

import com.zenlador.zenlador.commoditytraider.CommunicationController.CommunicationTypes.UrlItem;
import com.zenlador.zenlador.commoditytraider.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPricesListController extends BaseCommunicationController {
    public final class PricesListData extends BaseData{
        public ArrayList<PricesGroup>pricesGroups;

        PricesListData(JSONObject object) {
            super(object);
        }

        @Override
        protected void parseResponse(JSONObject data) throws JSONException {
            pricesGroups=new ArrayList<>();
            // The "data" array is preferred and "exchangeData" is the fallback; the fallback
            // lookup is evaluated eagerly on every call.
            JSONArray exGroups = JSONUtil.safeGetArray(data,"data",
                    JSONUtil.safeGetArray(data,"exchangeData"));
            for (int i=0; i<exGroups.length(); i++){
                JSONObject object = exGroups.getJSONObject(i);
                pricesGroups.add(new PricesGroup(object));
            }
        }

        public final class PricesGroup extends UrlItem{
            /**
             * Field initializers run after super(object) returns, so id is already set here; an id
             * "gold" yields the server address followed by "static/prices/gold.png".
             */
            public String iconUrl=BaseCommunicationController.getServer()+"static/prices/"+id+".png";
            public ArrayList<Product>products;
            PricesGroup(JSONObject object) throws JSONException {
                super(object);
                products=new ArrayList<>();
                JSONArray prodArray = JSONUtil.safeGetArray(object,"products");
                for (int i=0; i<prodArray.length(); i++){
                    JSONObject prodObj = prodArray.getJSONObject(i);
                    products.add(new Product(prodObj));
                }
            }
            public final class Product extends UrlItem{
                /**
                 * This field shadows the inherited currency field, and only this one is filled
                 * from the "currency" key, with an empty string as the default.
                 */
                public String currency;
                Product(JSONObject object) throws JSONException {
                    super(object);
                    currency=JSONUtil.safeGetString(object,"currency","");
                }
            }
        }
    }

    public GetPricesListController(String uid, String action) {
        super(uid, action);
    }

    @Override
    protected BaseData constructBaseData(JSONObject data) {
        return new PricesListData(data);
    }

}
