package com.rendaro.avsdk.data;

/**
 * 鉴权信息，各音视频SDK的实现类带上自己的字段
 */
public class AuthInfo {
}
