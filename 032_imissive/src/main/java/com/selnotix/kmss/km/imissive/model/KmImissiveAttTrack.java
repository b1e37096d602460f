/*
 * Persisted record of one saved copy of a document's attachment, a plain bean with no logic of its
 * own: the owning document's id and name, the node name, the stored file's id, name and type code,
 * and the copy, download and print rights, held both as three lists and as three Boolean flags.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracked version of a document's attachment: the file, the node where it was saved and the
 * attachment rights of the document at that time.
 */
public class KmImissiveAttTrack extends BaseCreateInfoModel {

	/**
	 * Id of the owning document, not of the file; the file itself is referenced by fileId.
	 */
	private String fdMainId;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	private String fdMainName;

	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}

	private String fdNodeName;

	public String getFdNodeName() {
		return fdNodeName;
	}

	public void setFdNodeName(String fdNodeName) {
		this.fdNodeName = fdNodeName;
	}

	/**
	 * Id of the attachment that holds this version's bytes.
	 */
	private String fileId;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A code string such as "4", not the file's suffix, which stays in fileName.
	 */
	private String fileType;

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Starts as an empty list rather than null, though the setter may still put null in.
	 */
	private List authAttCopys = new ArrayList();

	public List getAuthAttCopys() {
		return authAttCopys;
	}

	public void setAuthAttCopys(List authAttCopys) {
		this.authAttCopys = authAttCopys;
	}

	private List authAttDownloads = new ArrayList();

	public List getAuthAttDownloads() {
		return authAttDownloads;
	}

	public void setAuthAttDownloads(List authAttDownloads) {
		this.authAttDownloads = authAttDownloads;
	}

	private List authAttPrints = new ArrayList();

	public List getAuthAttPrints() {
		return authAttPrints;
	}

	public void setAuthAttPrints(List authAttPrints) {
		this.authAttPrints = authAttPrints;
	}

	/**
	 * Boolean wrapper, so null is a third state besides true and false; test it with
	 * Boolean.TRUE.equals rather than by unboxing.
	 */
	private Boolean authAttNocopy;

	public Boolean getAuthAttNocopy() {
		return authAttNocopy;
	}

	public void setAuthAttNocopy(Boolean authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}

	private Boolean authAttNodownload;

	public Boolean getAuthAttNodownload() {
		return authAttNodownload;
	}

	public void setAuthAttNodownload(Boolean authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}

	private Boolean authAttNoprint;

	public Boolean getAuthAttNoprint() {
		return authAttNoprint;
	}

	public void setAuthAttNoprint(Boolean authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}

	/**
	 * Returns null: no form class is bound to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
