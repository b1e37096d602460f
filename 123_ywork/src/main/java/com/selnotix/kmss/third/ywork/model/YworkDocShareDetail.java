/*
 * Holds one share entry for a YWork document: a title, share time, business id, code URL and
 * creation time. It is linked to the YworkDoc, and through fdShare to the sharing organization
 * element. YworkDocShareDetailForm is the paired form class, and the static property map flattens
 * fdDoc and fdShare into id and name form fields.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.forms.YworkDocShareDetailForm;

import java.util.Date;

public class YworkDocShareDetail extends BaseModel {

	/**
	 * 标题
	 */
	protected String fdName;

	/**
	 * 分享时间
	 */
	protected Date fdShareTime;

	/**
	 * YWork文件ID
	 */
	protected String fdBusinessId;

	/**
	 * 二维码URL
	 */
	protected String fdCodeUrl;

	/**
	 * 外部项目创建时间
	 * 
	 */
	protected Date docCreateTime;

	/**
	 * 文档
	 */
	protected YworkDoc fdDoc;

	/**
	 * 分享人
	 */
	protected SysOrgElement fdShare;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Date getFdShareTime() {
		return fdShareTime;
	}

	public void setFdShareTime(Date fdShareTime) {
		this.fdShareTime = fdShareTime;
	}

	public String getFdBusinessId() {
		return fdBusinessId;
	}

	public void setFdBusinessId(String fdBusinessId) {
		this.fdBusinessId = fdBusinessId;
	}

	public String getFdCodeUrl() {
		return fdCodeUrl;
	}

	public void setFdCodeUrl(String fdCodeUrl) {
		this.fdCodeUrl = fdCodeUrl;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public YworkDoc getFdDoc() {
		return fdDoc;
	}

	public void setFdDoc(YworkDoc fdDoc) {
		this.fdDoc = fdDoc;
	}

	public SysOrgElement getFdShare() {
		return fdShare;
	}

	public void setFdShare(SysOrgElement fdShare) {
		this.fdShare = fdShare;
	}

	@Override
	public Class getFormClass() {
		return YworkDocShareDetailForm.class;
	}

	/**
	 * One map for all instances, filled on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Copies the base mappings, then adds fdDocId and fdDocName from the linked document and
	 * fdShareId and fdShareName from fdShare. The form's sharer fields are therefore named after
	 * fdShare, not fdUser as in the share record.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDoc.fdId", "fdDocId");
			toFormPropertyMap.put("fdDoc.fdName", "fdDocName");
			toFormPropertyMap.put("fdShare.fdId", "fdShareId");
			toFormPropertyMap.put("fdShare.fdName", "fdShareName");
		}
		return toFormPropertyMap;
	}
}
