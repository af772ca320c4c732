/*
 * Holds a set of income and balance figures as strings, with plain getters and setters and no
 * checks or arithmetic between them. Each income kind comes as a pair of fields, one with and one
 * without the 365 suffix, and callers read the one they need. Nothing here keeps total or
 * totalMoney in step with the other fields.
 */
package com.rendaro.netdoctor.data;

/**
 * Every amount is a String, so no rounding or parsing happens here. Any number formatting or sums
 * belong to the code that reads these values, and a field left unset stays null.
 */
public class Income {

	// 图文问诊收入
	private String consultIncome;
	// 图文问诊收入
	private String consultIncome365;
	// 快速咨询收入
	private String rapidConsultIncome;
	// 快速咨询收入
	private String rapidConsultIncome365;
	// 视频问诊收入
	private String videoIncome;
	// 视频问诊收入
	private String videoIncome365;
	// 总收入
	private String total;
	// 余额
	private String totalMoney;
	// 推广收入
	private String popularizeIncome;
	// 推广收入
	private String popularizeIncome365;
	// 待提现金额
	private String waitWithdrawMoney;

	/**
	 * The accessors below pass values through unchanged, so a null set here comes back as null.
	 */
	public String getVideoIncome365() {
		return videoIncome365;
	}

	public void setVideoIncome365(String videoIncome365) {
		this.videoIncome365 = videoIncome365;
	}

	public String getConsultIncome365() {
		return consultIncome365;
	}

	public void setConsultIncome365(String consultIncome365) {
		this.consultIncome365 = consultIncome365;
	}

    public String getRapidConsultIncome365() {
        return rapidConsultIncome365;
    }

    public void setRapidConsultIncome365(String value) {
        this.rapidConsultIncome365 = value;
    }

    public String getPopularizeIncome365() {
		return popularizeIncome365;
	}

	public void setPopularizeIncome365(String popularizeIncome365) {
		this.popularizeIncome365 = popularizeIncome365;
	}

    public String getRapidConsultIncome() {
        return rapidConsultIncome;
    }

    public void setRapidConsultIncome(String value) {
        this.rapidConsultIncome = value;
    }

    public String getWaitWithdrawMoney() {
		return waitWithdrawMoney;
	}

	public void setWaitWithdrawMoney(String waitWithdrawMoney) {
		this.waitWithdrawMoney = waitWithdrawMoney;
	}

	public String getPopularizeIncome() {
		return popularizeIncome;
	}

	public void setPopularizeIncome(String popularizeIncome) {
		this.popularizeIncome = popularizeIncome;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getConsultIncome() {
		return consultIncome;
	}

	public void setConsultIncome(String consultIncome) {
		this.consultIncome = consultIncome;
	}

	public String getVideoIncome() {
		return videoIncome;
	}

	public void setVideoIncome(String videoIncome) {
		this.videoIncome = videoIncome;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}
}
