/*
 * Module service adding module forms and JSON listings, updates from a module main form or from an
 * id string, and an enabled check by module path.
 */
package com.selnotix.kmss.sys.help.service;

import com.selnotix.kmss.sys.help.forms.SysHelpModuleForm;
import com.selnotix.kmss.sys.help.forms.SysHelpModuleMainForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface ISysHelpModuleService extends IExtendDataService {

	List<SysHelpModuleForm> getModuleForm() throws Exception;

	void updateModule(SysHelpModuleMainForm mainForm,
			HttpServletRequest request) throws Exception;

	List<JSONObject> getShowModule() throws Exception;

	/**
	 * Overload of updateModule that takes an id string, returns JSON objects and, unlike the
	 * form-based one, declares no checked exception.
	 */
	List<JSONObject> updateModule(String extenId);

	/**
	 * 判断模块是否启用
	 * 
	 * @param modulePath
	 * @return
	 * @throws Exception 
	 */
	boolean checkModuleIsOpen(String modulePath) throws Exception;

}
