/*
 * Validates the format of returned JSON entity data, with a switch that reports whether validation
 * applies.
 */
package com.selnotix.kmss.elec.core.authentication;

import net.sf.json.JSONObject;

/**
 * 对返回的实体数据进行格式校验
 */
public interface IElecCoreInentityValidate {
	/**
	 * 判断该实体校验有效
	 * 
	 * @return
	 */
	boolean isValidateEnabled();

	boolean validate(JSONObject entity) throws Exception;
}
