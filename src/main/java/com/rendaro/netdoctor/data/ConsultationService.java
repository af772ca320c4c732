/*
 * Carries the consultation service home page: a link to the service description and two doctor
 * lists, one of doctors offering the service and one of recently consulted doctors. Neither list's
 * element type adds fields to FindDoctor, so code written for FindDoctor can take entries from
 * either list.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * 会诊服务首页
 */
public class ConsultationService {

    private String pictureConsultDescUrl;// 会诊说明
    private List<PictureConsultOnDoctorListBean> pictureConsultOnDoctorList;// 开通会诊服务的医生
    private List<HistoryPictureConsultDoctorBean> historyPictureConsultDoctor;// 最近咨询过的医生

    public String getPictureConsultDescUrl() {
        return pictureConsultDescUrl;
    }

    public List<PictureConsultOnDoctorListBean> getPictureConsultOnDoctorList() {
        return pictureConsultOnDoctorList;
    }

    public List<HistoryPictureConsultDoctorBean> getHistoryPictureConsultDoctor() {
        return historyPictureConsultDoctor;
    }

    /**
     * The same doctor record as FindDoctor.
     */
    public static class PictureConsultOnDoctorListBean extends FindDoctor {
    }

    /**
     * A subclass with no fields of its own; each entry reads exactly like a FindDoctor.
     */
    public static class HistoryPictureConsultDoctorBean extends FindDoctor {
    }
}
