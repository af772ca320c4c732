/*
 * Wraps a push message whose payload is a positional list of strings, as indexed in the table
 * below. Each typed getter reads one fixed slot of that list. The title and the render-info object
 * are kept beside the list and do not affect it.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.util.CommonUtil;

import java.util.List;

/**
 * extInfo[0] 消息类型
 * extInfo[1] 消息标题
 * extInfo[2] 消息时间
 * extInfo[3] 消息内容
 * extInfo[4] 患者姓名
 * extInfo[5] 视频开关
 */
public class PushMessage {
    private String title;
    private List<String> extInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(List<String> extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Each slot getter checks the size before indexing, so a null or too-short list gives ""
     * instead of throwing IndexOutOfBoundsException. A present entry passes through
     * CommonUtil.nullToEmpty. For example, a three-item list yields a time from slot 2 but an
     * empty content.
     */
    public String getMsgType() {
        return extInfo != null && extInfo.size() > 0 ? CommonUtil.nullToEmpty(extInfo.get(0)) : "";
    }

    public String getMsgTitle() {
        return extInfo != null && extInfo.size() > 1 ? CommonUtil.nullToEmpty(extInfo.get(1)) : "";
    }

    public String getMsgTime() {
        return extInfo != null && extInfo.size() > 2 ? CommonUtil.nullToEmpty(extInfo.get(2)) : "";
    }

    public String getMsgContent() {
        return extInfo != null && extInfo.size() > 3 ? CommonUtil.nullToEmpty(extInfo.get(3)) : "";
    }

    public String getMsgPatientName(){
        return extInfo != null && extInfo.size() > 4 ? CommonUtil.nullToEmpty(extInfo.get(4)) : "";
    }

    /**
     * Slot 5 is the highest one read, so this value needs a list of at least six entries.
     */
    public String getVideoSwitch() {
        return extInfo != null && extInfo.size() > 5 ? CommonUtil.nullToEmpty(extInfo.get(5)) : "";
    }

    private PushMessageRenderInfo renderInfo;

    public PushMessageRenderInfo getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(PushMessageRenderInfo renderInfo) {
        this.renderInfo = renderInfo;
    }
}
