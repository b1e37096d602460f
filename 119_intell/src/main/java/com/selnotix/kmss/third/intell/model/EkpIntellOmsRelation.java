/*
 * Mapping record that links a third-party number and third type to a login name. fdThirdType is a
 * primitive int, so it reads 0 until it is set.
 */
package com.selnotix.kmss.third.intell.model;

public class EkpIntellOmsRelation {
	private String fdThirdNo;
	private String fdLoginName;
	private int fdThirdType;
	
	public String getFdThirdNo() {
		return fdThirdNo;
	}
	public void setFdThirdNo(String fdThirdNo) {
		this.fdThirdNo = fdThirdNo;
	}
	public String getFdLoginName() {
		return fdLoginName;
	}
	public void setFdLoginName(String fdLoginName) {
		this.fdLoginName = fdLoginName;
	}
	public int getFdThirdType() {
		return fdThirdType;
	}
	public void setFdThirdType(int fdThirdType) {
		this.fdThirdType = fdThirdType;
	}
	
}
