/*
 * Carries the main document model, its raw template HTML, its class and form names and its
 * dictionary through JSP and CSS generation as one parameter object. Setters fill it in without
 * validation, so each getter returns whatever was set, or null.
 */
package com.selnotix.kmss.sys.print.service.parse;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

/**
 * 描述：用于jsp和css生成的辅助类，防止传参过多
 */
public class SysPrintGenerateContext { 
	
	private IBaseModel model; //主文档

	private String html; //模板的原始html
	
	private Map map; //打印区域最外层div与模板原始内容的map
	
	private String mainModelName; //主文档类名
	
	private String mainFormName; //主文档类名的form
	
	private SysDictModel dictModel; //主文档的字典模型
 
	public SysPrintGenerateContext() {
		super();
	}

	/**
	 * Sets only the model; the other fields stay null until their setters run.
	 */
	public SysPrintGenerateContext(IBaseModel model) {
		super();
		this.model = model;
	}

	public String getFormName() {
		// Takes the simple class name and lowercases its first letter, e.g. "com.x.DemoMainForm"
		// gives "demoMainForm"; a name without a dot is used whole. Throws if mainFormName is
		// null, empty or ends in a dot.
		String name = this.mainFormName.substring(this.mainFormName.lastIndexOf('.') + 1);
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}

	public SysDictModel getDictModel() {
		return dictModel;
	}

	public void setDictModel(SysDictModel dictModel) {
		this.dictModel = dictModel;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public String getMainModelName() {
		return mainModelName;
	}

	public void setMainModelName(String mainModelName) {
		this.mainModelName = mainModelName;
	}

	public String getMainFormName() {
		return mainFormName;
	}

	public void setMainFormName(String mainFormName) {
		this.mainFormName = mainFormName;
	}

	public IBaseModel getModel() {
		return model;
	}

	public void setModel(IBaseModel model) {
		this.model = model;
	}
}
