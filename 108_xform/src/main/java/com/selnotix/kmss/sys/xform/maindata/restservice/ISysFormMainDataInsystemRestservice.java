/*
 * Declares the main-data REST contract: getData takes a JSON request body and returns JSON.
 */
package com.selnotix.kmss.sys.xform.maindata.restservice;

import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * 主数据-rest接口
 *
 */
public interface ISysFormMainDataInsystemRestservice {

	public JSONObject getData(@RequestBody JSONObject in);
}
