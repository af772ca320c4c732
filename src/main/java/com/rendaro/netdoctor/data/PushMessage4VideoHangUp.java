/*
 * Hang-up push payload that reads the push type and room id from slots 0 and 2 of its string list,
 * through one bounds-checked helper.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.util.CommonUtil;

import java.util.List;

/**
 * extInfo[0] 推送类型
 * extInfo[2] 房间id
 */

public class PushMessage4VideoHangUp {

    private String title;

    private List<String> extInfo;

    public String getTitle() {
        return CommonUtil.nullToEmpty(title);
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

    public String getPushType() {
        return getItem(0);
    }

    public String getRoomId() {
        return getItem(2);
    }

    /**
     * Index i is read only when size >= i + 1. A null or shorter list gives "", e.g. a two-item
     * list yields "" for the room id.
     */
    private String getItem(int index) {
        return extInfo != null && extInfo.size() >= index + 1 ? CommonUtil.nullToEmpty(extInfo.get(index)) : "";
    }
}
