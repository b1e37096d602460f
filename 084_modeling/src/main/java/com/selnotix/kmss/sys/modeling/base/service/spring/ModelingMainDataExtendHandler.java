/*
 * Supplies the form main-data framework with one fixed data category: getJDBCDataCate builds a
 * fresh JSON object from the static cateId and cateName on every call.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.xform.maindata.interfaces.ISysFormMainDataExtendHandler;

import net.sf.json.JSONObject;

public class ModelingMainDataExtendHandler implements ISysFormMainDataExtendHandler{
	
	public static String cateId = "a6ef9d5c650a7c6475d5b774aff94fa4";
	
	public static String cateName = "低代码平台基础数据";

	public JSONObject getJDBCDataCate() {
		JSONObject cate = new JSONObject();
		cate.put("id", cateId);
		cate.put("name", cateName);
		return cate;
	}

}
