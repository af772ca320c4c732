/*
 * Describes one room member by id and display name, with flags for whether it sends video and
 * audio. Only id has a getter; the name and both flags can be read back only through toString.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

/**
 * 房间内成员及其音视频状态
 */
public class QavMemberInfo {

    private String id;
    private String name;
    private boolean hasVideo;
    private boolean hasAudio;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    @Override
    public String toString() {
        return "QavMemberInfo{id=" + id + ", name=" + name + ", hasVideo=" + hasVideo + ", hasAudio=" + hasAudio + "}";
    }
}
