/*
 * Persistent model for one synergy record: it links an organization user (fdUser) and a YworkDoc
 * (fdDoc) with text fields for title, content and full data, plus dates and source ids. When the
 * record is converted to YworkDocSynergyForm, the static property map flattens the two linked
 * objects into id and name form fields. fdStatus reads as "1" until another value is set.
 * fdErrorContent goes through the readLazyField and writeLazyField hooks, which pair with the
 * cglib InterceptFieldEnabled interface, so its value can be supplied by the interceptor rather
 * than the plain field.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.forms.YworkDocSynergyForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class YworkDocSynergy extends BaseModel implements InterceptFieldEnabled {

	// 协同人ID
	protected String fdName;

	// 业务id
	protected String fdBusinessId;

	// 公司id
	protected String fdCompanyId;

	// 公司name
	protected String fdCompanyName;

	// 协同内容
	protected String fdData;

	// 协同标题
	protected String fdHead;

	// 协同时间
	protected Date fdDate;

	// 协同文档来源分享id
	protected String fdSourceShareId;

	// 协同文档创建时间
	protected Date docCreateTime;

	// 协同全量数据-顺序
	protected String fdDataInfo;

	// 用户
	protected SysOrgElement fdUser;

	// 协同文档
	protected YworkDoc fdDoc;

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

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	public String getFdHead() {
		return fdHead;
	}

	public void setFdHead(String fdHead) {
		this.fdHead = fdHead;
	}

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

	public String getFdDataInfo() {
		return fdDataInfo;
	}

	public void setFdDataInfo(String fdDataInfo) {
		this.fdDataInfo = fdDataInfo;
	}

	public SysOrgElement getFdUser() {
		return fdUser;
	}

	public void setFdUser(SysOrgElement fdUser) {
		this.fdUser = fdUser;
	}

	public YworkDoc getFdDoc() {
		return fdDoc;
	}

	public void setFdDoc(YworkDoc fdDoc) {
		this.fdDoc = fdDoc;
	}

	@Override
	public Class getFormClass() {
		return YworkDocSynergyForm.class;
	}

	/**
	 * Shared by all instances and built on the first call to getToFormPropertyMap, not when the
	 * class loads.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base mappings are copied first, so the four nested entries below add to the
			// inherited ones rather than replacing them; for example, fdUser.fdId on the model is
			// written to fdUserId on the form.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdUser.fdId", "fdUserId");
			toFormPropertyMap.put("fdUser.fdName", "fdUserName");
			toFormPropertyMap.put("fdDoc.fdId", "fdDocId");
			toFormPropertyMap.put("fdDoc.fdName", "fdDocName");
		}
		return toFormPropertyMap;
	}

	private String fdStatus = null;
	public String getFdStatus() {
		// A new object has fdStatus null, so the first read stores "1" in the field and returns
		// it; the field then keeps "1" until setFdStatus changes it.
		if(StringUtil.isNull(fdStatus)) {
			fdStatus = "1";
		}
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	protected String fdErrorContent;

	public String getFdErrorContent() {
		// The string must match the field name, since the lazy hook is keyed by it; the field's
		// current value is passed along with it.
		return (String) readLazyField("fdErrorContent", fdErrorContent);
	}

	public void setFdErrorContent(String fdErrorContent) {
		// The hook receives both the old and the new value, and whatever it returns is what gets
		// stored in the field.
		this.fdErrorContent = (String) writeLazyField("fdErrorContent",
				this.fdErrorContent, fdErrorContent);
	}

}
