/*
 * Plain bean holding an identifier, a name and a description string. It has no XML binding
 * annotations.
 */
package com.selnotix.kmss.km.imissive.dto;

/**
 * 短报文
 *
 */
public class DataMissiveShortMessage {

	protected String fdUnid;
	protected String fdName;
	protected String fdDec;

	public String getFdUnid() {
		return fdUnid;
	}
	public void setFdUnid(String fdUnid) {
		this.fdUnid = fdUnid;
	}
	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	public String getFdDec() {
		return fdDec;
	}
	public void setFdDec(String fdDec) {
		this.fdDec = fdDec;
	}
	
	
}
