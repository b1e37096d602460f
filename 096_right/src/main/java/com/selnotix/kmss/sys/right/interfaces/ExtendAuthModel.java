/*
 * Model-side counterpart of the attachment permissions. It keeps lists of the people allowed to
 * copy, download or print, plus Boolean "no" flags that read as FALSE when unset.
 * recalculateFields empties each list whose "no" flag is true, then runs the superclass
 * recalculation. getDocCreator falls back to the logged-in user when no creator is set.
 * getToFormPropertyMap adds one converter per list, on top of the inherited entries, to fill the
 * form's ID and name strings.
 */
package com.selnotix.kmss.sys.right.interfaces;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendAuthModel extends BaseAuthModel implements
		IExtendAuthModel {
	protected Boolean authChangeAtt = Boolean.valueOf(false);

	public Boolean getAuthChangeAtt() {
		return this.authChangeAtt;
	}

	public void setAuthChangeAtt(Boolean authChangeAtt) {
		this.authChangeAtt = authChangeAtt;
	}

	/**
	 * Starts as an empty list, so on a fresh model recalculateFields can clear it without a null
	 * check.
	 */
	protected List authAttCopys = new ArrayList();

	public List getAuthAttCopys() {
		return this.authAttCopys;
	}

	public void setAuthAttCopys(List authAttCopys) {
		this.authAttCopys = authAttCopys;
	}

	protected List authAttDownloads = new ArrayList();

	public List getAuthAttDownloads() {
		return this.authAttDownloads;
	}

	public void setAuthAttDownloads(List authAttDownloads) {
		this.authAttDownloads = authAttDownloads;
	}

	protected List authAttPrints = new ArrayList();

	public List getAuthAttPrints() {
		return this.authAttPrints;
	}

	public void setAuthAttPrints(List authAttPrints) {
		this.authAttPrints = authAttPrints;
	}

	protected Boolean authAttNocopy;

	/**
	 * Null means the flag was never set; it is reported as FALSE so callers always get a definite
	 * value.
	 */
	public Boolean getAuthAttNocopy() {
		if (authAttNocopy == null) {
			return Boolean.FALSE;
		}
		return authAttNocopy;
	}

	public void setAuthAttNocopy(Boolean authAttNocopy) {
		this.authAttNocopy = authAttNocopy;
	}

	protected Boolean authAttNodownload;

	public Boolean getAuthAttNodownload() {
		if (authAttNodownload == null) {
			return Boolean.FALSE;
		}
		return authAttNodownload;
	}

	public void setAuthAttNodownload(Boolean authAttNodownload) {
		this.authAttNodownload = authAttNodownload;
	}

	protected Boolean authAttNoprint;

	public Boolean getAuthAttNoprint() {
		if (this.authAttNoprint == null) {
			return Boolean.FALSE;
		}
		return this.authAttNoprint;
	}

	public void setAuthAttNoprint(Boolean authAttNoprint) {
		this.authAttNoprint = authAttNoprint;
	}

	@Override
	public void recalculateFields() {
		// With the getters above, the null test always passes, and a list is emptied only when its
		// flag is TRUE. For example, with authAttNocopy TRUE and two elements in authAttCopys, the
		// copy list ends up empty, while authAttPrints keeps its entries if authAttNoprint is
		// null.
		if ((getAuthAttNocopy() != null) && (getAuthAttNocopy().booleanValue())) {
			this.authAttCopys.clear();
		}
		if ((getAuthAttNoprint() != null) && (getAuthAttNoprint().booleanValue())) {
			this.authAttPrints.clear();
		}
		if ((getAuthAttNodownload() != null) && (getAuthAttNodownload().booleanValue())) {
			this.authAttDownloads.clear();
		}
		// The superclass recalculation runs after the lists are emptied, so it sees the cleared
		// lists.
		super.recalculateFields();
	}
	
	/**
	 * 如果文档创建者为空，默认为当前登录人
	 */
	@Override
	public SysOrgPerson getDocCreator() {
		// The fallback user is only returned, never stored in the field, so each call made while
		// no creator is set asks UserUtil again.
		SysOrgPerson creator = super.getDocCreator();
		//文档创建者为空，默认为当前登录人
		if(creator == null){
			creator = UserUtil.getUser();
		}
		return creator;
	}
	
	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries go in first, so same-named keys below replace them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			
			//多个打印
			toFormPropertyMap.put("authAttPrints", new ModelConvertor_ModelListToString(
					"authAttPrintIds:authAttPrintNames", "fdId:deptLevelNames"));
			//多个拷贝
			toFormPropertyMap.put("authAttCopys", new ModelConvertor_ModelListToString(
					"authAttCopyIds:authAttCopyNames", "fdId:deptLevelNames"));
			//多个下载
			toFormPropertyMap.put("authAttDownloads", new ModelConvertor_ModelListToString(
					"authAttDownloadIds:authAttDownloadNames", "fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}
}
