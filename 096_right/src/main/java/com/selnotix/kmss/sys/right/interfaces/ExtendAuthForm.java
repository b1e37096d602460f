/*
 * Adds attachment permissions to the document authorization form. It holds ID and name strings for
 * the people who may copy, download and print, a string "no" flag for each of those actions, and a
 * change flag. reset clears the ID and name strings, writes the string "false" to the three "no"
 * flags and FALSE to the change flag, then calls the superclass. The to-model map adds the three
 * ID fields on top of the inherited entries, each pointing at the matching model list of
 * SysOrgElement elements.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class ExtendAuthForm extends BaseAuthForm implements
		IExtendAuthForm {
	
	/**
	 * Starts as false when the object is built, and reset sets it back to FALSE.
	 */
	protected Boolean authChangeAtt = Boolean.valueOf(false);
	public Boolean getAuthChangeAtt() {
		return this.authChangeAtt;
	}
	public void setAuthChangeAtt(Boolean authChangeAtt) {
		this.authChangeAtt = authChangeAtt;
	}
	
	protected String authAttCopyIds = null;
	public String getAuthAttCopyIds() {
		return this.authAttCopyIds;
	}
	public void setAuthAttCopyIds(String authAttCopyIds) {
		this.authAttCopyIds = authAttCopyIds;
	}
	protected String authAttCopyNames = null;
	public String getAuthAttCopyNames() {
		return this.authAttCopyNames;
	}
	public void setAuthAttCopyNames(String authAttCopyNames) {
		this.authAttCopyNames = authAttCopyNames;
	}
	
	protected String authAttDownloadIds = null;
	public String getAuthAttDownloadIds() {
		return this.authAttDownloadIds;
	}
	public void setAuthAttDownloadIds(String authAttDownloadIds) {
		this.authAttDownloadIds = authAttDownloadIds;
	}
	protected String authAttDownloadNames = null;
	public String getAuthAttDownloadNames() {
		return this.authAttDownloadNames;
	}
	public void setAuthAttDownloadNames(String authAttDownloadNames) {
		this.authAttDownloadNames = authAttDownloadNames;
	}
	
	protected String authAttPrintIds = null;
	public String getAuthAttPrintIds() {
		return this.authAttPrintIds;
	}
	public void setAuthAttPrintIds(String authAttPrintIds) {
		this.authAttPrintIds = authAttPrintIds;
	}
	protected String authAttPrintNames = null;
	public String getAuthAttPrintNames() {
		return this.authAttPrintNames;
	}
	public void setAuthAttPrintNames(String authAttPrintNames) {
		this.authAttPrintNames = authAttPrintNames;
	}
	
	/**
	 * Held as a String, unlike the Boolean change flag. After reset it reads the text "false"
	 * rather than null.
	 */
	protected String authAttNocopy = null;
	@Override
	public String getAuthAttNocopy() {
		return authAttNocopy;
	}
	@Override
	public void setAuthAttNocopy(String authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}
	
	protected String authAttNodownload = null;
	@Override
	public String getAuthAttNodownload() {
		return authAttNodownload;
	}
	@Override
	public void setAuthAttNodownload(String authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}

	protected String authAttNoprint = null;
	@Override
	public String getAuthAttNoprint() {
		return authAttNoprint;
	}

	@Override
	public void setAuthAttNoprint(String authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only fields declared in this class are cleared here. A new field added above needs its
		// own line, or it survives reset.
		authAttCopyIds = null;
		authAttCopyNames = null;
		authAttDownloadIds = null;
		authAttDownloadNames = null;
		authAttPrintIds = null;
		authAttPrintNames = null;
		// The text "false" is written, not null, to match the String type of these flags.
		authAttNocopy = "false";
		authAttNodownload = "false";
		authAttNoprint = "false";
		authChangeAtt = Boolean.FALSE;
		// Called last, after this class's fields have been set.
		super.reset(mapping, request);
	}
	/**
	 * Private cache for this class's level of the map. BaseAuthForm's entries are copied into it
	 * on the first call.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once while the cache is null; later calls return the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// 多个打印、拷贝和下载设置
			toModelPropertyMap.put("authAttPrintIds",
					new FormConvertor_IDsToModelList("authAttPrints",
							SysOrgElement.class));
			// For example, "authAttCopyIds" goes to a converter that targets the model property
			// "authAttCopys" with SysOrgElement elements. The name fields and "no" flags get no
			// entry.
			toModelPropertyMap.put("authAttCopyIds",
					new FormConvertor_IDsToModelList("authAttCopys",
							SysOrgElement.class));
			toModelPropertyMap.put("authAttDownloadIds",
					new FormConvertor_IDsToModelList("authAttDownloads",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
