/*
 * Records that a user read a YWork document, carrying tenant, title, date and source-share details
 * along with links to the YworkDoc and the reader. Its fields and property mapping are the same as
 * those of the comment record, minus the comment text, and it pairs with YworkDocReadForm.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.forms.YworkDocReadForm;

import java.util.Date;

public class YworkDocRead extends BaseModel {

	/**
	 * 标题
	 */
	protected String fdName;

	/**
	 * YWork文件ID
	 */
	protected String fdBusinessId;

	/**
	 * 租户ID
	 */
	protected String fdCompanyId;

	/**
	 * 租户名称
	 */
	protected String fdCompanyName;

	/**
	 * 文件标题
	 */
	protected String fdHead;

	/**
	 * 日期
	 */
	protected Date fdDate;

	/**
	 * 来源共享ID
	 */
	protected String fdSourceShareId;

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
	 * 阅读人
	 */
	protected SysOrgElement fdUser;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdBusinessId() {
		return fdBusinessId;
	}

	public void setFdBusinessId(String fdBusinessId) {
		this.fdBusinessId = fdBusinessId;
	}

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdHead() {
		return fdHead;
	}

	public void setFdHead(String fdHead) {
		this.fdHead = fdHead;
	}

	/**
	 * fdDate and docCreateTime are separate dates; this class neither sets nor compares either of
	 * them.
	 */
	public Date getFdDate() {
		return fdDate;
	}

	public void setFdDate(Date fdDate) {
		this.fdDate = fdDate;
	}

	public String getFdSourceShareId() {
		return fdSourceShareId;
	}

	public void setFdSourceShareId(String fdSourceShareId) {
		this.fdSourceShareId = fdSourceShareId;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * The linked document object; fdBusinessId is stored on its own and is not derived from it
	 * here.
	 */
	public YworkDoc getFdDoc() {
		return fdDoc;
	}

	public void setFdDoc(YworkDoc fdDoc) {
		this.fdDoc = fdDoc;
	}

	public SysOrgElement getFdUser() {
		return fdUser;
	}

	public void setFdUser(SysOrgElement fdUser) {
		this.fdUser = fdUser;
	}

	@Override
	public Class getFormClass() {
		return YworkDocReadForm.class;
	}

	/**
	 * One map for every YworkDocRead instance, created lazily by getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * On the first call, copies the base mappings and adds four entries; for example, the linked
	 * document's fdId lands in the form field fdDocId and the reader's fdName in fdUserName.
	 * Afterwards the cached map is returned.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDoc.fdId", "fdDocId");
			toFormPropertyMap.put("fdDoc.fdName", "fdDocName");
			toFormPropertyMap.put("fdUser.fdId", "fdUserId");
			toFormPropertyMap.put("fdUser.fdName", "fdUserName");
		}
		return toFormPropertyMap;
	}
}
