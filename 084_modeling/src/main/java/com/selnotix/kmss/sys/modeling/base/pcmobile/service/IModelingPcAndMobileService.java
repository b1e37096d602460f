/*
 * Declares the operations for PC/mobile relation records on top of the extended-data service.
 * Saving base info takes the form and request and returns a string, while updating takes the
 * model, PC id, mobile id and an open flag and returns JSON. Other operations list readers and
 * views for an app model, check reader ids before deletion, build URLs for a model, and delete
 * records by application or by app model.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingAllViewsForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IModelingPcAndMobileService extends IExtendDataService {

	public String saveBaseInfoByAjax(ModelingPcAndMobileForm modelingPcAndMobileForm, HttpServletRequest request) throws Exception;

	public JSONObject updateBaseInfoByAjax(String fdModel, String fdPcId, String fdMobileId, Boolean fdIsOpen) throws Exception;

	List<SysOrgElement> listReaders(String srcId) throws Exception;

	List<ModelingAllViewsForm> findAll(String appModelId) throws Exception;

	List<ModelingAllViewsForm> findAllSelect(String appModelId, String srcId) throws Exception;

	public JSONArray checkDelete(String[] authReaderIds) throws Exception;

	public String autoGetUrl(String model) throws Exception;

	public String autoGetNewUrl(HttpServletRequest request, String model) throws Exception;

	public void deleteByApplication(String applicationId) throws Exception;

	public void deleteByAppModel(ModelingAppModel modelingAppModel) throws Exception;

}
