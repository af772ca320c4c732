/*
 * Video-call push payload: a title, content text and a positional string list. Each accessor reads
 * one slot, at the indexes listed below. Slot 1 is never read.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.util.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 视频通话推送消息
 * <p>
 * extInfo[0] 推送类型
 * extInfo[2] 房间id
 * extInfo[3] 患者id
 * extInfo[4] 患者姓名
 * extInfo[5] 就诊号
 */

public class PushMessage4Video implements Serializable {

    private String title;
    private String content;

    private List<String> extInfo;

    /**
     * The title is normalized through nullToEmpty, but the content is returned exactly as stored.
     */
    public String getTitle() {
        return CommonUtil.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {

        return content;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public List<String> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(List<String> extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Unlike the other push classes, these slot getters return null rather than "" when the list
     * is null or too short. Callers must therefore tell a missing slot (null) from an empty one.
     * For example, a three-item list gives a room id but a null patient name.
     */
    public String getPushType() {
        return extInfo != null && extInfo.size() >= 1 ? CommonUtil.nullToEmpty(extInfo.get(0)) : null;
    }

    public String getRoomId() {
        return extInfo != null && extInfo.size() >= 3 ? CommonUtil.nullToEmpty(extInfo.get(2)) : null;
    }

    /**
     * Reads slot 3 and needs at least four entries. This method has no get prefix, unlike its
     * neighbours.
     */
    public String patientId() {
        return extInfo != null && extInfo.size() >= 4 ? CommonUtil.nullToEmpty(extInfo.get(3)) : null;
    }

    public String getPatientName() {
        return extInfo != null && extInfo.size() >= 5 ? CommonUtil.nullToEmpty(extInfo.get(4)) : null;
    }

    public String getRegnoId(){
        return extInfo != null && extInfo.size() >= 6 ? CommonUtil.nullToEmpty(extInfo.get(5)) : null;
    }


}
