/*
 * Holds the usage figures of one internet account, filled by Gson from the JSON that
 * InformationVideotronBO.run reads. Gson matches JSON keys to these field names, so renaming a
 * field leaves it null after parsing with no error. Counters use Long wrappers, so a key missing
 * from the JSON stays null rather than zero. The accessors only store and return references, with
 * no checks or conversion.
 */
package org.zentenor.lib.myvideotron.v2;

import java.util.Date;
import java.util.List;

public class InternetAccountBean {
	List<String> packageDetails;
	/**
	 * Raw byte count; the debug output in run turns it into whole gibibytes by dividing by 1024
	 * three times, so it must be non-null there.
	 */
	Long downloadedBytes;
	String packageName;
	/**
	 * Parsed with the date pattern set in run, hour and minute plus a numeric offset; a timestamp
	 * in any other shape makes the whole parse fail.
	 */
	Date packageTimestamp;
	Long maxDownloadBytes;
	Long maxUploadBytes;
	/**
	 * May be empty; the debug output in run prints only the first message, after checking the
	 * size.
	 */
	List<MessageBean> messages;
	String packageCode;
	Long maxCombinedBytes;
	/**
	 * Percentages are kept as the text the service sends, so any arithmetic or comparison needs
	 * parsing first.
	 */
	String combinedPercent;
	Date usageTimestamp;
	String uploadedPercent;
	Long uploadedBytes;
	String internetAccountNo;
	String downloadedPercent;
	/**
	 * Filled by Gson like the other fields, but it has no getter or setter and toString leaves it
	 * out.
	 */
	List<DailyUsageBean> dailyUsage;
	public List<String> getPackageDetails() {
		return packageDetails;
	}
	public void setPackageDetails(List<String> packageDetails) {
		this.packageDetails = packageDetails;
	}
	public Long getDownloadedBytes() {
		return downloadedBytes;
	}
	public void setDownloadedBytes(Long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public Date getPackageTimestamp() {
		return packageTimestamp;
	}
	public void setPackageTimestamp(Date packageTimestamp) {
		this.packageTimestamp = packageTimestamp;
	}
	public Long getMaxDownloadBytes() {
		return maxDownloadBytes;
	}
	public void setMaxDownloadBytes(Long maxDownloadBytes) {
		this.maxDownloadBytes = maxDownloadBytes;
	}
	public Long getMaxUploadBytes() {
		return maxUploadBytes;
	}
	public void setMaxUploadBytes(Long maxUploadBytes) {
		this.maxUploadBytes = maxUploadBytes;
	}
	public List<MessageBean> getMessages() {
		return messages;
	}
	public void setMessages(List<MessageBean> messages) {
		this.messages = messages;
	}
	public String getPackageCode() {
		return packageCode;
	}
	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}
	public String getCombinedPercent() {
		return combinedPercent;
	}
	public void setCombinedPercent(String combinedPercent) {
		this.combinedPercent = combinedPercent;
	}
	public Date getUsageTimestamp() {
		return usageTimestamp;
	}
	public void setUsageTimestamp(Date usageTimestamp) {
		this.usageTimestamp = usageTimestamp;
	}
	public String getUploadedPercent() {
		return uploadedPercent;
	}
	public void setUploadedPercent(String uploadedPercent) {
		this.uploadedPercent = uploadedPercent;
	}
	public Long getUploadedBytes() {
		return uploadedBytes;
	}
	public void setUploadedBytes(Long uploadedBytes) {
		this.uploadedBytes = uploadedBytes;
	}
	public String getInternetAccountNo() {
		return internetAccountNo;
	}
	public void setInternetAccountNo(String internetAccountNo) {
		this.internetAccountNo = internetAccountNo;
	}
	public String getDownloadedPercent() {
		return downloadedPercent;
	}
	public void setDownloadedPercent(String downloadedPercent) {
		this.downloadedPercent = downloadedPercent;
	}
	public Long getMaxCombinedBytes() {
		return maxCombinedBytes;
	}
	public void setMaxCombinedBytes(Long maxCombinedBytes) {
		this.maxCombinedBytes = maxCombinedBytes;
	}
	@Override
	public String toString() {
		// Lists each field except dailyUsage; lists print through their elements' own toString,
		// and absent values print as null.
		return "InternetAccountBean [packageDetails=" + packageDetails
				+ ", downloadedBytes=" + downloadedBytes + ", packageName="
				+ packageName + ", packageTimestamp=" + packageTimestamp
				+ ", maxDownloadBytes=" + maxDownloadBytes
				+ ", maxUploadBytes=" + maxUploadBytes + ", messages="
				+ messages + ", packageCode=" + packageCode
				+ ", combinedPercent=" + combinedPercent + ", usageTimestamp="
				+ usageTimestamp + ", uploadedPercent=" + uploadedPercent
				+ ", uploadedBytes=" + uploadedBytes + ", internetAccountNo="
				+ internetAccountNo + ", downloadedPercent="
				+ downloadedPercent + ", maxCombinedBytes="
				+ maxCombinedBytes + "]";
	}
	
	
}
