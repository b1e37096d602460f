/*
 * Holds the login template fields from a request: key, name, JSP locations, the customized and
 * default flags, source and thumbnail. It also holds an uploaded FormFile with its folder path and
 * file name. getModelClass ties the form to SysLoginTemplate. reset sets every field back to null
 * except the two Boolean flags, which become FALSE, and then calls the parent reset.
 */
package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplate;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录模板form类
 */
public class SysLoginTemplateForm extends ExtendForm {

	private String fdKey;

	private String fdName;

	private String fdJspUrl;

	/**
	 * A new instance starts with null here, but reset sets it to FALSE, so readers may see either
	 * value.
	 */
	private Boolean fdCustomed;

	private String fdCuxJsp;

	private String fdDesignJsp;

	/**
	 * Starts as FALSE and reset restores FALSE, so it is null only if a caller sets null.
	 */
	private Boolean fdDefault = Boolean.FALSE;

	private String fdSource;

	private String fdThumbnail;// 模板样式缩略图
	
	/**
	 * Protected, so subclasses can reach the upload directly; reset drops it along with the path
	 * and name.
	 */
	protected FormFile file = null;// 皮肤 文件
	
	private String filePath;// 皮肤包文件夹路径
	
	private String fileName;// 皮肤文件名
	
	/**
	 * @return the file
	 */
	public FormFile getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdThumbnail() {
		return fdThumbnail;
	}

	public void setFdThumbnail(String fdThumbnail) {
		this.fdThumbnail = fdThumbnail;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdJspUrl() {
		return fdJspUrl;
	}

	public void setFdJspUrl(String fdJspUrl) {
		this.fdJspUrl = fdJspUrl;
	}

	public Boolean getFdCustomed() {
		return fdCustomed;
	}

	public void setFdCustomed(Boolean fdCustomed) {
		this.fdCustomed = fdCustomed;
	}

	public String getFdCuxJsp() {
		return fdCuxJsp;
	}

	public void setFdCuxJsp(String fdCuxJsp) {
		this.fdCuxJsp = fdCuxJsp;
	}

	public String getFdDesignJsp() {
		return fdDesignJsp;
	}

	public void setFdDesignJsp(String fdDesignJsp) {
		this.fdDesignJsp = fdDesignJsp;
	}

	public Boolean getFdDefault() {
		return fdDefault;
	}

	public void setFdDefault(Boolean fdDefault) {
		this.fdDefault = fdDefault;
	}

	public String getFdSource() {
		return fdSource;
	}

	public void setFdSource(String fdSource) {
		this.fdSource = fdSource;
	}

	public String getFilePath(){
		return filePath;
	}
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Returns a raw Class that names SysLoginTemplate as the entity this form converts to.
	 */
	public Class getModelClass() {

		return SysLoginTemplate.class;
	}

	/**
	 * Covers all twelve fields, so no value from an earlier use of the form survives.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdKey = null;
		this.fdName = null;
		this.fdJspUrl = null;
		this.fdCustomed = Boolean.FALSE;
		this.fdCuxJsp = null;
		this.fdDesignJsp = null;
		this.fdDefault = Boolean.FALSE;
		this.fdSource = null;
		this.fdThumbnail = null;
		this.file = null;
		this.filePath = null;
		this.fileName = null;
		super.reset(mapping, request);
	}

	
}
