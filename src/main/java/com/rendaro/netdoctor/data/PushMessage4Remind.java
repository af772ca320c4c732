/*
 * Carries a reminder push whose text sits in slot 3 of a string list. The whole list is logged on
 * every read.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import com.rendaro.netdoctor.util.Logger;

import java.util.Arrays;
import java.util.List;

/*
 * extInfo[3] 提醒内容
 */
public class PushMessage4Remind {
    private List<String> extInfo;

    public List<String> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(List<String> extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Reads index 3 only when the list has four or more items. A null entry becomes "" through
     * TextUtils.isEmpty, and a null or shorter list also gives "".
     */
    public String getRemindContent() {
        Logger.logDebug("PushMessage4Remind","getRemindContent extInfo "+ (extInfo == null ? "null" : Arrays.toString(extInfo.toArray())));
        String content = "";
        if (null != extInfo && extInfo.size() >= 4) {
             content =  extInfo.get(3);
            if(TextUtils.isEmpty(content)){
                content = "";
            }
        }
        return content;
    }
}
