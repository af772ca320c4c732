/*
 * Describes one drug found by search: id, code, name, spec, units, firm, prices, quantity, OTC
 * flag and image, all as strings. When ismultispecification is "1", the separate specifications
 * are held in specificationsList as SearchDrug entries. It is Serializable, so a result can be
 * passed whole, and EMR.HopeDrugInfo extends it.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;
import java.util.List;

/**
 * 药品搜索结果；多规格药品（ismultispecification 为 "1"）的各规格在 specificationsList
 */
public class Drug implements Serializable {
    private String drugId;
    private String drugCode;
    private String drugName;
    private String drugSpec;
    private String units;
    private String firmId;
    /**
     * Prices are strings; parse them before comparing or adding, since string order differs from
     * numeric order ("10" sorts before "9").
     */
    private String retailPrice;
    private String tradePrice;
    private String quantity;
    private String otcFlag;
    private String drugImage;
    private String ismultispecification;
    /**
     * There is no default list here: it stays null unless filled, unlike the prescription list in
     * EMR.
     */
    private List<SearchDrug> specificationsList;

    public String getDrugId() {
        return drugId;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getDrugSpec() {
        return drugSpec;
    }

    public String getUnits() {
        return units;
    }

    public String getFirmId() {
        return firmId;
    }

    public String getRetailPrice() {
        return retailPrice;
    }

    public String getTradePrice() {
        return tradePrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getOtcFlag() {
        return otcFlag;
    }

    public String getDrugImage() {
        return drugImage;
    }

    public String getIsmultispecification() {
        return ismultispecification;
    }

    public List<SearchDrug> getSpecificationsList() {
        return specificationsList;
    }
}
