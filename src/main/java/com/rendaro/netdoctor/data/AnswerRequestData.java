/*
 * Pairs a list of InterrogationDetailReversion entries with a lastUpdateTime string; both are
 * stored by reference, unparsed, and may be null.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

public class AnswerRequestData{

	private String lastUpdateTime;
	
	private List<InterrogationDetailReversion> list;

	public List<InterrogationDetailReversion> getList() {
		return list;
	}

	public void setList(List<InterrogationDetailReversion> list) {
		this.list = list;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	
}
