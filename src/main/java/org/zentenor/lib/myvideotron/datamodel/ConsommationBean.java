/*
 * Carries one consumption period of an account: its start and end, its download, upload and total
 * amounts, a per-day breakdown, and averages and projections over the current period. Each amount
 * is kept twice, as a display string and as a Double. The setters that take a divisor fill both
 * from one raw reading, while the one-argument setters replace only the string. Two setters turn a
 * raw period label into display text, one by cutting fixed-length HTML wrappers, the other by
 * replacing line-break tags.
 */
package org.zentenor.lib.myvideotron.datamodel;

import java.util.Date;
import java.util.List;

import org.zentenor.mobisolutions.librairies.utils.Utils;

public class ConsommationBean {

	String strVlCode;
	String strForfait;
	String periodeDebut;
	Date dtDebut;
	String periodeFin;
	Date dtFin;
	String download;
	String upload;
	String total;
	List<ConsommationJourBean> detail;

	// variables temporaires d'affichage des consommations du jour en cours
	// (mobile)
	String dConsommationJourEnCours;
	String dConsommationHierEnCours;
	String periode;

	// variables fonctionnelles
	Double downloadDouble;
	/**
	 * These boxed Doubles, like the averages and projections below, stay null until a setter fills
	 * them, so code that unboxes them must check for null first.
	 */
	Double uploadDouble;
	Double totalDouble;

	// valeurs sur periode courante
	Double moyenneDownloadDouble;
	Double moyenneUploadDouble;
	Double moyenneTotalDouble;
	Double projectionDownloadDouble;
	Double projectionUploadDouble;
	Double projectionTotalDouble;

	// daily history
	String dtDebutFormated;

	/**
	 * Not transient, so Gson writes and reads this helper along with the data fields whenever a
	 * ConsommationBean is serialized.
	 */
	private Utils utils = new Utils();

	public String getDownload() {
		return download;
	}

	public void setDownload(String download, int divide) {
		setDownloadDouble(Utils.toDouble(download) / divide);
		// The string is built from the stored Double rather than from the input, so the two forms
		// agree after this call; utils.toStr receives 2 as its second argument.
		this.download = utils.toStr(getDownloadDouble(), 2);
	}

	public String getUpload() {
		return upload;
	}

	/**
	 * Same parse, divide, store, then format order as setDownload, applied to the upload pair.
	 */
	public void setUpload(String upload, int divide) {
		setUploadDouble(Utils.toDouble(upload) / divide);
		this.upload = utils.toStr(getUploadDouble(), 2);
	}

	public String getTotal() {
		return total;
	}

	/**
	 * Same parse, divide, store, then format order as setDownload, applied to the total pair.
	 */
	public void setTotal(String total, int divide) {
		setTotalDouble(Utils.toDouble(total) / divide);
		this.total = utils.toStr(getTotalDouble(), 2);
	}

	public String getPeriode() {
		return periode;
	}

	/**
	 * Works purely by length: it drops the first 4 characters, then the last 5, then the 12
	 * characters of the prefix with its two spaces, so "<h3>Usage from  X to Y</h3>" becomes "X to
	 * Y". The content is never checked, so a shorter string throws StringIndexOutOfBoundsException
	 * and null throws NullPointerException.
	 */
	public void setPeriodeVideotron(String periode) {
		String s = periode.substring("<h3>".length());
		this.periode = s.substring(0, s.length() - "<h3>".length() - 1).substring("Usage from  ".length());
	}

	/**
	 * Every "<br />" becomes a single space so a two-line label fits on one line; null is stored
	 * as null instead of throwing.
	 */
	public void setPeriode(String periode) {
		this.periode = periode != null && periode.contains("<br />") ? periode.replace("<br />", " ") : periode;
	}

	public String getPeriodeDebut() {
		return periodeDebut;
	}

	public void setPeriodeDebut(String periodeDebut) {
		this.periodeDebut = periodeDebut;
	}

	public Date getDtDebut() {
		return dtDebut;
	}

	public void setDtDebut(Date dtDebut) {
		this.dtDebut = dtDebut;
	}

	public String getPeriodeFin() {
		return periodeFin;
	}

	public void setPeriodeFin(String periodeFin) {
		this.periodeFin = periodeFin;
	}

	public Date getDtFin() {
		return dtFin;
	}

	public void setDtFin(Date dtFin) {
		this.dtFin = dtFin;
	}

	public Double getDownloadDouble() {
		return downloadDouble;
	}

	public void setDownloadDouble(Double downloadDouble) {
		this.downloadDouble = downloadDouble;
	}

	public Double getUploadDouble() {
		return uploadDouble;
	}

	public void setUploadDouble(Double uploadDouble) {
		this.uploadDouble = uploadDouble;
	}

	public Double getTotalDouble() {
		return totalDouble;
	}

	public void setTotalDouble(Double totalDouble) {
		this.totalDouble = totalDouble;
	}

	public static void main(String[] args) {
		String val = "6.5\ufffdGB";
		Utils.toDouble(val);

	}

	public Double getMoyenneDownloadDouble() {
		return moyenneDownloadDouble;
	}

	public void setMoyenneDownloadDouble(Double moyenneDownloadDouble) {
		this.moyenneDownloadDouble = moyenneDownloadDouble;
	}

	public Double getMoyenneUploadDouble() {
		return moyenneUploadDouble;
	}

	public void setMoyenneUploadDouble(Double moyenneUploadDouble) {
		this.moyenneUploadDouble = moyenneUploadDouble;
	}

	public Double getMoyenneTotalDouble() {
		return moyenneTotalDouble;
	}

	public void setMoyenneTotalDouble(Double moyenneTotalDouble) {
		this.moyenneTotalDouble = moyenneTotalDouble;
	}

	public Double getProjectionDownloadDouble() {
		return projectionDownloadDouble;
	}

	public void setProjectionDownloadDouble(Double projectionDownloadDouble) {
		this.projectionDownloadDouble = projectionDownloadDouble;
	}

	public Double getProjectionUploadDouble() {
		return projectionUploadDouble;
	}

	public void setProjectionUploadDouble(Double projectionUploadDouble) {
		this.projectionUploadDouble = projectionUploadDouble;
	}

	public Double getProjectionTotalDouble() {
		return projectionTotalDouble;
	}

	public void setProjectionTotalDouble(Double projectionTotalDouble) {
		this.projectionTotalDouble = projectionTotalDouble;
	}

	public String getDtDebutFormated() {
		return dtDebutFormated;
	}

	public void setDtDebutFormated(String dtDebutFormated) {
		this.dtDebutFormated = dtDebutFormated;
	}

	public List<ConsommationJourBean> getDetail() {
		return detail;
	}

	public void setDetail(List<ConsommationJourBean> detail) {
		this.detail = detail;
	}

	public String getdConsommationJourEnCours() {
		return dConsommationJourEnCours;
	}

	public void setdConsommationJourEnCours(String dConsommationJourEnCours) {
		this.dConsommationJourEnCours = dConsommationJourEnCours;
	}

	public String getStrVlCode() {
		return strVlCode;
	}

	public void setStrVlCode(String strVlCode) {
		this.strVlCode = strVlCode;
	}

	public String getdConsommationHierEnCours() {
		return dConsommationHierEnCours;
	}

	public void setdConsommationHierEnCours(String dConsommationHierEnCours) {
		this.dConsommationHierEnCours = dConsommationHierEnCours;
	}

	@Override
	public String toString() {
		return "ConsommationBean [strVlCode=" + strVlCode + ", strForfait=" + strForfait + ", periodeDebut=" + periodeDebut + ", dtDebut=" + dtDebut + ", periodeFin=" + periodeFin + ", dtFin=" + dtFin + ", download=" + download
				+ ", upload=" + upload + ", total=" + total + ", detail=" + detail + ", dConsommationJourEnCours=" + dConsommationJourEnCours + ", dConsommationHierEnCours="
				+ dConsommationHierEnCours + ", periode=" + periode + ", downloadDouble=" + downloadDouble + ", uploadDouble=" + uploadDouble + ", totalDouble=" + totalDouble + ", moyenneDownloadDouble="
				+ moyenneDownloadDouble + ", moyenneUploadDouble=" + moyenneUploadDouble + ", moyenneTotalDouble=" + moyenneTotalDouble + ", projectionDownloadDouble=" + projectionDownloadDouble
				+ ", projectionUploadDouble=" + projectionUploadDouble + ", projectionTotalDouble=" + projectionTotalDouble + ", dtDebutFormated=" + dtDebutFormated + ", utils=" + utils + "]";
	}

	public String getStrForfait() {
		return strForfait;
	}

	public void setStrForfait(String strForfait) {
		this.strForfait = strForfait;
	}

	/**
	 * Replaces only the display string and leaves downloadDouble untouched, so after this call the
	 * string and the Double can disagree.
	 */
	public void setDownload(String download) {
		this.download = download;
	}

	/**
	 * Like setDownload(String), this leaves uploadDouble as it was.
	 */
	public void setUpload(String upload) {
		this.upload = upload;
	}

	/**
	 * Like setDownload(String), this leaves totalDouble as it was.
	 */
	public void setTotal(String total) {
		this.total = total;
	}

}
