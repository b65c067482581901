/*
 * Top-level result of the usage request: the billing period, its day counters, the per-account
 * usage list and any messages. Gson fills it from the JSON that InformationVideotronBO.run reads,
 * using the field names as JSON keys.
 */
package org.zentenor.lib.myvideotron.v2;

import java.util.List;

public class VideotronBean {
	/**
	 * Kept as strings, so the date pattern set in run does not apply to either period date.
	 */
	String periodStartDate;
	String periodEndDate;
	/**
	 * Null when the JSON has no such key; the debug loop in run reads its size directly.
	 */
	List<InternetAccountBean> internetAccounts;
	/**
	 * Day counts stay text; parse them before comparing or adding.
	 */
	String daysToEnd;
	String daysFromStart;
	List<MessageBean> messages;
	String apiExpiryDate;
	public String getPeriodStartDate() {
		return periodStartDate;
	}
	public void setPeriodStartDate(String periodStartDate) {
		this.periodStartDate = periodStartDate;
	}
	public String getPeriodEndDate() {
		return periodEndDate;
	}
	public void setPeriodEndDate(String periodEndDate) {
		this.periodEndDate = periodEndDate;
	}
	public List<InternetAccountBean> getInternetAccounts() {
		return internetAccounts;
	}
	public void setInternetAccounts(List<InternetAccountBean> internetAccounts) {
		this.internetAccounts = internetAccounts;
	}
	public String getApiExpiryDate() {
		return apiExpiryDate;
	}
	public void setApiExpiryDate(String apiExpiryDate) {
		this.apiExpiryDate = apiExpiryDate;
	}
	public String getDaysToEnd() {
		return daysToEnd;
	}
	public void setDaysToEnd(String daysToEnd) {
		this.daysToEnd = daysToEnd;
	}
	public String getDaysFromStart() {
		return daysFromStart;
	}
	public void setDaysFromStart(String daysFromStart) {
		this.daysFromStart = daysFromStart;
	}
	public List<MessageBean> getMessages() {
		return messages;
	}
	public void setMessages(List<MessageBean> messages) {
		this.messages = messages;
	}
	@Override
	public String toString() {
		return "VideotronBean [periodStartDate=" + periodStartDate
				+ ", periodEndDate=" + periodEndDate + ", internetAccounts="
				+ internetAccounts + ", daysToEnd=" + daysToEnd
				+ ", daysFromStart=" + daysFromStart + ", messages=" + messages
				+ ", apiExpiryDate=" + apiExpiryDate + "]";
	}
	
	
}
