/*
 * Models a fixed-asset inventory-check document based on KmAssetApplyBase. It holds the asset card
 * with its code and name, the status and text, the responsible person, the storage address and the
 * checking department, plus a list of KmAssetApplyInventoryDetail lines in fdDetail. Accessors are
 * plain field access. getToFormPropertyMap builds a static map once: it copies the parent's
 * entries, then flattens each linked object into id and name form properties and converts the
 * detail list into form objects.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyInventoryForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 固定资产盘点单
 */
public class KmAssetApplyInventory extends KmAssetApplyBase implements InterceptFieldEnabled {

	/**
	 * Pins the serialization version instead of letting Java derive it from the class shape.
	 */
	private static final long serialVersionUID = -3267063250759723580L;

	// 资产描述
	private String fdDescription;

	// 资产状态
	private String fdAssetStatus;

	// 固定资产信息内容
	private String fdText;

	// 固定资产
	private KmAssetCard fdAssetCard;

    //固定资产编号
    protected String fdCode;

	// 责任人
	protected SysOrgElement fdResponsiblePerson;

	// 存放地点
	protected KmAssetAddress fdAssetAddress;

	private String fdCardName;

	// 盘点部门
	protected SysOrgElement docDept;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdAssetStatus() {
		return fdAssetStatus;
	}

	public void setFdAssetStatus(String fdAssetStatus) {
		this.fdAssetStatus = fdAssetStatus;
	}

	public String getFdText() {
		return fdText;
	}

	public void setFdText(String fdText) {
		this.fdText = fdText;
	}

	public KmAssetCard getFdAssetCard() {
		return fdAssetCard;
	}

	public void setFdAssetCard(KmAssetCard fdAssetCard) {
		this.fdAssetCard = fdAssetCard;
	}

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    public SysOrgElement getFdResponsiblePerson() {
		return fdResponsiblePerson;
	}

	public void setFdResponsiblePerson(SysOrgElement fdResponsiblePerson) {
		this.fdResponsiblePerson = fdResponsiblePerson;
	}

	public KmAssetAddress getFdAssetAddress() {
		return fdAssetAddress;
	}

	public void setFdAssetAddress(KmAssetAddress fdAssetAddress) {
		this.fdAssetAddress = fdAssetAddress;
	}

	public String getFdCardName() {
		return fdCardName;
	}

	public void setFdCardName(String fdCardName) {
		this.fdCardName = fdCardName;
	}

	public SysOrgElement getDocDept() {
		return docDept;
	}

	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}

	/**
	 * Shared by all instances; null until the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Narrows the return type to the inventory form class.
	 */
	@Override
	public Class<KmAssetApplyInventoryForm> getFormClass() {
		return KmAssetApplyInventoryForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The card supplies its id and, from docSubject, fdAssetCardName; further down it also
			// supplies fdName and fdCode under the form names fdCardName and fdCode.
			toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
			toFormPropertyMap.put("fdAssetCard.docSubject", "fdAssetCardName");

            toFormPropertyMap.put("fdTask.fdId", "fdTaskId");
			toFormPropertyMap.put("fdTask.docSubject", "fdTaskName");


			toFormPropertyMap.put("fdAssetAddress.fdId", "fdAssetAddressId");
			toFormPropertyMap.put("fdAssetAddress.fdAddress",
					"fdAssetAddressName");
			toFormPropertyMap.put("fdResponsiblePerson.fdId",
					"fdResponsiblePersonId");
			toFormPropertyMap.put("fdResponsiblePerson.fdName",
					"fdResponsiblePersonName");
			toFormPropertyMap.put("docDept.fdId",
					"docDeptId");
			// The department name comes from deptLevelNames, whereas KmAssetApplyInventoryDetail
			// takes docDept.fdName for the same form property name.
			toFormPropertyMap.put("docDept.deptLevelNames",
					"docDeptName");
			toFormPropertyMap.put("fdAssetCard.fdName", "fdCardName");
            toFormPropertyMap.put("fdAssetCard.fdCode", "fdCode");
			// Each detail model in fdDetail is converted into the form list property
			// fdDetail_Form.
			toFormPropertyMap.put("fdDetail", new ModelConvertor_ModelListToFormList(
					"fdDetail_Form"));
		}
		return toFormPropertyMap;
	}

    /**
     * Holds the detail lines of this check; KmAssetApplyInventoryDetail carries an fdInventory
     * link of this type.
     */
    private List<KmAssetApplyInventoryDetail> fdDetail;

	public List<KmAssetApplyInventoryDetail> getFdDetail() {
		return fdDetail;
	}

    public void setFdDetail(List<KmAssetApplyInventoryDetail> fdDetail) {
		this.fdDetail = fdDetail;
	}

}
