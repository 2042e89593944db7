/*
 * A product record built on ChannelPayInfo. It adds a copy constructor, a lookup by id through
 * Yodo1ProductFactory, accessors under the name "extras", and a JSON export. The overrides of
 * setProductDesc and setCurrency ignore null or empty values, so those two fields keep whatever
 * value they already hold.
 */
package com.drateno.android.sdk.constants;

import android.text.TextUtils;

import com.drateno.android.sdk.helper.Yodo1ProductFactory;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import org.json.JSONObject;

public class ProductData extends ChannelPayInfo {
    /**
     * Copies each field one by one. Description and currency go through this class's overrides
     * rather than super, so an empty value in the source leaves this object's default in place.
     */
    public ProductData(ChannelPayInfo product) {
        super.setOrderId(product.getOrderId());
        super.setProductId(product.getProductId());
        super.setChannelFid(product.getChannelFid());
        super.setProductName(product.getProductName());
        super.setProductPrice(product.getProductPrice());
        setProductDesc(product.getProductDesc());
        super.setPriceDisplay(product.getPriceDisplay());
        setCurrency(product.getCurrency());
        super.setCoin(product.getCoin());
        super.setPaytime(product.getPaytime());
        super.setExtra(product.getExtra());
        super.setexpiresTime(product.getexpiresTime());
        super.setAutoRenewing(product.isAutoRenewing());
        super.setDiscount(product.getDiscount());
        super.setIsRepeated(product.isRepeated());
        super.setResponse(product.getResponse());

    }

    public ProductData() {
        super();
    }

    /**
     * Only the id is set; every other field keeps the ChannelPayInfo default.
     */
    public ProductData(String productId) {
        super.setProductId(productId);
    }

    /**
     * The product of that id from drateno_payinfo.xml, or null for an unknown id.
     */
    public static ProductData build(String productId) {
        // This also returns null when Yodo1ProductFactory.init has not yet filled the product map,
        // because the lookup then finds nothing.
        return Yodo1ProductFactory.getInstance().getProductData(productId);
    }

    public String getExtras() {
        return super.getExtra();
    }

    public void setExtras(String extras) {
        super.setExtra(extras);
    }

    @Override
    public String toString() {
        return "ProductData." + super.toString();
    }

    /**
     * Some JSON keys differ from the field names: the channel fid is exported as "marketId", the
     * repeat flag as "ProductType" and the extra field as "extras". If any put throws, the method
     * returns null rather than a partial object.
     */
    public JSONObject getJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();

            json.put("orderId", super.getOrderId());
            json.put("productId", super.getProductId());
            json.put("marketId", super.getChannelFid());
            json.put("productName", super.getProductName());
            json.put("price", super.getProductPrice());
            json.put("description", super.getProductDesc());
            json.put("priceDisplay", super.getPriceDisplay());
            json.put("currency", super.getCurrency());
            json.put("coin", super.getCoin());
            json.put("paytime", super.getPaytime());
            json.put("extras", super.getExtra());
            json.put("expiresTime", super.getexpiresTime());
            json.put("autoRenewing", super.isAutoRenewing());
            json.put("discount", super.getDiscount());
            json.put("ProductType", super.isRepeated());
            json.put("response", super.getResponse());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void setProductDesc(String productDesc) {
        // An empty value is ignored, so a description cannot be cleared through this setter.
        if (!TextUtils.isEmpty(productDesc)) {
            super.setProductDesc(productDesc);
        }
    }

    @Override
    public void setCurrency(String currency) {
        if (!TextUtils.isEmpty(currency)) {
            super.setCurrency(currency);
        }
    }
}
