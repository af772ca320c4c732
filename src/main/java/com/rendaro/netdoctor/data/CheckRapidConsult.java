/*
 * Carries a rapid-consult check result as two strings, a has-consult flag and a prompt, through
 * plain getters and setters.
 */
package com.rendaro.netdoctor.data;

public class CheckRapidConsult {

	private String hasRapidConsult;
	
	private String prompt;

	public String getHasRapidConsult() {
		return hasRapidConsult;
	}

	public void setHasRapidConsult(String hasRapidConsult) {
		this.hasRapidConsult = hasRapidConsult;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	
}
