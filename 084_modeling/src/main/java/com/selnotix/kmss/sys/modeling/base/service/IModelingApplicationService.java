/*
 * Declares the service contract for modeling applications on top of IBaseService. Single-app
 * actions take an application id string, while listing methods take a parameter map where each key
 * holds an array of values. Results come back in mixed forms: net.sf.json objects, fastjson
 * objects and arrays, models, or boxed primitives. Some methods take the servlet request or
 * response directly, so their implementations work inside a web request.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.multipart.MultipartFile;

public interface IModelingApplicationService extends IBaseService {

	JSONObject getAppInfo(String appId) throws Exception;
	
	/**
	 * Same lookup as the one-argument form, narrowed by an extra target string.
	 */
	JSONObject getAppInfo(String appId,String target) throws Exception;

	/**
	 * Takes the model to save, the acting user and a boolean flag, and returns a String.
	 */
	String add(IBaseModel form, SysOrgPerson currentUser, boolean isGenVerson) throws Exception;

	JSONArray getCategory() throws Exception; 

	JSONObject getAppCounts() throws Exception;

	/**
	 * Unlike the no-argument overload, this one takes an auth-check kind from SysAuthConstant and
	 * returns a fastjson JSONObject, not a net.sf.json one.
	 */
	com.alibaba.fastjson.JSONObject getAppCounts(SysAuthConstant.AuthCheck type) throws Exception;
	
	JSONObject getAllAppInfos(Map<String, String[]> params) throws Exception;
	
	JSONObject getAllSelfBuildApps(Map<String, String[]> params) throws Exception;

	JSONObject getAllAppInfosForReaders(Map<String, String[]> params) throws Exception;

	JSONObject getMyAppInfos(Map<String, String[]> params) throws Exception;

	JSONObject getMyEditorAppInfos(Map<String, String[]> params) throws Exception;

	JSONObject getInstalledAppInfos(Map<String, String[]> params) throws Exception;

	/**
	 * These do* methods declare no checked exception, so a failure has to come back inside the
	 * returned JSON or as an unchecked exception.
	 */
	JSONObject doPublish(String appId);

	JSONObject doCancelPublish(String appId);

	JSONObject doStartApp(String appId);

	JSONObject doEndApp(String appId);

	JSONObject doDeleteData(String appId);

	JSONObject saveBaseInfoByAjax(HttpServletRequest request);

	/**
	 * Returns nothing: the outcome is written into the ReturnJson the caller passes in.
	 */
	void delete(String appId, ReturnJson returnJson) throws Exception;
	
	ModelingApplication findCurrentVersionAppById(String appId) throws Exception;

	boolean isFdNameRepeat(String fdName, String appId);

	ModelingAppVersion addFirstVersionIfNecessary(ModelingApplication application, SysOrgPerson user) throws Exception;

	JSONObject checkDelete(String appId) throws Exception;
	
	List<ModelingApplication> listSourceApp() throws Exception;

	JSONObject getLicenses(HttpServletRequest request) throws Exception;
	
	/**
	 * Returns a boxed Integer, so code that unboxes it must allow for null.
	 */
	Integer getSelfBuildApps(Map<String, String[]> params) throws Exception;
	
	JSONObject doConverSelfBuild(String appId);
	
	/**
	 * isActivating is a boxed Boolean and can be null.
	 */
	JSONObject doActivateApp(String appId, MultipartFile file, Boolean isActivating) throws Exception;

	String getActivateInfo(String fdId) throws Exception;


    void exportActivateInfo(ActionMapping viewPage, HttpServletRequest request, HttpServletResponse response, String appId) throws Exception;

	Integer getValid(String fdId);

	Boolean checkIsCanAddApp(HttpServletRequest request) throws Exception;
	
	Boolean checkIsCanConverSelfBuildApp(HttpServletRequest request) throws Exception;

	/**
	 * Takes the same parameter map as getAllAppInfos but returns a fastjson JSONArray rather than
	 * a JSONObject.
	 */
	JSONArray getAllApplicationInfos(Map<String, String[]> params) throws Exception;

	/**
	 * Like delete, it reports through the supplied ReturnJson instead of a return value.
	 */
	void checkDisableAppCanDelete(ModelingApplication app,ReturnJson returnJson) throws Exception;

	/**
	 * Takes the apps as one string and returns the status as one string.
	 */
	String getAppsStatus(String apps) throws Exception;
}
