/*
 * Service contract for check items. It offers three lookups that return the items linked to a
 * given category, rule set document or category property. It also builds rule information from a
 * rule id and stores an uploaded picture, and both of these return a JSON object.
 */
package com.selnotix.kmss.sys.iassister.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.forms.KmssFormFile;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;

import java.util.List;

public interface ISysIassisterItemService extends IExtendDataService {
	public List<SysIassisterItem> findByDocCategory(SysCategoryMain docCategory)
			throws Exception;

	public List<SysIassisterItem> findByRule(SysRuleSetDoc rule)
			throws Exception;

	public List<SysIassisterItem> findByDocProperties(
			SysCategoryProperty docProperties) throws Exception;
 
	public JSONObject getRuleInfo(String ruleId) throws Exception;
	
	public JSONObject addPicFile(KmssFormFile picFile) throws Exception;
}
