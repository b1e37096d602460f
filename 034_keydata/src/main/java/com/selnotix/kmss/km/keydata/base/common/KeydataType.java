/*
 * Enumerates the three fixed keydata kinds, named by lowercase constants.
 */
package com.selnotix.kmss.km.keydata.base.common;

// 业务基础库类型
public enum KeydataType {
	customer,
	supplier,
	project;
}
