/*
 * Adds a String docIntrCount property to the introduce form contract.
 */
package com.selnotix.kmss.sys.introduce.interfaces;

public interface ISysIntroduceCountForm extends ISysIntroduceForm {
	
	public String getDocIntrCount();
	public void setDocIntrCount(String docIntrCount);

}
