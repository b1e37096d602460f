/*
 * Declares the delete-flag accessors a form must offer to join the recycle bin.
 */
package com.selnotix.kmss.sys.recycle.forms;

/**
 * 支持回收站的模块ActionForm实现
 */
public interface ISysRecycleModelForm {
	public Integer getDocDeleteFlag();

	public void setDocDeleteFlag(Integer docDeleteFlag);
	
}
