/*
 * Model of one distribution row under a registration: the target unit, the org elements involved,
 * who signed and when, the sign and status strings, and a reminder count. Its form mapping reaches
 * through fdReg and copies many of the parent registration's fields into flat fields of the row's
 * form, among them its opinions, link, attachment flag and the ids of its send or receive
 * document. A row form therefore carries the parent's data alongside the row's own.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegDetailListForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmImissiveRegDetailList extends BaseCreateInfoModel implements ISysNotifyModel {

	/**
	 * Boxed Integer with no initializer, so a new row reads null here rather than 0.
	 */
	private Integer fdRemindeCount;

	public Integer getFdRemindeCount() {
		return fdRemindeCount;
	}

	public void setFdRemindeCount(Integer fdRemindeCount) {
		this.fdRemindeCount = fdRemindeCount;
	}

	/**
	 * 会签状态
	 */
	protected String fdSignType;

	public String getFdSignType()
	{
		return fdSignType;
	}

	public void setFdSignType(String fdSignType)
	{
		this.fdSignType = fdSignType;
	}

	/**
	 * 登记 总文档
	 */
	protected KmImissiveReg fdReg;

	/**
	 * Link to the parent registration; the form mapping dereferences it for thirteen form fields.
	 */
	public KmImissiveReg getFdReg() {
		return fdReg;
	}

	public void setFdReg(KmImissiveReg fdReg) {
		this.fdReg = fdReg;
	}

	/**
	 * 收文公告的ID
	 */
	protected String fdReceiveId;

	public String getFdReceiveId() {
		return fdReceiveId;
	}

	public void setFdReceiveId(String fdReceiveId) {
		this.fdReceiveId = fdReceiveId;
	}


	/**
	 * 组织机构
	 */
	protected List<SysOrgElement> fdOrg = new ArrayList<SysOrgElement>();

	/**
	 * Starts as an empty list, not null, so callers can add to it right away.
	 */
	public List<SysOrgElement> getFdOrg() {
		return fdOrg;
	}

	public void setFdOrg(List<SysOrgElement> fdOrg) {
		this.fdOrg = fdOrg;
	}

	/**
	 * 签收人
	 */
	protected SysOrgElement fdSigner = null;
	/**
	 * 签收时间
	 */
	protected java.util.Date fdSignTime;
	/**
	 * 签收类型
	 */
	protected String fdType;
	/**
	 * 签收单位
	 */
	protected KmImissiveUnit fdUnit;

	/**
	 * 登记状态
	 */
	protected String fdStatus;

	public SysOrgElement getFdSigner() {
		return fdSigner;
	}

	public void setFdSigner(SysOrgElement fdSigner) {
		this.fdSigner = fdSigner;
	}

	public Date getFdSignTime() {
		return fdSignTime;
	}

	public void setFdSignTime(Date fdSignTime) {
		this.fdSignTime = fdSignTime;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public KmImissiveUnit getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(KmImissiveUnit fdUnit) {
		this.fdUnit = fdUnit;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	@Override
	public Class getFormClass() {
		return KmImissiveRegDetailListForm.class;
	}


	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	@SuppressWarnings("unchecked")
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Static and built lazily, so all rows share one mapping after the first call.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdReg.fdId", "fdRegId");
			toFormPropertyMap.put("fdReg.fdName", "fdRegName");
			toFormPropertyMap.put("fdReg.fdNo", "fdRegNo");
			// The parent's opinion, attachment flag, registration type and description keep their
			// own names in the form, while the other parent fields get an fdReg prefix, such as
			// fdRegName and fdRegNo.
			toFormPropertyMap.put("fdReg.fdReadReviewOpinion", "fdReadReviewOpinion");
			toFormPropertyMap.put("fdReg.fdReadSendOpinion", "fdReadSendOpinion");
			toFormPropertyMap.put("fdReg.fdAttAuthFlag", "fdAttAuthFlag");
			toFormPropertyMap.put("fdReg.docCreateTime", "fdRegDocCreateTime");
			toFormPropertyMap.put("fdReg.fdLink","fdRegLink");
			// Reaches two levels down, through fdReg into its send or its receive document, and
			// copies only the id.
			toFormPropertyMap.put("fdReg.fdSendMain.fdId", "fdRegSendId");
			toFormPropertyMap.put("fdReg.fdReceiveMain.fdId", "fdRegReceiveId");
			toFormPropertyMap.put("fdReg.fdDeliverType", "fdRegDeliverType");
			toFormPropertyMap.put("fdReg.fdRegType", "fdRegType");
			toFormPropertyMap.put("fdReg.fdDesc", "fdDesc");
			toFormPropertyMap.put("fdUnit.fdId", "fdUnitId");
			toFormPropertyMap.put("fdUnit.fdName", "fdUnitName");
			// The signer is an organization element, flattened here into an id and a name for the
			// form.
			toFormPropertyMap.put("fdSigner.fdId", "fdSignerId");
			toFormPropertyMap.put("fdSigner.fdName", "fdSignerName");
			// The org list becomes the two form strings fdOrgIds and fdOrgNames, built from each
			// element's fdId and fdName.
			toFormPropertyMap.put("fdOrg",
					new ModelConvertor_ModelListToString("fdOrgIds:fdOrgNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
