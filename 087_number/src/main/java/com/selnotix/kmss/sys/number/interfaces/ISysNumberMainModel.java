/*
 * Declares the same fdNumberMainId getter and setter pair as the form contract, but for model
 * objects.
 */
package com.selnotix.kmss.sys.number.interfaces;

public interface ISysNumberMainModel {

	
	/**
	 * 取得模块对应编号ID
	 * 
	 * @return
	 */
	public String getFdNumberMainId();
	
	
	/**
	 * 设置模块对应编号ID
	 * 
	 * @param fdNumberId
	 */
	public void setFdNumberMainId(String fdNumberId);
	
}
