/*
 * Declares the print operations a main document relies on: deciding whether printing and print
 * templates are enabled for a model and application id, fetching the template, filling print data
 * into the request or returning it as JSON, and setting the template context. A second group saves
 * red seals or electronic seals through WPS and clears revision marks, with a parallel set of
 * WPS-center methods. Every method works on the model, form, JSON or request the caller passes in.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 通用打印业务接口
 */
public interface ISysPrintMainCoreService extends ICoreOuterService {

	/**
	 * 是否启用打印模版
	 */
	public Boolean isEnablePrintTemplate(IBaseModel mainModel,String fdApplicationId,HttpServletRequest request);
	
	/**
	 * 是否启用打印
	 */
	public Boolean isEnablePrint(IBaseModel mainModel,String fdApplicationId,HttpServletRequest request);
	
	/**
	 * Unlike its neighbours it takes a JSON object rather than a request and returns nothing, so
	 * any data it loads reaches the caller through its arguments.
	 */
	public void loadAttachmentBookmark(JSONObject data,IBaseModel modelObj);
	
	/** 
	 * 获取模板对象
	 */
	public SysPrintTemplate getSysPrintTemplate(IBaseModel mainModel,String fdApplicationId);
	
	/**
	 * 添加数据
	 * @throws Exception 
	 */
	public void initPrintData(IBaseModel mainModel,IExtendForm mainForm,HttpServletRequest request) throws Exception;
	
	/**
	 * 返回json数据值
	 * @throws Exception 
	 */
	public JSONObject initPrintJsonData(IBaseModel mainModel,IExtendForm mainForm,HttpServletRequest request) throws Exception;

	/**
	 * 设置打印模板上下文
	 */
	public void setTemplateContext(IBaseModel mainModel,IBaseModel printMainModel,HttpServletRequest request) throws Exception;
	/**
	 * 模板引擎，根据书签，保存红章/电子印章
	 */
	public String saveSetRedByWps(HttpServletRequest request,IBaseModel mainModel,IExtendForm mainForm) throws Exception;
	
	/**
	 * 模板引擎，根据书签返回结果，保存红章/电子印章、打电子文件
	 */
	public String saveSetRedResultByWps(JSONObject json,HttpServletRequest request) throws Exception;
	
	/**
	 * 清除正文域痕迹
	 */
	public String saveWpsClearRevisions(HttpServletRequest request) throws Exception;

	/**
	 * wps中心
	 */
	public String saveSetRedByWpsCenter(HttpServletRequest request,IBaseModel mainModel,IExtendForm mainForm) throws Exception;

	/**
	 * WPS-center counterpart of saveSetRedResultByWps, with the same JSON-plus-request parameters
	 * and String result.
	 */
	public String saveSetRedResultByWpsCenter(JSONObject json, HttpServletRequest request) throws Exception;

	/**
	 * WPS-center counterpart of saveWpsClearRevisions; like it, it takes only the request.
	 */
	public String saveWpsCenterClearRevisions(HttpServletRequest request) throws Exception;
}
