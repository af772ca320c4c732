package com.rendaro.netdoctor.data;

/**
 * A doctor waiting to join the team: the same member record as MemberInfo.
 */
public class CheckMember extends MemberInfo {
}
