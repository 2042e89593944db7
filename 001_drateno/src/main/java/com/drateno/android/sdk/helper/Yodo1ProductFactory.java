/*
 * init must run first. It parses the asset with DOM and stores each product element under its
 * productId attribute. The lookup methods build a fresh ProductData from the stored element on
 * every call, and they use the current channel code from Yodo1Builder to choose which fid
 * attribute to read. updataProductData writes channel values back into a stored element's
 * attributes, so later lookups return those values.
 */
package com.drateno.android.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.constants.ProductData;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lazily created singleton holding the product elements from assets/drateno_payinfo.xml, keyed by
 * productId.
 */
public class Yodo1ProductFactory {
    /**
     * This is set on the first getInstance call and is never reset.
     */
    private static Yodo1ProductFactory instance;
    /**
     * Raw DOM elements are stored instead of parsed products, so a bad price, coin or isRepeated
     * attribute only surfaces when that product is looked up.
     */
    private final Map<String, Element> products = new HashMap<String, Element>();

    private Yodo1ProductFactory() {

    }

    public static Yodo1ProductFactory getInstance() {
        if (instance == null)
            instance = new Yodo1ProductFactory();
        return instance;
    }

    private ProductData parseProduct(Element element) {
        String channelCode = Yodo1Builder.getInstance().getChannelCode();
        // For example, channel code "abc" reads the attribute "fidabc". DOM getAttribute returns
        // an empty string when the attribute is absent.
        String channel_fid_key = "fid" + channelCode;

        String productName = element.getAttribute("productName");
        String productDesc = element.getAttribute("productDesc");
        String productPrice = element.getAttribute("productPrice");
        String isForever = element.getAttribute("isRepeated");
        String productCurrency = element.getAttribute("currency");
        String productCoin = element.getAttribute("coin");
        String productId = element.getAttribute("productId");
        String channel_fid = element.getAttribute(channel_fid_key);

        // A missing or empty price or coin becomes 0. A malformed value, such as price "1,99",
        // makes the parse throw, and the product is rejected with IllegalArgumentException after
        // the error is logged.
        double price = 0.0D;
        int coin = 0;
        try {
            if (!TextUtils.isEmpty(productPrice))
                price = Double.parseDouble(productPrice);
            if (!TextUtils.isEmpty(productCoin))
                coin = Integer.parseInt(productCoin);
        } catch (Exception e) {
            YLog.e("Yodo1ProductFactory，计费点错误:productId:" + productId, e);
            throw new IllegalArgumentException("NumberType Error.");
        }

        ProductData pData = new ProductData();
        pData.setProductId(productId);
        pData.setProductName(productName);
        pData.setProductPrice(price);
        // setProductDesc and setCurrency skip empty values, so a missing description or currency
        // attribute leaves the default in place.
        pData.setProductDesc(productDesc);
        pData.setCoin(coin);
        pData.setCurrency(productCurrency);

        pData.setChannelFid(channel_fid);
        // isRepeated is parsed outside the try block, so a missing or non-numeric attribute throws
        // NumberFormatException directly instead of IllegalArgumentException.
        pData.setIsRepeated(Integer.parseInt(isForever));
        return pData;
    }

    public void init(Context ctx) {
        InputStream inputStream = null;
        try {
            // If the asset is missing, opening it throws, and that exception reaches rethrow like
            // any parse error.
            inputStream = ctx.getAssets().open("drateno_payinfo.xml");

            if (inputStream != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(inputStream);
                Element root = document.getDocumentElement();
                // getElementsByTagName matches product elements at any depth under the root, in
                // document order.
                NodeList items = root.getElementsByTagName("product");
                for (int i = 0; i < items.getLength(); i++) {
                    Node value = items.item(i);
                    if (value.getNodeType() == Node.ELEMENT_NODE) {
                        Element subElement = (Element) items.item(i);
                        String productId = subElement.getAttribute("productId");

                        // If a later element has the same productId, it replaces the earlier one,
                        // and calling init twice adds to the existing map.
                        products.put(productId, subElement);
                    }
                }
                // The count is of distinct productIds, not of product elements in the file.
                YLog.e("Yodo1Payment, 解析商品列表成功,共:" + products.size());
            } else {
                YLog.e("Yodo1Payment, 错误, 解析商品列表失败. 请确认assets是否存在yodo1_payinfo.xml, 并确保格式正确");
                throw new Exception();
            }
        } catch (Throwable t) {
            // rethrow lets checked exceptions such as IOException or a SAX parse error leave init
            // without a throws clause, so callers receive the original exception type.
            throw rethrow(t);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the stored elements themselves in HashMap iteration order, so changing an element's
     * attributes changes later lookups.
     */
    public List<Element> getAllProduct() {
        List<Element> list = new ArrayList<Element>();
        for (Map.Entry<String, Element> entry : products.entrySet()) {
            Element element = entry.getValue();
            list.add(element);

        }
        return list;
    }

    public Element getProductElement(String productId) {
        return this.products.get(productId);
    }

    public List<ProductData> getProducts() {
        List<ProductData> list = new ArrayList<ProductData>();
        Collection<Element> elements = products.values();
        for (Element e : elements) {
            // Each element is parsed on every call, so one malformed product makes the whole call
            // throw.
            ProductData pData = parseProduct(e);
            list.add(pData);
        }
        return list;
    }

    public ProductData getProductData(String productId) {
        Element e = products.get(productId);
        if (e == null) {
            return null;
        }
        return parseProduct(e);
    }

    /**
     * The stored element is edited in place, so getProductData and getProducts return the new
     * values afterwards. The channel fid attribute is not touched. A price of 6.0 is written as
     * "6.0", which parseDouble reads back as 6.0.
     */
    public void updataProductData(ChannelPayInfo payInfo) {
        if (payInfo == null)
            return;
        String productId = payInfo.getProductId();

        Element e = getProductElement(productId);
        if (e == null)
            YLog.e("Yodo1Payment, 错误, 查询到该商品信息不存在");
        else {
            String productName = payInfo.getProductName();
            String productDesc = payInfo.getProductDesc();
            String productPrice = String.valueOf(payInfo.getProductPrice());
            String isRep = String.valueOf(payInfo.isRepeated());
            String productCurrency = payInfo.getCurrency();
            String productCoin = String.valueOf(payInfo.getCoin());
            e.setAttribute("productName", productName);
            e.setAttribute("productDesc", productDesc);
            e.setAttribute("productPrice", productPrice);
            e.setAttribute("isRepeated", isRep);
            e.setAttribute("currency", productCurrency);
            e.setAttribute("coin", productCoin);
            products.put(productId, e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves as is. The method never
        // returns normally; its RuntimeException return type only lets callers write "throw
        // rethrow(t)" so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
