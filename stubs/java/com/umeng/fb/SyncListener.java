// Stand-in for Umeng feedback's SyncListener: onReceiveDevReply gets the replies received from
// the developer, onSendUserReply the user replies sent, both called on the main thread when a sync
// ends.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
