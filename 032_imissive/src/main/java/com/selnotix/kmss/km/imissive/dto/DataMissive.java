/*
 * Plain bean with an identifier, a name and fdDec, the same fields as DataMessageBody; it has no
 * binding annotations and no behaviour beyond its accessors.
 */
package com.selnotix.kmss.km.imissive.dto;

public class DataMissive {
	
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
