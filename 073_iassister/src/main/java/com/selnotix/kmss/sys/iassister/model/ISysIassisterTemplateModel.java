/*
 * Declares a model contract that carries check templates as a fastjson JSON object and check
 * groups as a JSON array, on top of IBaseModel.
 */
package com.selnotix.kmss.sys.iassister.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;

public interface ISysIassisterTemplateModel  extends IBaseModel{

	public JSONObject getCheckTemplates();
	
	public void setCheckTemplates(JSONObject checkTemplates);

	
	public JSONArray getCheckGroups();

	
	public void setCheckGroups(JSONArray checkGroups);
}
