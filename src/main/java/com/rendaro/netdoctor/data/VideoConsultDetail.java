/*
 * Holds the reply of the video consultation detail request: the consultation, earlier medical
 * records, video call records, the user's review and the hoped-for drug info. Nothing here assigns
 * the fields, so the class is only read. The two list getters swap a missing list for an empty one
 * kept in the field, while the other getters pass on whatever is there, null included.
 * EmrListEntity and VideoListEntity each describe one list element with text-only getters.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频问诊详情接口返回：问诊详情、既往病历、视频记录、评价与希望购买的药
 */
public class VideoConsultDetail {
    private VideoDetail detail;
    private List<EmrListEntity> emrList;
    private List<VideoListEntity> videoList;
    private UserReviewDetail reviewList;
    private EMR.HopeDrugInfo hopeDrugInfo;

    public VideoDetail getDetail() {
        return detail;
    }

    /**
     * 无病历时返回空列表
     */
    public List<EmrListEntity> getEmrList() {
        // The new empty list is saved in the field, so later calls return that same list and
        // whatever a caller adds to it stays in this object.
        if (emrList == null) {
            emrList = new ArrayList<>();
        }
        return emrList;
    }

    /**
     * 无视频记录时返回空列表
     */
    public List<VideoListEntity> getVideoList() {
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        return videoList;
    }

    public UserReviewDetail getReviewList() {
        return reviewList;
    }

    public EMR.HopeDrugInfo getHopeDrugInfo() {
        return hopeDrugInfo;
    }

    /**
     * 一条既往病历，displayUnderline 为 "1" 时标红
     */
    public static class EmrListEntity implements NoProguard {
        private String id;
        private String sectionName;
        private String createTimeFormat;
        private String detailUrl;
        private String displayUnderline;

        public String getId() {
            return id;
        }

        public String getSectionName() {
            return sectionName;
        }

        public String getCreateTimeFormat() {
            return createTimeFormat;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getDisplayUnderline() {
            return displayUnderline;
        }
    }

    /**
     * 一条视频通话记录
     */
    public static class VideoListEntity implements NoProguard {
        private String createtimeCn;
        private String dialTypeCn;
        private String keepAliveTime;

        public String getCreatetimeCn() {
            return createtimeCn;
        }

        public String getDialTypeCn() {
            return dialTypeCn;
        }

        public String getKeepAliveTime() {
            return keepAliveTime;
        }
    }
}
