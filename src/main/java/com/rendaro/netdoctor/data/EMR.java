/*
 * Carries an online-consult medical record: the complaint, histories, checks, diagnosis and advice
 * as strings, plus its prescriptions and the drug the patient hopes to buy. The prescription list
 * is created empty on first read when absent, so callers can iterate over it without a null check.
 * HopeDrugInfo reuses the fields of Drug and adds a member price, an image and an add-button flag;
 * its isValid decides from the drug id alone whether there is a drug at all.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import com.rendaro.netdoctor.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子病历（在线问诊）及其处方、患者希望购买的药品
 */
public class EMR {
    private String id;
    private String mainDescript;//主诉
    private String familyHistory;//家族史
    private String personHistory;//过敏史
    private String briefHistory;//现病史
    private String pastHistory;//既往史
    private String accessoryCheck;//辅助检查
    private String diagnosis;//初步诊断
    private String treatmentAdvice;//治疗意见
    private List<Prescriptiondisposal> prescriptiondisposalList;
    private HopeDrugInfo hopeDrugInfo;

    public String getId() {
        return id;
    }

    public String getMainDescript() {
        return mainDescript;
    }

    public String getFamilyHistory() {
        return familyHistory;
    }

    public String getPersonHistory() {
        return personHistory;
    }

    public String getBriefHistory() {
        return briefHistory;
    }

    public String getPastHistory() {
        return pastHistory;
    }

    public String getAccessoryCheck() {
        return accessoryCheck;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getTreatmentAdvice() {
        return treatmentAdvice;
    }

    /**
     * 无处方时返回空列表
     */
    public List<Prescriptiondisposal> getPrescriptiondisposalList() {
        // Replaces null with a new empty list and stores it in the field, so later reads, and any
        // adds, reach that same list.
        if (prescriptiondisposalList == null) {
            prescriptiondisposalList = new ArrayList<>();
        }
        return prescriptiondisposalList;
    }

    public HopeDrugInfo getHopeDrugInfo() {
        return hopeDrugInfo;
    }

    /**
     * 患者希望购买的药
     */
    public static class HopeDrugInfo extends Drug implements NoProguard {
        /**
         * A boxed Float, so it can be null as well as 0; unboxing a null value throws
         * NullPointerException.
         */
        private Float memberPrice;//会员价，0 为无
        private String medicineImage;
        private String addPrescriptionButton;

        /**
         * 有药品 id 才算有希望买的药
         */
        public boolean isValid() {
            // A null or empty drugId counts as no hoped-for drug, even when other fields are set;
            // TextUtils.isEmpty treats both null and a zero-length string as empty.
            return !TextUtils.isEmpty(getDrugId());
        }

        public Float getMemberPrice() {
            return memberPrice;
        }

        public String getMedicineImage() {
            return medicineImage;
        }

        public String getAddPrescriptionButton() {
            return addPrescriptionButton;
        }
    }
}
