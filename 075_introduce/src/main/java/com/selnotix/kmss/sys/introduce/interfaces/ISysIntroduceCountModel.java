/*
 * Adds an Integer docIntrCount property to the introduce model contract.
 */
package com.selnotix.kmss.sys.introduce.interfaces;

public interface ISysIntroduceCountModel extends ISysIntroduceModel {
	
	public Integer getDocIntrCount();
	public void setDocIntrCount(Integer docIntrCount);

}
