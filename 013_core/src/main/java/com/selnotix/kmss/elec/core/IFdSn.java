/*
 * Contract for objects carrying a readable and settable process number fdSn.
 */
package com.selnotix.kmss.elec.core;

public interface IFdSn {

	/**
	 * 流程号
	 */
	public String getFdSn() ;

	public void setFdSn(String fdSn) ;
}
