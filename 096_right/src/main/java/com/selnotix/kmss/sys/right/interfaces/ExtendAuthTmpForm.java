/*
 * Adds attachment permissions at two levels to the template authorization form. Template fields
 * are prefixed authTmpAtt and document fields authAtt; each level has copy, download and print ID
 * and name strings and a string "no" flag per action. One change flag covers both levels. The
 * document-level set is declared here because the superclass BaseAuthTmpForm has none of these
 * fields. reset clears both sets, writes "false" to all six "no" flags and FALSE to the change
 * flag, then lets BaseAuthTmpForm reset the reader, editor and area fields. getToModelPropertyMap
 * puts six ID-list converters on top of the map BaseAuthTmpForm builds.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class ExtendAuthTmpForm extends BaseAuthTmpForm implements
		IExtendAuthTmpForm {
	protected String authTmpAttCopyIds = null;
	public String getAuthTmpAttCopyIds() {
		return this.authTmpAttCopyIds;
	}
	public void setAuthTmpAttCopyIds(String authTmpAttCopyIds) {
		this.authTmpAttCopyIds = authTmpAttCopyIds;
	}
	protected String authTmpAttCopyNames = null;
	public String getAuthTmpAttCopyNames() {
		return this.authTmpAttCopyNames;
	}
	public void setAuthTmpAttCopyNames(String authTmpAttCopyNames) {
		this.authTmpAttCopyNames = authTmpAttCopyNames;
	}
	
	protected String authTmpAttDownloadIds = null;
	public String getAuthTmpAttDownloadIds() {
		return this.authTmpAttDownloadIds;
	}
	public void setAuthTmpAttDownloadIds(String authTmpAttDownloadIds) {
		this.authTmpAttDownloadIds = authTmpAttDownloadIds;
	}
	protected String authTmpAttDownloadNames = null;
	public String getAuthTmpAttDownloadNames() {
		return this.authTmpAttDownloadNames;
	}
	public void setAuthTmpAttDownloadNames(String authTmpAttDownloadNames) {
		this.authTmpAttDownloadNames = authTmpAttDownloadNames;
	}
	
	protected String authTmpAttPrintIds = null;
	public String getAuthTmpAttPrintIds() {
		return this.authTmpAttPrintIds;
	}
	public void setAuthTmpAttPrintIds(String authTmpAttPrintIds) {
		this.authTmpAttPrintIds = authTmpAttPrintIds;
	}
	protected String authTmpAttPrintNames = null;
	public String getAuthTmpAttPrintNames() {
		return this.authTmpAttPrintNames;
	}
	public void setAuthTmpAttPrintNames(String authTmpAttPrintNames) {
		this.authTmpAttPrintNames = authTmpAttPrintNames;
	}
	
	/**
	 * A string flag; reset sets it to "false", and the to-model map has no entry for it.
	 */
	protected String authTmpAttNocopy = null;
	public String getAuthTmpAttNocopy() {
		return authTmpAttNocopy;
	}
	public void setAuthTmpAttNocopy(String authTmpAttNocopy) {
		this.authTmpAttNocopy = authTmpAttNocopy;
	}
	
	protected String authTmpAttNodownload = null;
	public String getAuthTmpAttNodownload() {
		return authTmpAttNodownload;
	}
	public void setAuthTmpAttNodownload(String authTmpAttNodownload) {
		this.authTmpAttNodownload = authTmpAttNodownload;
	}

	protected String authTmpAttNoprint = null;
	public String getAuthTmpAttNoprint() {
		return authTmpAttNoprint;
	}
	public void setAuthTmpAttNoprint(String authTmpAttNoprint) {
		this.authTmpAttNoprint = authTmpAttNoprint;
	}
	
	//多个权限下打印、下载、拷贝等权限信息设置
	protected Boolean authChangeAtt = Boolean.valueOf(false);
	public Boolean getAuthChangeAtt() {
		return this.authChangeAtt;
	}
	public void setAuthChangeAtt(Boolean authChangeAtt) {
		this.authChangeAtt = authChangeAtt;
	}
	
	/**
	 * Document-level copy IDs, kept apart from the template-level authTmpAttCopyIds above; each of
	 * the two has its own map entry and target model list.
	 */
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
		
		// The template set is cleared first, then the document set. Every field here belongs to
		// this class, so a field added above also needs a line in this method.
		authTmpAttCopyIds = null;
		authTmpAttCopyNames = null;
		authTmpAttDownloadIds = null;
		authTmpAttDownloadNames = null;
		authTmpAttPrintIds = null;
		authTmpAttPrintNames = null;
		// Written as the text "false" rather than null, the same rule as the document-level flags
		// below.
		authTmpAttNocopy = "false";
		authTmpAttNodownload = "false";
		authTmpAttNoprint = "false";
		
		authAttCopyIds = null;
		authAttCopyNames = null;
		authAttDownloadIds = null;
		authAttDownloadNames = null;
		authAttPrintIds = null;
		authAttPrintNames = null;
		authAttNocopy = "false";
		authAttNodownload = "false";
		authAttNoprint = "false";
		
		// Set to FALSE, not null, so a read after reset gets a definite value.
		authChangeAtt = Boolean.FALSE;
		
		// BaseAuthTmpForm then clears its reader, editor, change, role and area fields and calls
		// its own superclass.
		super.reset(mapping, request);
	}
	/**
	 * This cache is separate from BaseAuthTmpForm's private one, which the super call below fills
	 * and keeps.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited map already holds the four reader and editor entries and the area
			// entry, plus whatever ExtendForm supplies. Because they go in first, any same-named
			// key put below wins.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			
			//多个打印
			toModelPropertyMap.put("authTmpAttPrintIds",
					new FormConvertor_IDsToModelList("authTmpAttPrints",
							SysOrgElement.class));
			//多个拷贝
			toModelPropertyMap.put("authTmpAttCopyIds",
					new FormConvertor_IDsToModelList("authTmpAttCopys",
							SysOrgElement.class));
			//多个下载
			toModelPropertyMap.put("authTmpAttDownloadIds",
					new FormConvertor_IDsToModelList("authTmpAttDownloads",
							SysOrgElement.class));
			
			//多个打印
			toModelPropertyMap.put("authAttPrintIds",
							new FormConvertor_IDsToModelList("authAttPrints",
									SysOrgElement.class));
			//多个拷贝
			toModelPropertyMap.put("authAttCopyIds",
							new FormConvertor_IDsToModelList("authAttCopys",
									SysOrgElement.class));
			//多个下载
			toModelPropertyMap.put("authAttDownloadIds",
							new FormConvertor_IDsToModelList("authAttDownloads",
									SysOrgElement.class));
			
		}
		return toModelPropertyMap;
	}
}
