/*
 * Tracks the members of a multi-user Tencent AV SDK room and drives entering and leaving that
 * room. enterRoom hands mRoomDelegate to AVContext.enterRoom. The SDK then reports through that
 * delegate: it clears the entering or closing flags, updates mMemberList, and forwards results and
 * member events to QavsdkControl. The member list is one mutable ArrayList shared by the event
 * handlers and getMemberList. It holds at most two entries when they are added, and each entry is
 * refreshed from the member's AVEndpoint state. The two progress flags can also be set from
 * outside through the setters.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.avsdk.util.LOG;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 维护房间内成员状态、成员进出房间、状态改变的处理。
 */
class AVRoomControl
{
    private static final String TAG = "AVRoomControl";

    private Context mContext;
    private final QavsdkControl qavsdkControl;

    /** 初始状态：空闲 */
    private boolean mIsInEnterRoom = false;
    /** 初始状态：空闲 */
    private boolean mIsInCloseRoom = false;

    /**
     * Shared with callers: getMemberList returns this very list, not a copy, so later callbacks
     * change what callers hold.
     */
    private ArrayList<QavMemberInfo> mMemberList = new ArrayList<QavMemberInfo>();

    /**
     * Read only inside enterRoom, so setAudioCat must be called before entering to have any
     * effect; it stays 0 otherwise.
     */
    private int audioCat = 0;

    /**
     * Output codes of getHJeventId; each equals the SDK event id it is mapped from.
     */
    public static final int TYPE_MEMBER_CHANGE_IN = 1;
    public static final int TYPE_MEMBER_CHANGE_OUT = 2;

    public static final int TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = 3;
    public static final int TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = 4;

    public static final int TYPE_MEMBER_CHANGE_HAS_AUDIO = 5;
    public static final int TYPE_MEMBER_CHANGE_NO_AUDIO = 6;

    public static final int TYPE_MEMBER_CHANGE_HAS_SCREEN_VIDEO = 7;
    public static final int TYPE_MEMBER_CHANGE_NO_SCREEN_VIDEO = 8;

    /**
     * Only stores references; no SDK call happens until enterRoom.
     */
    AVRoomControl(Context context, QavsdkControl QavsdkControl)
    {
        mContext = context;
        qavsdkControl = QavsdkControl;
    }

    /**
     * 设置音频类别
     * 
     * @param cat
     *            进入房间时使用的音频类别
     */
    void setAudioCat(int cat)
    {
        audioCat = cat;
    }

    /** 成员进入房间 */
    private void onMemberEnterRoom(String[] identifiers)
    {
        // For a known id the entry is refreshed. An unknown id is added only if an endpoint exists
        // and the cap still allows it, so with two entries already present a third arrival is
        // skipped without any log.
        LOG.d(TAG, "onMemberEnterRoom() " + Arrays.toString(identifiers));
        for (String identifier : identifiers)
        {
            if (isMemberInRoom(identifier))
            {
                updateMemberInfo(identifier);
            } else
            {
                // 最多记录两个成员
                if (mMemberList.size() < 2)
                {
                    AVEndpoint endpoint = qavsdkControl.getAVEndpoint(identifier);
                    if (endpoint != null)
                    {
                        QavMemberInfo info = new QavMemberInfo();
                        AVEndpoint.Info endpointinfo = endpoint.getInfo();
                        // Both id and name come from the endpoint's openId, so later lookups by
                        // identifier match only when the openId equals that identifier.
                        info.setId(endpointinfo.openId);
                        info.setName(endpointinfo.openId);

                        info.setHasVideo(endpoint.hasCameraVideo());
                        info.setHasAudio(endpoint.hasAudio());

                        mMemberList.add(info);
                        if (!qavsdkControl.isSelfId(identifier))
                        {
                        }
                    }
                }
            }
        }
    }

    private void onMemberExitRoom(String[] identifiers)
    {
        LOG.d(TAG, "onMemberExitRoom() " + Arrays.toString(identifiers));
        for (String identifier : identifiers)
        {
            // Empty ids and the local user's own id are skipped, so the self entry survives exit
            // events and goes away only when the list is cleared.
            if (!TextUtils.isEmpty(identifier) && !identifier.equals(qavsdkControl.getSelfIdentifier()))
            {
                removeMember(identifier);
            }
        }
    }

    private void onMemberChange(int eventid, String[] updateList)
    {
        // updateList is assumed non-null; onEndpointsUpdateInfo checks this before calling.
        LOG.d(TAG, "onMemberChange eventid " + eventid + " updateList.length " + updateList.length + " updateList " + Arrays.toString(updateList));

        // Runs before dispatch, so entries whose endpoint has vanished are dropped first and free
        // space under the two-member cap for new arrivals.
        removeUnexitMember(updateList);

        switch (eventid)
        {
            case 1: // 有成员进入
                onMemberEnterRoom(updateList);
                break;
            case 2: // 有成员退出
                onMemberExitRoom(updateList);
                break;
            default: // 成员状态改变
                // Status events also go through the enter logic, so a member whose enter event was
                // never recorded gets added before being refreshed.
                onMemberEnterRoom(updateList);
                onMemberUpdate(updateList);
                break;
        }

        // Called only for its logging; the returned list is ignored.
        getMemberList();
    }

    private void onMemberUpdate(String[] identifiers)
    {
        for (String identifier : identifiers)
        {
            updateMemberInfo(identifier);
        }
    }

    /** 更新成员状态 */
    private void updateMemberInfo(String identifier)
    {
        // Ids not already in the list are ignored; nothing is created here.
        QavMemberInfo info = getMemberInfo(identifier);
        if (info != null)
        {
            AVEndpoint endpoint = qavsdkControl.getAVEndpoint(identifier);
            if (endpoint != null)
            {
                AVEndpoint.Info endpointinfo = endpoint.getInfo();
                info.setId(endpointinfo.openId);
                info.setName(endpointinfo.openId);
                info.setHasVideo(endpoint.hasCameraVideo());
                info.setHasAudio(endpoint.hasAudio());
            }
        }

    }

    private void removeMember(String identifier)
    {
        {
            if (qavsdkControl.isRemoteId(identifier))
            {
            }
        }

        // Iterating a copy lets entries be removed from mMemberList without a
        // ConcurrentModificationException; every entry with a matching id is removed.
        ArrayList<QavMemberInfo> memberInfos = new ArrayList<QavMemberInfo>();
        memberInfos.addAll(mMemberList);

        for (QavMemberInfo info : memberInfos)
        {
            if (identifier.equals(info.getId()))
            {
                mMemberList.remove(info);
            }
        }
    }

    boolean isMemberInRoom(String identifier)
    {
        // Null or empty ids give false without scanning.
        if (!TextUtils.isEmpty(identifier))
        {
            for (QavMemberInfo info : mMemberList)
            {
                if (identifier.equals(info.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private QavMemberInfo getMemberInfo(String identifier)
    {
        if (!TextUtils.isEmpty(identifier))
        {
            for (QavMemberInfo info : mMemberList)
            {
                if (identifier.equals(info.getId()))
                {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 删除不在房间内的成员
     */
    private void removeUnexitMember(String[] updateList)
    {
        // Only ids whose endpoint the SDK no longer returns are removed. The inner loop breaks
        // after the first match, so one entry per such id is removed.
        ArrayList<QavMemberInfo> memberList = new ArrayList<QavMemberInfo>();
        memberList.addAll(mMemberList);

        for (String identifier : updateList)
        {
            AVEndpoint endpoint = qavsdkControl.getAVEndpoint(identifier);
            if (endpoint == null)
            {
                for (QavMemberInfo info : memberList)
                {
                    if (info.getId().equals(identifier))
                    {
                        mMemberList.remove(info);
                        break;
                    }
                }
            }
        }
    }

    /* 业务的 Room 操作 */
    /**
     * 创建或加入房间
     * 
     * @param roomId
     *            业务群号码
     */
    void enterRoom(int roomId)
    {
        LOG.d(TAG, "enterRoom roomId = " + roomId);
        {
            // Set before the SDK call so isInEnterRoom reports true while the request is pending.
            mIsInEnterRoom = true;
        }

        // The AV context must already exist here; it is dereferenced without a check.
        AVContext context = qavsdkControl.getAVContext();

        AVRoomMulti.EnterRoomParam param = new AVRoomMulti.EnterRoomParam();
        param.appRoomId = roomId;
        // -1L sets every bit of the 64-bit authority mask.
        param.authBits = -1L;// 权限位
        param.authBuffer = null;
        param.audioCategory = audioCat;
        // Lets this call create the room when it does not exist yet, matching the create-or-join
        // purpose.
        param.autoCreateRoom = true;

        int nRet = context.enterRoom(2, mRoomDelegate, param);
        // A non-zero return is reported to QavsdkControl right away. On 0 the result arrives later
        // through mRoomDelegate.onEnterRoomComplete, which also clears the flag.
        if (nRet != 0)
        {
            mIsInEnterRoom = false;
            qavsdkControl.onEnterRoomCompleted(nRet);
        }
    }

    /**
     * 退出房间
     * 
     * @return 返回退出房间接口调用结果；正在退出时返回0
     */
    int exitRoom()
    {
        LOG.d(TAG, "exitRoom");
        // Result is 0 while a close is already pending. It stays 1 when no AV context exists.
        // Otherwise it is the SDK's own return value.
        int errorok = 1;
        if (mIsInCloseRoom)
        {
            errorok = 0;
        } else
        {
            AVContext avcontext = qavsdkControl.getAVContext();
            if (avcontext != null)
            {
                errorok = avcontext.exitRoom();
                // Set after the call whatever its return value; it is cleared by
                // onExitRoomComplete or setCloseRoomStatus.
                mIsInCloseRoom = true;

            }
        }

        return errorok;
    }

    /** 获取成员列表 */
    ArrayList<QavMemberInfo> getMemberList()
    {
        LOG.d(TAG, "getMemberList");
        for (QavMemberInfo memberinfo : mMemberList)
        {
            LOG.d(TAG, memberinfo.toString());
        }

        return mMemberList;
    }

    /**
     * Empties the list without touching the entering or closing flags.
     */
    void clearMember()
    {
        mMemberList.clear();
    }

    /**
     * 是否在加入房间的过程中
     */
    boolean isInEnterRoom()
    {
        return mIsInEnterRoom;
    }

    boolean isInCloseRoom()
    {
        return mIsInCloseRoom;
    }

    /**
     * Lets QavsdkControl reset the progress flags without an SDK callback.
     */
    void setCreateRoomStatus(boolean mCreateRoomStatus)
    {
        this.mIsInEnterRoom = mCreateRoomStatus;
    }

    void setCloseRoomStatus(boolean mCloseBussnessStatus)
    {
        this.mIsInCloseRoom = mCloseBussnessStatus;
    }

    void setNetType(int netType)
    {
        LOG.d(TAG, "setNetType");
        AVContext avcontext = qavsdkControl.getAVContext();
        // Does nothing when no room exists; the AV context itself is assumed non-null.
        AVRoomMulti avRoomMulti = (AVRoomMulti) avcontext.getRoom();
        if (avRoomMulti != null)
        {
            avRoomMulti.setNetType(netType);
        }
    }

    /**
     * SDK callbacks for the room; they read and change the same member list and flags as the
     * methods above.
     */
    private AVRoomMulti.Delegate mRoomDelegate = new AVRoomMulti.Delegate()
    {
        @Override
        public void onEnterRoomComplete(int result)
        {
            LOG.d(TAG, "mRoomDelegate.onEnterRoomComplete result = " + result);

            /** 创建房间结束 */
            mIsInEnterRoom = false;

            // 表示当前用户进入了房间
            onMemberEnterRoom(new String[] { qavsdkControl.getSelfIdentifier() });

            qavsdkControl.onEnterRoomCompleted(result);
        }

        @Override
        public void onExitRoomComplete(int result)
        {
            LOG.d(TAG, "mRoomDelegate.onExitRoomComplete result " + result);

            // The flag and member list are reset before QavsdkControl is told, so it observes an
            // empty room.
            mIsInCloseRoom = false;

            /** 退出房间，清除成员列表 */
            mMemberList.clear();

            qavsdkControl.onExitRoomCompleted(result);
        }

        /**
         * 成员状态发生变化的回调<br/>
         * 变化类型由eventid指定
         * 
         * @param eventid 成员变化类型（1 有成员进入，2 有成员退出，其他为成员状态改变）
         * @param updateList 成员变化的对象列表
         * @see AVRoomMulti.Delegate
         */
        @Override
        public void onEndpointsUpdateInfo(int eventid, String[] updateList)
        {
            LOG.d(TAG, "mRoomDelegate.onEndpointsUpdateInfo eventid " + eventid + " updateList " + (updateList == null ? " NULL" : Arrays.toString(updateList)));

            // A null list drops the whole event, including the broadcast to QavsdkControl.
            if (updateList != null)
            {
                int endpointCount = qavsdkControl.getMemberCount();
                LOG.d(TAG, "MemberCount " + endpointCount);
                // 成员数不足2时只处理进入和退出事件
                if (endpointCount < 2 && (eventid != 2 && eventid != 1))
                {
                    LOG.e(TAG, "onEndpointsUpdateInfo \u672a\u6536\u5230\u67d0\u4eba\u8fdb\u5165\u4e8b\u4ef6\u4e4b\u524d\uff0c\u4e0d\u5904\u7406\u4ed6\u7684\u5176\u4ed6\u4e8b\u4ef6.");
                } else
                {
                    onMemberChange(eventid, updateList);

                    // The raw SDK eventid is passed on unmapped; getHJeventId is not applied here.
                    Intent intent = new Intent();
                    intent.putExtra("eventid", eventid);
                    intent.putExtra("updateList", updateList);
                    qavsdkControl.onMemberChanged(intent);
                }
            }
        }

        @Override
        public void OnSemiAutoRecvCameraVideo(String[] identifier)
        {

        }

        // 权限改变后的回调
        @Override
        public void OnPrivilegeDiffNotify(int privilege)
        {
            // Privilege changes are only logged; no state changes.
            LOG.d(TAG, "OnPrivilegeDiffNotify. privilege " + privilege);
        }
    };

    /**
     * Maps SDK ids 1 to 6 onto the constants of equal value. Any other id, such as 7 or 8, gives
     * 0, so the screen video constants are never returned.
     */
    static int getHJeventId(int eventid)
    {
        int hjeventid = 0;
        switch (eventid)
        {
            case 1:
                hjeventid = TYPE_MEMBER_CHANGE_IN;
                break;
            case 2:
                hjeventid = TYPE_MEMBER_CHANGE_OUT;
                break;
            case 3:
                hjeventid = TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO;
                break;
            case 4:
                hjeventid = TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO;
                break;
            case 5:
                hjeventid = TYPE_MEMBER_CHANGE_HAS_AUDIO;
                break;
            case 6:
                hjeventid = TYPE_MEMBER_CHANGE_NO_AUDIO;
                break;
        }
        return hjeventid;
    }

}
