/*
 * Resolves the form file name for a template key, from a list of template models, from a
 * key-to-template map, or from a model whose matching templates come from the template service. A
 * template linked to a common template yields the common template's file name; otherwise its own
 * file name is used. Services are fetched from the Spring context on first use and cached in
 * static fields.
 */
package com.selnotix.kmss.sys.xform.interfaces;

import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表单工具类
 *
 */
public class XFormUtil {
	
	private static ISysFormTemplateService sysFormTemplateService;
	private static ISysFormCommonTemplateService sysFormCommonTemplateService;
	
	private XFormUtil(){
	}
	
	/**
	 * 获取表单模板文件名
	 * @param sysFormTemplateModels
	 * @param key
	 */
	public static String getFileName(List<?> sysFormTemplateModels,String key){
		// Every element must be a SysFormTemplate; the first whose key equals the given key wins,
		// and null means none matched. The key must not be null, since equals is called on it.
		for (Iterator<?> it = sysFormTemplateModels.iterator(); it.hasNext();) {
		    SysFormTemplate temp = (SysFormTemplate)it.next();
			if(key.equals(temp.getFdKey())){
				if(temp.getFdCommonTemplate()!=null){
					return temp.getFdCommonTemplate().getFdFormFileName();
				}
				return temp.getFdFormFileName();
			}
		}
		return null;
	}
	
	/**
	 * 获取表单模板文件名
	 * @param sysFormTemplateForms
	 * @param key
	 */
	public static String getFileName(Map<?,?> sysFormTemplateForms,String key){
		// Map values must be SysFormTemplate; a key with no entry returns null.
		SysFormTemplate temp = (SysFormTemplate) sysFormTemplateForms.get(key);
		if(temp!=null){
			if(temp.getFdCommonTemplate()!=null){
				return temp.getFdCommonTemplate().getFdFormFileName();
			}
			return temp.getFdFormFileName();
		}
		return null;
	}
	
	private static ISysFormTemplateService getSysFormTemplateService(){
		if (sysFormTemplateService == null) {
			sysFormTemplateService = (ISysFormTemplateService)SpringBeanUtil.getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}
	
	private static ISysFormCommonTemplateService getFormCommonTemplateService(){
		if(sysFormCommonTemplateService == null){
			sysFormCommonTemplateService = (ISysFormCommonTemplateService)SpringBeanUtil.getBean("sysFormCommonTemplateService");
		}
		return sysFormCommonTemplateService;
	}
	
	/**
	 * 获取表单模板文件名
	 * @param template
	 * @param key
	 * @throws Exception
	 */
	public static String getFileName(ISysFormTemplateModel template,String key) throws Exception{
		// Fetches the templates for this model and key, then applies the list lookup above to
		// them.
		List<?> templates = getSysFormTemplateService().getCoreModels(template, key);
		return getFileName(templates, key);
	}
}
