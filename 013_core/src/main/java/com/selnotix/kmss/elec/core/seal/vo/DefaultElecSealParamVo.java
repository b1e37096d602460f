/*
 * Carries the parties for a seal query: an enterprise person, an enterprise organization, an
 * external person and an external organization, on top of the common fields inherited from
 * DefaultCommon. Each setter stores its value as given with no checks, so any party may be null.
 * toString prints the inherited values next to the four parties.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.elec.core.DefaultCommon;
import com.selnotix.kmss.elec.core.organization.vo.IEnterOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterPersonOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalPersonOrganizationVO;

public class DefaultElecSealParamVo extends DefaultCommon implements IElecSealParamVO {
	/**
	 * The four party fields are independent of each other; this class does not require that
	 * exactly one, or any, of them be set.
	 */
	private IEnterPersonOrganizationVO enterPerson;
	private IEnterOrgOrganizationVO enterOrg;
	private IExternalPersonOrganizationVO externalPerson;
	private IExternalOrgOrganizationVO externalOrg;
	// -------------  IElecSealParamVO -------------

	@Override
	public IEnterPersonOrganizationVO getEnterPerson() {
		return enterPerson;
	}

	@Override
	public void setEnterPerson(IEnterPersonOrganizationVO enterPerson) {
		this.enterPerson = enterPerson;
	}

	@Override
	public IEnterOrgOrganizationVO getEnterOrg() {
		return enterOrg;
	}

	@Override
	public void setEnterOrg(IEnterOrgOrganizationVO enterOrg) {
		this.enterOrg = enterOrg;
	}

	@Override
	public IExternalPersonOrganizationVO getExternalPerson() {
		return externalPerson;
	}

	@Override
	public void setExternalPerson(IExternalPersonOrganizationVO externalPerson) {
		this.externalPerson = externalPerson;
	}

	@Override
	public IExternalOrgOrganizationVO getExternalOrg() {
		return externalOrg;
	}

	@Override
	public void setExternalOrg(IExternalOrgOrganizationVO externalOrg) {
		this.externalOrg = externalOrg;
	}

	// -------------  toString -------------
	@Override
	public String toString() {
		// Inherited values are read through their getters, so a subclass that overrides them shows
		// its own values here. Fields print in alphabetical order of their names, and a null
		// string prints in quotes, for example fdId='null'.
		return "DefaultElecSealParamVo{" +
				"attachmentForms=" + getAttachmentForms() +
				", enterOrg=" + enterOrg +
				", enterPerson=" + enterPerson +
				", externalOrg=" + externalOrg +
				", externalPerson=" + externalPerson +
				", fdAdditionalInfo=" + getFdAdditionalInfo() +
				", fdId='" + getFdId() + '\'' +
				", fdSn='" + getFdSn() + '\'' +
				", fdThirdNum='" + getFdThirdNum() + '\'' +
				", msgToken='" + getMsgToken() + '\'' +
				", sendTimestamp=" + getSendTimestamp() +
				'}';
	}
}
