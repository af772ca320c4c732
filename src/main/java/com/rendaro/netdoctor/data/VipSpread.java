/*
 * Describes one promoted membership product with read-only text fields: id, name, image, summary,
 * sale and original price, a multi-spec flag, commission text, an address flag and a link. Prices
 * and flags stay strings, so callers parse or compare them as text, and any getter may return
 * null.
 */
package com.rendaro.netdoctor.data;

/**
 * 会员推广产品
 */
public class VipSpread {

    private String productId;
    private String productName;
    private String productImage;
    private String summary;
    private String salePrice;
    private String oldPrice;
    private String isMultiplePrice;// "1" 多规格
    private String sharePercentTextInfo;// 佣金说明
    private String shipFlag;// 是否需要填写地址
    private String url;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getSummary() {
        return summary;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getIsMultiplePrice() {
        return isMultiplePrice;
    }

    public String getSharePercentTextInfo() {
        return sharePercentTextInfo;
    }

    public String getShipFlag() {
        return shipFlag;
    }

    public String getUrl() {
        return url;
    }
}
