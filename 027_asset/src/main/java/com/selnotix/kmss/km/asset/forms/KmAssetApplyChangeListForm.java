/*
 * Holds one row of an asset change request as strings bound from a web request: the asset card and
 * its descriptive data, the old and new responsible person, address and department, and the parent
 * change request. reset clears the card, parent, person, address and department fields, then runs
 * the parent form's reset. Code, category, standard, buy date and first value are left alone.
 * getModelClass names KmAssetApplyChangeList as the model. getToModelPropertyMap supplies
 * converters that pair the ID fields with model properties and their entity classes.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChange;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChangeList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Every field holds a String and is null until set, so dates and amounts such as fdBuyDate and
 * fdFirstValue stay as the text the request bound; this class does no parsing or checks.
 */
public class KmAssetApplyChangeListForm extends ExtendForm {
    
    protected String fdCode = null;
    public String getFdCode() {
        return fdCode;
    }
    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }
    /**
     * The category id and name stay plain text: neither is registered in getToModelPropertyMap,
     * unlike the change, address, department, person and card ids.
     */
    protected String fdAssetCategoryId = null;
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

    protected String fdStandard = null;
    public String getFdStandard() {
        return fdStandard;
    }

    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }

    protected String fdBuyDate = null;
    public String getFdBuyDate() {
        return fdBuyDate;
    }

    public void setFdBuyDate(String fdBuyDate) {
        this.fdBuyDate = fdBuyDate;
    }

    protected String fdFirstValue = null;
    public String getFdFirstValue() {
        return fdFirstValue;
    }

    public void setFdFirstValue(String fdFirstValue) {
        this.fdFirstValue = fdFirstValue;
    }

    /**
     * The old-side values come as id and name pairs. The three old ids get converters in
     * getToModelPropertyMap, while the name fields get no entry there.
     */
    protected String fdOldResponsiblePersonId = null;
    protected String fdOldResponsiblePersonName = null;
    protected String fdOldAddressId = null;
    protected String fdOldAddressName = null;
    protected String fdOldDeptId = null;
    protected String fdOldDeptName = null;
    /**
     * In getToModelPropertyMap this id is paired with the model property fdResponsiblePerson, not
     * a property with a New prefix.
     */
    protected String fdNewResponsiblePersonId =null;
    public String getFdNewResponsiblePersonId() {
		return fdNewResponsiblePersonId;
	}

	public void setFdNewResponsiblePersonId(String fdNewResponsiblePersonId) {
		this.fdNewResponsiblePersonId = fdNewResponsiblePersonId;
	}
	public String getFdNewResponsiblePersonName() {
		return fdNewResponsiblePersonName;
	}

	public void setFdNewResponsiblePersonName(String fdNewResponsiblePersonName) {
		this.fdNewResponsiblePersonName = fdNewResponsiblePersonName;
	}
	/**
	 * Declared below its accessors, which has no effect in Java; reset clears it together with the
	 * matching id.
	 */
	protected String fdNewResponsiblePersonName =null;
    public String getFdOldResponsiblePersonId() {
        return fdOldResponsiblePersonId;
    }

    public void setFdOldResponsiblePersonId(String fdOldResponsiblePersonId) {
        this.fdOldResponsiblePersonId = fdOldResponsiblePersonId;
    }

    public String getFdOldResponsiblePersonName() {
        return fdOldResponsiblePersonName;
    }

    public void setFdOldResponsiblePersonName(String fdOldResponsiblePersonName) {
        this.fdOldResponsiblePersonName = fdOldResponsiblePersonName;
    }

    public String getFdOldAddressId() {
        return fdOldAddressId;
    }

    public void setFdOldAddressId(String fdOldAddressId) {
        this.fdOldAddressId = fdOldAddressId;
    }

    public String getFdOldAddressName() {
        return fdOldAddressName;
    }

    public void setFdOldAddressName(String fdOldAddressName) {
        this.fdOldAddressName = fdOldAddressName;
    }

    public String getFdOldDeptId() {
        return fdOldDeptId;
    }

    public void setFdOldDeptId(String fdOldDeptId) {
        this.fdOldDeptId = fdOldDeptId;
    }

    public String getFdOldDeptName() {
        return fdOldDeptName;
    }

    public void setFdOldDeptName(String fdOldDeptName) {
        this.fdOldDeptName = fdOldDeptName;
    }

    //变更信息
    protected String fdApplyChangeId = null;
    public String getFdApplyChangeId() {
        return fdApplyChangeId;
    }

    public void setFdApplyChangeId(String fdApplyChangeId) {
        this.fdApplyChangeId = fdApplyChangeId;
    }

    protected String fdApplyChangeName = null;
    public String getFdApplyChangeName() {
        return fdApplyChangeName;
    }

    public void setFdApplyChangeName(String fdApplyChangeName) {
        this.fdApplyChangeName = fdApplyChangeName;
    }
    
    /**
     * The new address and department ids map to KmAssetAddress and SysOrgElement, the same classes
     * as their old counterparts, so both sides of a change refer to entities of one type.
     */
    protected String fdNewAddressId = null;
    public String getFdNewAddressId() {
        return fdNewAddressId;
    }

    public void setFdNewAddressId(String fdNewAddressId) {
        this.fdNewAddressId = fdNewAddressId;
    }

    protected String fdNewAddressName = null;
    public String getFdNewAddressName() {
        return fdNewAddressName;
    }

    public void setFdNewAddressName(String fdNewAddressName) {
        this.fdNewAddressName = fdNewAddressName;
    }

    protected String fdNewDeptId = null;
    public String getFdNewDeptId() {
        return fdNewDeptId;
    }

    public void setFdNewDeptId(String fdNewDeptId) {
        this.fdNewDeptId = fdNewDeptId;
    }

    protected String fdNewDeptName = null;
    public String getFdNewDeptName() {
        return fdNewDeptName;
    }

    public void setFdNewDeptName(String fdNewDeptName) {
        this.fdNewDeptName = fdNewDeptName;
    }

    protected String fdAssetCardId = null;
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
     * Clears the change, card, address, department and person pairs, old and new. fdCode, the
     * category pair, fdStandard, fdBuyDate and fdFirstValue are not touched, so they keep any
     * value from an earlier binding of this instance.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdApplyChangeId = null;
        fdApplyChangeName = null;

        fdNewAddressId = null;
        fdNewAddressName = null;

        fdNewDeptId = null;
        fdNewDeptName = null;

        fdAssetCardId = null;
        fdAssetCardName = null;

        fdOldResponsiblePersonId = null;
        fdOldResponsiblePersonName = null;
        
        fdNewResponsiblePersonId = null;
        fdNewResponsiblePersonName = null;
        
        fdOldAddressId = null;
        fdOldAddressName = null;

        fdOldDeptId = null;
        fdOldDeptName = null;

        // Runs after the local fields are cleared; whatever the parent form holds is reset by its
        // own code.
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyChangeList.class;
    }

    /**
     * Static, so one map is shared by every instance of this form; it stays null until the first
     * call to getToModelPropertyMap builds it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built only on the first call and every later call returns the same map, so
        // the entries below take effect only through this block.
        if(toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent entries are copied first, so the put calls below replace any parent entry
            // that uses the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each entry keys a form field and names a model property with its class; for example,
            // fdApplyChangeId pairs with fdApplyChange of type KmAssetApplyChange.
            toModelPropertyMap.put("fdApplyChangeId", new FormConvertor_IDToModel("fdApplyChange",KmAssetApplyChange.class));
            toModelPropertyMap.put("fdOldAddressId",new FormConvertor_IDToModel("fdOldAddress",KmAssetAddress.class));
            // Departments and people both use SysOrgElement, on the old side and the new side
            // alike.
            toModelPropertyMap.put("fdOldDeptId",new FormConvertor_IDToModel("fdOldDept",SysOrgElement.class));
            toModelPropertyMap.put("fdOldResponsiblePersonId",new FormConvertor_IDToModel("fdOldResponsiblePerson",SysOrgElement.class));
            toModelPropertyMap.put("fdNewAddressId", new FormConvertor_IDToModel("fdNewAddress",KmAssetAddress.class));
            toModelPropertyMap.put("fdNewDeptId", new FormConvertor_IDToModel("fdNewDept",SysOrgElement.class));
            toModelPropertyMap.put("fdAssetCardId", new FormConvertor_IDToModel("fdAssetCard",KmAssetCard.class));
            toModelPropertyMap.put("fdNewResponsiblePersonId",new FormConvertor_IDToModel("fdResponsiblePerson",SysOrgElement.class) );
        }
        return toModelPropertyMap;
    }

}
