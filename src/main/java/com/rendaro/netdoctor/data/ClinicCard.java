/*
 * Holds a patient clinic card as public string fields that default to empty, with helpers that
 * turn the relationship and sex codes into Chinese labels.
 */
package com.rendaro.netdoctor.data;

public class ClinicCard {
	/**
	 * 下标 0 不使用，从 1 开始
	 */
	private static final String[] RELATIONSHIP_CN = { "", "父母", "子女", "其他家人", "朋友", "本人" };
	public static final String DEFAULT_RELATIONSHIP="5";

	public String id = "";
	public String userId = "";
	public String hospitalId = "";
	public String hospitalName = "";
	public String name = "";
	public String idCardNum = "";
	public String mobile = "";
	public String clinicCardNum = "";
	public String relationship = "";
	public String syncStatus = "";
	public String bidTime = "";
	public String sex ="";

	public static String getRelationshipCn(String relationship) {
		// Unmatched codes keep the default 5. For example, "3" maps to index 3, "其他家人", while "9"
		// yields "本人".
		int index = 5;// 默认为本人 5

		if (relationship.equals("1")) {
			index = 1;
		} else if (relationship.equals("2")) {
			index = 2;
		} else if (relationship.equals("3")) {
			index = 3;
		} else if (relationship.equals("4")) {
			index = 4;
		} else if (relationship.equals("5")) {
			index = 5;
		}
		return RELATIONSHIP_CN[index];
	}

	public String getSexCn() {
		// Only "2" gives 女; "1" and every other value give 男.
		return sex.equals("1") ? "男" : (sex.equals("2") ? "女" : "男");
	}
}
