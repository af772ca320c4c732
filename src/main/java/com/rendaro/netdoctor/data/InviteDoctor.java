/*
 * Holds the strings for a doctor invitation: error text, long and short links, SMS text, title and
 * link content. Each getter and setter passes its value through unchanged. It has the same shape
 * as InvitePatient, but the two classes share no type, so one cannot stand in for the other.
 */
package com.rendaro.netdoctor.data;

public class InviteDoctor {

	private String error;
	private String longurl;
	private String smsContent;
	private String tinyurl;
	private String title;
	private String urlContent;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getLongurl() {
		return longurl;
	}

	public void setLongurl(String longurl) {
		this.longurl = longurl;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getTinyurl() {
		return tinyurl;
	}

	public void setTinyurl(String tinyurl) {
		this.tinyurl = tinyurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}

}
