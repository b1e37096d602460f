package com.selnotix.kmss.sys.archives.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板的归档设置及文档归档，由档案模块实现
 */
public interface ISysArchivesFileTemplateService extends IBaseService {

	/**
	 * 模板（fdKey 区分同一模板的多组设置，可为null）的归档设置，没有时为null
	 */
	SysArchivesFileTemplate getFileTemplate(IBaseModel template, String fdKey) throws Exception;

	/**
	 * 按参数（打印页地址、文件名）把文档手工归档
	 */
	void addArchFileModel(HttpServletRequest request, IBaseModel mainModel, SysArchivesParamModel paramModel,
			SysArchivesFileTemplate fileTemplate) throws Exception;

	/**
	 * 按参数把文档自动归档，sign 为打印页地址的签名
	 */
	void addArchAutoFileModel(HttpServletRequest request, IBaseModel mainModel, SysArchivesParamModel paramModel,
			SysArchivesFileTemplate fileTemplate, String sign) throws Exception;
}
