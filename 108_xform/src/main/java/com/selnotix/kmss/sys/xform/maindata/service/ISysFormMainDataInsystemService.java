/*
 * In-system main-data service contract. It converts a dictionary model into a JSON property array,
 * and produces and checks signatures from a message and an encoding AES key.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.sys.config.dict.SysDictModel;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

/**
 * 主数据服务接口
 */
public interface ISysFormMainDataInsystemService extends ISysFormMainDataCommonService {

	/**
	 * 将字典模型转换成属性
	 */
	public JSONArray buildDictProperty(SysDictModel dict,
			HttpServletRequest request);

	public boolean validateSignature(String rawMessage, String signature,
			String encodingAesKey) throws Exception;

	/**
	 * 生成签名
	 */
	public String genSignature(String entry, String encodingAesKey)
			throws Exception;

}
