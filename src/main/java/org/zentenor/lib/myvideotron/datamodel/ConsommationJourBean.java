/*
 * Carries one daily row's label and amounts, as the EBox reader fills them and the daily chart
 * shows them.
 */
package org.zentenor.lib.myvideotron.datamodel;

/**
 * Usage of one day of a period, amounts in GB.
 */
public class ConsommationJourBean {

	/**
	 * Label shown under the daily chart, such as "Mar 07".
	 */
	String day;
	double download;
	double upload;
	/**
	 * The EBox reader takes this from its own cell; it is not summed from download and upload.
	 */
	double total;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public double getDownload() {
		return download;
	}

	public void setDownload(double download) {
		this.download = download;
	}

	public double getUpload() {
		return upload;
	}

	public void setUpload(double upload) {
		this.upload = upload;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
