// Stand-in for the Tencent AV SDK's multi-member room (a video engine, not rebuilt): one room per
// room id in this process, made when its first member enters and dropped when its last one leaves;
// its members are told of each other's entering, leaving and camera.
package com.tencent.av.sdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rooms are kept in a static map keyed by room id, so members meet only within this process, not
 * across devices as with the Tencent AV SDK. Join first tells the newcomer about each present
 * member and whose camera is on, then tells the others about the newcomer. Leave drops the room
 * once it is empty.
 */
public class AVRoomMulti {

    public static class EnterRoomParam {
        public int appRoomId;
        public long authBits;
        public byte[] authBuffer;
        public int audioCategory;
        public boolean autoCreateRoom;
    }

    public interface Delegate {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete(int result);

        void onEndpointsUpdateInfo(int eventid, String[] updateList);

        void OnSemiAutoRecvCameraVideo(String[] identifier);

        void OnPrivilegeDiffNotify(int privilege);
    }

    static final int EVENT_IN = 1;
    static final int EVENT_OUT = 2;
    static final int EVENT_HAS_CAMERA_VIDEO = 3;
    static final int EVENT_NO_CAMERA_VIDEO = 4;

    private static final Map<Integer, AVRoomMulti> ROOMS = new HashMap<Integer, AVRoomMulti>();

    private final int roomId;
    private final Map<String, AVContext> members = new LinkedHashMap<String, AVContext>();
    private int netType;

    private AVRoomMulti(int roomId) {
        this.roomId = roomId;
    }

    static AVRoomMulti join(int roomId, AVContext member) {
        AVRoomMulti room = ROOMS.get(roomId);
        if (room == null) {
            room = new AVRoomMulti(roomId);
            ROOMS.put(roomId, room);
        }
        for (AVContext other : room.members.values()) {
            member.onEndpointChanged(EVENT_IN, other.identifier);
            if (other.getVideoCtrl().cameraOn) {
                member.onEndpointChanged(EVENT_HAS_CAMERA_VIDEO, other.identifier);
            }
        }
        room.members.put(member.identifier, member);
        room.notifyOthers(member, EVENT_IN);
        return room;
    }

    void leave(AVContext member) {
        members.remove(member.identifier);
        notifyOthers(member, EVENT_OUT);
        if (members.isEmpty()) {
            ROOMS.remove(roomId);
        }
    }

    void notifyOthers(AVContext member, int eventid) {
        for (AVContext other : members.values()) {
            if (other != member) {
                other.onEndpointChanged(eventid, member.identifier);
            }
        }
    }

    public AVEndpoint getEndpointById(String identifier) {
        AVContext member = members.get(identifier);
        return member == null ? null : new AVEndpoint(member);
    }

    public int getEndpointCount() {
        return members.size();
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getQualityParas() {
        return "roomId=" + roomId + " endpoints=" + members.size() + " netType=" + netType;
    }
}
