/*
 * Form bean for one detail row of a mobile home-page link entry, holding its values as strings
 * plus an uploaded file. reset clears the editable fields before request binding. A property map
 * shared by all instances tells the base form how to turn the strings into an
 * FsscMobileLinkDetail, resolving both id fields into FsscMobileLink objects.
 */
package com.selnotix.kmss.fssc.mobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileLink;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileLinkDetail;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 移动端首页图表配置详细信息 Form
 * 
 * @see com.selnotix.kmss.fssc.mobile.model.FsscMobileLinkDetail
 */
public class FsscMobileLinkDetailForm extends ExtendForm {

	/**
	 * Static, so every instance shares it; it stays null until the first getToModelPropertyMap
	 * call builds it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 别名
	 */
	private String fdName;

	/**
	 * 创建时间
	 */
	private String docCreateTime;

	/**
	 * 链接地址
	 */
	private String fdUrl;

	/**
	 * 打开URL
	 */
	private String fdTarget;

	/**
	 * Icon类型
	 */
	private String fdIcon;

	/**
	 * 图表
	 */
	private String fdPortalLinkId;
	/**
	 * Label that travels with fdPortalLinkId; the map adds a converter only for the id.
	 */
	private String fdPortalLinkName;

	/**
	 * 文档主表
	 */
	private String docMainId;
	/**
	 * Label that travels with docMainId; as with the portal link, only the id gets a converter.
	 */
	private String docMainName;

	/**
	 * 顺序号
	 */
	private String docIndex;
	
	/**
	 * 上传文件
	 */
	private FormFile file;
	
	private String fdImportType;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only these eight fields are nulled here; docMainId, docMainName, file and fdImportType
		// are left as they were by this method.
		this.fdName = null;
		this.docCreateTime = null;
		this.fdUrl = null;
		this.fdTarget = null;
		this.fdIcon = null;
		this.fdPortalLinkId = null;
		this.fdPortalLinkName = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class the base form converts these strings into.
	 */
	public Class<FsscMobileLinkDetail> getModelClass() {
		return FsscMobileLinkDetail.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once; the superclass entries are copied first, so each put below replaces any
		// entry with the same key.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is marked as not converted, so the form's string never overwrites the
			// model's creation time.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// Each id string becomes an FsscMobileLink reference: fdPortalLinkId goes to property
			// fdPortalLink and docMainId to docMain, so both point at link records, not at other
			// detail rows.
			toModelPropertyMap.put("fdPortalLinkId", new FormConvertor_IDToModel("fdPortalLink", FsscMobileLink.class));
			toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain", FsscMobileLink.class));
		}
		return toModelPropertyMap;
	}

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdUrl() {
		return this.fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdTarget() {
		return this.fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	public String getFdIcon() {
		return this.fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}

	public String getFdPortalLinkId() {
		return this.fdPortalLinkId;
	}

	public void setFdPortalLinkId(String fdPortalLinkId) {
		this.fdPortalLinkId = fdPortalLinkId;
	}

	public String getFdPortalLinkName() {
		return this.fdPortalLinkName;
	}

	public void setFdPortalLinkName(String fdPortalLinkName) {
		this.fdPortalLinkName = fdPortalLinkName;
	}

	public String getDocMainId() {
		return this.docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	public String getDocMainName() {
		return this.docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	public String getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	/**
	 * Bound from a multipart request; reset does not clear it.
	 */
	public FormFile getFile() {
		return this.file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}
}
