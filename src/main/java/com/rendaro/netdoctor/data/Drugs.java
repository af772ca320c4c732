/*
 * Models a drug list payload: the outer Drugs object carries a store type, an edit permission and
 * notice text, a signature link, a remark and a list of DealEntity rows, one per drug entry. Each
 * DealEntity holds dosage, usage, identifier, specification and price strings with bare accessors.
 * No method computes anything; numeric values such as prices, counts and quantities stay as text
 * for callers to parse.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

import java.io.Serializable;
import java.util.List;

/**
 * 药品信息
 */
public class Drugs {
    private String storeType;//开药分类
    /**
     * The permission is kept as a string, not a boolean; this class does not interpret it, so the
     * caller decides which values allow editing.
     */
    private String canEditMedicine;//是否可以编辑药品
    private String editNoticeInfo;//编辑药品提醒窗口内容

    private String elecSignUrl;
    /**
     * Holds one DealEntity per drug line. The getter returns this same list, so adding or removing
     * through it changes this object, and the list is null until set.
     */
    private List<DealEntity> deal;
    private String remark;

    public String getEditNoticeInfo() {
        return editNoticeInfo;
    }

    public void setEditNoticeInfo(String editNoticeInfo) {
        this.editNoticeInfo = editNoticeInfo;
    }

    public String getCanEditMedicine() {
        return canEditMedicine;
    }

    public void setCanEditMedicine(String canEditMedicine) {
        this.canEditMedicine = canEditMedicine;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }


    public String getElecSignUrl() {
        return elecSignUrl;
    }

    public void setElecSignUrl(String elecSignUrl) {
        this.elecSignUrl = elecSignUrl;
    }

    public void setDeal(List<DealEntity> deal) {
        this.deal = deal;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public List<DealEntity> getDeal() {
        return deal;
    }

    public String getRemark() {
        return remark;
    }


    /**
     * Being static, this nested class can be created without an outer Drugs instance. It
     * implements Serializable, and since all its fields are Strings each row can go through Java
     * serialization on its own, while the outer Drugs class does not implement Serializable.
     */
    public static class DealEntity implements NoProguard, Serializable {

        private String dosage;
        private String dosageUnit;
        private String firmId;
        private String drugCode;
        /**
         * Count, unit and specification values are separate strings; no method here relates num,
         * units, quantity or drugSpec, so any total or conversion is left to callers.
         */
        private String num;
        private String usage;
        private String tujin;
        private String drugName;
        private String drugId;
        private String units;
        private String drugSpec;
        /**
         * Two price strings sit side by side; nothing here picks between retailPrice and
         * tradePrice or checks that either is numeric.
         */
        private String retailPrice;
        private String otcFlag;//OTC标识
        private String quantity;//规格(数字)
        private String tradePrice;//交易价

        public String getTradePrice() {
            return tradePrice;
        }

        public void setTradePrice(String tradePrice) {
            this.tradePrice = tradePrice;
        }

        public String getOtcFlag() {
            return otcFlag;
        }

        public void setOtcFlag(String otcFlag) {
            this.otcFlag = otcFlag;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getRetailPrice() {
            return retailPrice;
        }

        public void setRetailPrice(String retailPrice) {
            this.retailPrice = retailPrice;
        }

        public void setDosage(String dosage) {
            this.dosage = dosage;
        }

        public void setDosageUnit(String dosageUnit) {
            this.dosageUnit = dosageUnit;
        }

        public void setFirmId(String firmId) {
            this.firmId = firmId;
        }

        public void setDrugCode(String drugCode) {
            this.drugCode = drugCode;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        public void setTujin(String tujin) {
            this.tujin = tujin;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public void setDrugId(String drugId) {
            this.drugId = drugId;
        }

        public void setUnits(String units) {
            this.units = units;
        }

        public void setDrugSpec(String drugSpec) {
            this.drugSpec = drugSpec;
        }

        public String getDosage() {
            return dosage;
        }

        public String getDosageUnit() {
            return dosageUnit;
        }

        public String getFirmId() {
            return firmId;
        }

        public String getDrugCode() {
            return drugCode;
        }

        public String getNum() {
            return num;
        }

        public String getUsage() {
            return usage;
        }

        public String getTujin() {
            return tujin;
        }

        public String getDrugName() {
            return drugName;
        }

        public String getDrugId() {
            return drugId;
        }

        public String getUnits() {
            return units;
        }

        public String getDrugSpec() {
            return drugSpec;
        }
    }
}
