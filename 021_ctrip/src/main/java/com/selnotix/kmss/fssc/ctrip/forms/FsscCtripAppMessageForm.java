/*
 * Holds thirteen String fields bound from a request for an FsscCtripAppMessage record. reset nulls
 * each of them before the base reset runs. getToModelPropertyMap builds its map once into a static
 * field shared by all instances, starting from the inherited entries. It then registers
 * docCreateTime with addNoConvertProperty and maps fdSynOrgListIds to a list converter for
 * SysOrgElement. The other fields get no entry of their own.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripAppMessageForm extends ExtendForm {

	/**
	 * Created lazily by getToModelPropertyMap and shared by every instance of this form for the
	 * life of the loaded class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	//主体公司
	private String fdCompanyId;

	//主体公司名称
	private String fdCompanyName;

	//AppKey
	private String fdAppKey;

	//AppSecurity
	private String fdAppSecurity;

	//CorpId
	private String fdCorpId;

	//子账号名称
	private String fdSubAccountName;

	//错误信息正文
	private String fdEmText;

	//创建时间
	private String docCreateTime;

	//错误信息
	private String fdEm;

	//创建人
	private String docCreatorId;

	//创建人
	private String docCreatorName;

	//同步组织列表
	private String fdSynOrgListIds;

	//同步组织列表
	private String fdSynOrgListNames;

	/**
	 * Clears all thirteen fields, the app key and secret included, so nothing from an earlier use
	 * of the instance remains, and only then calls the base reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdCompanyId = null;
		fdCompanyName = null;
		fdAppKey = null;
		fdAppSecurity = null;
		fdCorpId = null;
		fdSubAccountName = null;
		fdEmText = null;
		docCreateTime = null;
		fdEm = null;
		docCreatorId = null;
		docCreatorName = null;
		fdSynOrgListIds = null;
		fdSynOrgListNames = null;
		super.reset(mapping, request);
	}

	public Class<FsscCtripAppMessage> getModelClass() {
		return FsscCtripAppMessage.class;
	}

	/**
	 * The map is created on the first call only; later calls return the same shared instance.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime goes through addNoConvertProperty rather than a FormConvertor_Common
			// date converter like the one the settlement form uses for its times.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The form key fdSynOrgListIds differs from the target name fdSynOrgList that is
			// passed to the converter along with SysOrgElement.class. fdSynOrgListNames gets no
			// entry of its own here.
			toModelPropertyMap.put("fdSynOrgListIds",
					new FormConvertor_IDsToModelList("fdSynOrgList", SysOrgElement.class));
		}
		return toModelPropertyMap;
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

	public String getFdAppKey() {
		return fdAppKey;
	}

	public void setFdAppKey(String fdAppKey) {
		this.fdAppKey = fdAppKey;
	}

	public String getFdAppSecurity() {
		return fdAppSecurity;
	}

	public void setFdAppSecurity(String fdAppSecurity) {
		this.fdAppSecurity = fdAppSecurity;
	}

	public String getFdCorpId() {
		return fdCorpId;
	}

	public void setFdCorpId(String fdCorpId) {
		this.fdCorpId = fdCorpId;
	}

	public String getFdSubAccountName() {
		return fdSubAccountName;
	}

	public void setFdSubAccountName(String fdSubAccountName) {
		this.fdSubAccountName = fdSubAccountName;
	}

	public String getFdEmText() {
		return fdEmText;
	}

	public void setFdEmText(String fdEmText) {
		this.fdEmText = fdEmText;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdEm() {
		return fdEm;
	}

	public void setFdEm(String fdEm) {
		this.fdEm = fdEm;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Returns the ID text exactly as bound; any turning of it into organisation elements is left
	 * to the converter registered in getToModelPropertyMap.
	 */
	public String getFdSynOrgListIds() {
		return fdSynOrgListIds;
	}

	public void setFdSynOrgListIds(String fdSynOrgListIds) {
		this.fdSynOrgListIds = fdSynOrgListIds;
	}

	public String getFdSynOrgListNames() {
		return fdSynOrgListNames;
	}

	public void setFdSynOrgListNames(String fdSynOrgListNames) {
		this.fdSynOrgListNames = fdSynOrgListNames;
	}

}
