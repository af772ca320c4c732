/*
 * Holds one review record as a plain bean: identifiers, review text, a main label with its Chinese
 * form, and lists of child labels with their Chinese forms. All fields start null and are stored
 * and returned as given, with no checks and no copying of the lists.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * 患者对医生的评论
 */
public class UserReviewDetail {
    /**
     * Every field, including recId, is null until its setter runs, and the getters then return
     * null rather than an empty value.
     */
    private String recId;              //主键id
    private String interrogationId;     //问诊单id
    private String interrogationType;  //问诊单类型
    private String doctorId ;          //医生id
    private String review;             //评论
    private String reviewLabel;        //评价标签
    private String reviewLabelCn;      //中文标签
    /**
     * Nothing here keeps reviewLabelChild and reviewLabelChildCn the same length or in the same
     * order; any pairing by index relies on whoever fills both lists.
     */
    private List<String> reviewLabelChild;    //大标签下的子标签
    private List<String> reviewLabelChildCn;  //中文

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setInterrogationId(String interrogationId) {
        this.interrogationId = interrogationId;
    }

    public void setInterrogationType(String interrogationType) {
        this.interrogationType = interrogationType;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setReviewLabel(String reviewLabel) {
        this.reviewLabel = reviewLabel;
    }

    public void setReviewLabelCn(String reviewLabelCn) {
        this.reviewLabelCn = reviewLabelCn;
    }

    public void setReviewLabelChild(List<String> reviewLabelChild) {
        this.reviewLabelChild = reviewLabelChild;
    }

    public void setReviewLabelChildCn(List<String> reviewLabelChildCn) {
        this.reviewLabelChildCn = reviewLabelChildCn;
    }

    public String getRecId() {
        return recId;
    }

    public String getInterrogationId() {
        return interrogationId;
    }

    public String getInterrogationType() {
        return interrogationType;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getReview() {
        return review;
    }

    public String getReviewLabel() {
        return reviewLabel;
    }

    public String getReviewLabelCn() {
        return reviewLabelCn;
    }

    public List<String> getReviewLabelChild() {
        return reviewLabelChild;
    }

    public List<String> getReviewLabelChildCn() {
        return reviewLabelChildCn;
    }
}
