package com.rendaro.avsdk.data;

/**
 * 视频窗口的位置和大小，各音视频SDK的实现类带上自己的字段
 */
public class VideoViewOption {
}
