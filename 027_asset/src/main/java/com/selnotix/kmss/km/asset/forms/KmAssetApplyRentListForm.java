/*
 * Holds one asset row of a rent application: code, category, specification, purchase date, initial
 * value, custodian, address and department details, and references to the owning application and
 * the asset card. Only the owning application and asset card IDs get converters, to fdApplyRent
 * and fdAssetCard; the other IDs have none here. KmAssetApplyRentForm lists these rows and
 * converts them with a list converter whose back-reference property is fdApplyRent, the same
 * target used for fdApplyRentId.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRentList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 借用申请单资产信息 Form
 * 
 */
public class KmAssetApplyRentListForm extends ExtendForm
{
	/**
	 * Class-wide cache, built on the first getToModelPropertyMap call and shared by all rows
	 * afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * 编号
     */
    protected String fdCode = null;
    
    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }
    
   /**
     * 资产分类
     */
    protected String fdAssetCategoryId = null;
    
    /**
     * No converter is registered for this ID, nor for the person, address and department IDs
     * below; only fdApplyRentId and fdAssetCardId are mapped.
     */
    public String getFdAssetCategoryId() {
        return fdAssetCategoryId;
    }

    public void setFdAssetCategoryId(String fdAssetCategoryId) {
        this.fdAssetCategoryId = fdAssetCategoryId;
    }
    protected String fdAssetCategoryName = null;
    public String getFdAssetCategoryName() {
        return fdAssetCategoryName;
    }

    public void setFdAssetCategoryName(String fdAssetCategoryName) {
        this.fdAssetCategoryName = fdAssetCategoryName;
    }
    
    /**
     * 规格型号
     */
    protected String fdStandard = null;
    public String getFdStandard() {
        return fdStandard;
    }

    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }
    
    /**
     * 购入日期
     */
    protected String fdBuyDate = null;
    /**
     * Purchase date is kept as text. This form does not parse or check it.
     */
    public String getFdBuyDate() {
        return fdBuyDate;
    }

    public void setFdBuyDate(String fdBuyDate) {
        this.fdBuyDate = fdBuyDate;
    }
    
    /**
     * 保管人
     */
    protected String fdResponsiblePersonId = null;
    public String getFdResponsiblePersonId() {
        return fdResponsiblePersonId;
    }

    public void setFdResponsiblePersonId(String fdResponsiblePersonId) {
        this.fdResponsiblePersonId = fdResponsiblePersonId;
    }
    protected String fdResponsiblePersonName = null;
    public String getFdResponsiblePersonName() {
        return fdResponsiblePersonName;
    }

    public void setFdResponsiblePersonName(String fdResponsiblePersonName) {
        this.fdResponsiblePersonName = fdResponsiblePersonName;
    }
    
    /**
     * 保管地点
     */
    protected String fdAssetAddressId = null;
    public String getFdAssetAddressId() {
        return fdAssetAddressId;
    }

    public void setFdAssetAddressId(String fdAssetAddressId) {
        this.fdAssetAddressId = fdAssetAddressId;
    }
    protected String fdAssetAddressName = null;
    public String getFdAssetAddressName() {
        return fdAssetAddressName;
    }

    public void setFdAssetAddressName(String fdAssetAddressName) {
        this.fdAssetAddressName = fdAssetAddressName;
    }
    
    /**
     * 初始价值
     */
    protected String fdFirstValue = null;
    /**
     * Initial value is kept as a string. No numeric conversion happens in this form.
     */
    public String getFdFirstValue() {
        return fdFirstValue;
    }

    public void setFdFirstValue(String fdFirstValue) {
        this.fdFirstValue = fdFirstValue;
    }
    

    /**
     * 保管部门
     */
    protected String docDeptId = null;
    public String getDocDeptId() {
        return docDeptId;
    }

    public void setDocDeptId(String docDeptId) {
        this.docDeptId = docDeptId;
    }
    protected String docDeptName = null;
    public String getDocDeptName() {
        return docDeptName;
    }

    public void setDocDeptName(String docDeptName) {
        this.docDeptName = docDeptName;
    }
    /**
     * 所属资产租赁申请单
     */
    protected String fdApplyRentId = null;
    
    /**
     * ID of the owning rent application, resolved to fdApplyRent of type KmAssetApplyRent. The
     * list converter in KmAssetApplyRentForm uses the same property name to link rows to their
     * application.
     */
    public String getFdApplyRentId() {
        return fdApplyRentId;
    }

    public void setFdApplyRentId(String fdApplyRentId) {
        this.fdApplyRentId = fdApplyRentId;
    }
    
    /**
     * Name half of the application pair, with no converter entry.
     */
    protected String fdApplyRentName = null;
    
    public String getFdApplyRentName() {
        return fdApplyRentName;
    }

    public void setFdApplyRentName(String fdApplyRentName) {
        this.fdApplyRentName = fdApplyRentName;
    }
    
    /**
     * 所属资产卡
     */
    protected String fdAssetCardId = null;
    
    /**
     * Resolved to fdAssetCard of type KmAssetCard by getToModelPropertyMap.
     */
    public String getFdAssetCardId() {
        return fdAssetCardId;
    }

    public void setFdAssetCardId(String fdAssetCardId) {
        this.fdAssetCardId = fdAssetCardId;
    }
    
    protected String fdAssetCardName = null;
    
    public String getFdAssetCardName() {
        return fdAssetCardName;
    }

    public void setFdAssetCardName(String fdAssetCardName) {
        this.fdAssetCardName = fdAssetCardName;
    }
    
    /**
     * Clears the application and asset card ID/name pairs, then runs the parent reset.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {        fdApplyRentId = null;
        fdApplyRentName = null;
        fdAssetCardId = null;
        fdAssetCardName = null;
        super.reset(mapping, request);
    }

	/**
	 * Copies the parent's mappings and then adds the two ID converters, for the owning application
	 * and the asset card. The result is cached in the static field and returned on every later
	 * call.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){

            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            
            toModelPropertyMap.put("fdApplyRentId", new FormConvertor_IDToModel("fdApplyRent", KmAssetApplyRent.class));
            toModelPropertyMap.put("fdAssetCardId", new FormConvertor_IDToModel("fdAssetCard", KmAssetCard.class));
        }
		return toModelPropertyMap;
	}

     /**
      * Model type each row converts to, matching the element type of the rent form's
      * fdApplyRentList.
      */
     public Class getModelClass() {
        return KmAssetApplyRentList.class;
    }

}
