/*
 * Declares the login template service: finding the default template or a template by key, and
 * switching the default by id. It also initialises and lists templates by an Integer source code,
 * and uploads, replaces and validates template files.
 */
package com.selnotix.kmss.sys.profile.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.profile.forms.SysLoginTemplateForm;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplate;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;

public interface ISysLoginTemplateService extends IBaseService {

	// 获取默认模板
	public SysLoginTemplate getDefaultTemplate() throws Exception;

	// 初始化
	public List<SysLoginTemplate> initTemplatesBySource(Integer templateSource) throws Exception;

	/**
	 * Takes the id of the template to become the default, which getDefaultTemplate is declared to
	 * return.
	 */
	void updateDefault(String fdId) throws Exception;

	SysLoginTemplate findByKey(String fdKey) throws Exception;

	/**
	 * Uses the same Integer source code that initTemplatesBySource takes.
	 */
	public List<SysLoginTemplate> getTemplatesBySource(Integer fdSource) throws Exception;

	// 上传模板
	public void uploadTemplate(RequestContext requestParameter, SysLoginTemplateForm form) throws Exception;
	
	// 替换模板
	public void replaceTemplate(RequestContext requestParameter) throws Exception;
	
	// 校验模板文件
	public JSONObject checkTemplate(FormFile file) throws Exception;

}
