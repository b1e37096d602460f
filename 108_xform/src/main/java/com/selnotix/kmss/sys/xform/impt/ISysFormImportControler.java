/*
 * Parsed import control, described by a type, name and id.
 */
package com.selnotix.kmss.sys.xform.impt;

public interface ISysFormImportControler {

	/**
	 * 控件类型
	 */
	public String getType();
	
	/**
	 * 业务名称
	 */
	public String getName();
	
	/**
	 * 控件名称
	 */
	public String getId();
}
