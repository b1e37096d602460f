package com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration;

/**
 * 用来标识相等对象
 */
public interface ValueEquals {
	
	/**
	 * 标识是否相等
	 * @param value 比较的值
	 * @return 是否相等
	 */
	public boolean valueEquals(Object value);
}
