/*
 * Help main service adding a lookup of main records by catelog entity, module listings, form
 * analysis on add, publishing by id and an HTML lookup by id and language.
 */
package com.selnotix.kmss.sys.help.service;

import com.selnotix.kmss.sys.help.forms.SysHelpMainForm;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ISysHelpMainService extends IExtendDataService {

	/**
	 * Takes the catelog entity itself, not its id.
	 */
	List<SysHelpMain> findBySysHelpMainCatelog(SysHelpCatelog cate)
			throws Exception;

	 JSONArray getAllModule()throws Exception;

	void addAnalyze(SysHelpMainForm mainForm, HttpServletRequest request)
			throws Exception;

	JSONObject findHTMLById(HttpServletRequest request, String id, String lang)
			throws Exception;

	void updateToPublish(String id) throws Exception;

	List<JSONObject> getSelectModule() throws Exception;

}
