/*
 * Plain holder for a single agreement string, set and read without any conversion.
 */
package com.rendaro.netdoctor.data;

public class AgreeService{
	/**
	 * 协议书
	 */
	private  String serviceAgreement;

	public String getServiceAgreement() {
		return serviceAgreement;
	}

	public void setServiceAgreement(String serviceAgreement) {
		this.serviceAgreement = serviceAgreement;
	}
	
	
}
