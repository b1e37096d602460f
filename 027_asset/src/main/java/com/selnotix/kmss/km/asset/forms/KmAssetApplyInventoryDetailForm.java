/*
 * Holds one detail row of an inventory application as request strings: the owning inventory, the
 * asset card with its code and name, the responsible person, storage address and department as
 * ID/name pairs, and a status, text and task reference. reset nulls every field before the parent
 * reset runs. getToModelPropertyMap tells the conversion layer which ID strings become model
 * references. KmAssetApplyInventoryForm keeps a list of these rows and converts it with a list
 * converter whose back-reference property is fdInventory, the same property fdInventoryId maps to
 * here, so each converted row points at its owning application.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventoryDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 申请单盘点信息 Form
 * 
 */
public class KmAssetApplyInventoryDetailForm extends ExtendForm
{
	/**
	 * Conversion map cached for the whole class. It is built on the first getToModelPropertyMap
	 * call and then returned to every instance, so it holds only per-class rules and never
	 * per-request values.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;



    /**
     * 所属盘点分录
     */
	private String fdInventoryId;
	/**
	 * Holds only the ID string. getToModelPropertyMap resolves it to the fdInventory reference,
	 * typed KmAssetApplyInventory.
	 */
	public String getFdInventoryId() {
		return fdInventoryId;
	}
    
	public void setFdInventoryId(String fdInventoryId) {
		this.fdInventoryId = fdInventoryId;
	}

    /**
     * 资产
     */
	private String fdAssetCardId;
	public String getFdAssetCardId() {
		return fdAssetCardId;
	}
    
	public void setFdAssetCardId(String fdAssetCardId) {
		this.fdAssetCardId = fdAssetCardId;
	}
    
    /**
     * 资产编号
     */
    private String fdAssetCardCode;
	/**
	 * Code and name have no converter entry; the card link itself is mapped from fdAssetCardId
	 * alone.
	 */
	public String getFdAssetCardCode() {
		return fdAssetCardCode;
	}
    
	public void setFdAssetCardCode(String fdAssetCardCode) {
		this.fdAssetCardCode = fdAssetCardCode;
	}
    
    /**
     * 名称
     */
    private String fdAssetCardName;
	public String getFdAssetCardName() {
		return fdAssetCardName;
	}
    
	public void setFdAssetCardName(String fdAssetCardName) {
		this.fdAssetCardName = fdAssetCardName;
	}
    
    /**
     * 责任人
     */
    protected String fdResponsiblePersonId = null;
    /**
     * The ID half is converted to a SysOrgElement under fdResponsiblePerson. The name half below
     * gets no map entry. The address and department pairs follow the same pattern.
     */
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
     * 存放地点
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
     * 使用单位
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
     * 状态
     */
    private String fdAssetStatus;
	/**
	 * Plain string with no converter entry. It is not resolved to any model object here.
	 */
	public String getFdAssetStatus() {
		return fdAssetStatus;
	}
    
	public void setFdAssetStatus(String fdAssetStatus) {
		this.fdAssetStatus = fdAssetStatus;
	}
    
    /**
     * 备注
     */
    private String fdText;
	public String getFdText() {
		return fdText;
	}
    
	public void setFdText(String fdText) {
		this.fdText = fdText;
	}
    
    /**
     * 来自盘点任务
     */
    private String fdTaskDetailRef;
	/**
	 * Unlike the other references, this has no ID converter, so it stays a raw string during
	 * conversion.
	 */
	public String getFdTaskDetailRef() {
		return fdTaskDetailRef;
	}
    
	public void setFdTaskDetailRef(String fdTaskDetailRef) {
		this.fdTaskDetailRef = fdTaskDetailRef;
	}
    
    /**
     * Nulls every field declared here, including the name half of each ID/name pair, so a reused
     * instance starts empty. The parent reset then clears the inherited state.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {        fdInventoryId = null;
        fdAssetCardId = null;
        fdAssetCardCode = null;
        fdAssetCardName = null;
        fdResponsiblePersonId = null;
        fdResponsiblePersonName = null;
        fdAssetAddressId = null;
        fdAssetAddressName = null;
        docDeptId = null;
        docDeptName = null;
        fdAssetStatus = null;
        fdText = null;
        fdTaskDetailRef = null;
        super.reset(mapping, request);
    }

	/**
	 * Built lazily. It copies the parent's mappings first so those stay in effect, then adds one
	 * ID converter per reference field. Each converter names the model property and the model
	 * class the ID is resolved against; for example, fdAssetCardId becomes fdAssetCard of type
	 * KmAssetCard.
	 */
	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){

            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            
            toModelPropertyMap.put("fdInventoryId",new FormConvertor_IDToModel("fdInventory",KmAssetApplyInventory.class));

            toModelPropertyMap.put("fdAssetCardId",new FormConvertor_IDToModel("fdAssetCard",KmAssetCard.class));

            // Person and department both resolve to SysOrgElement, while the address resolves to
            // KmAssetAddress.
            toModelPropertyMap.put("fdResponsiblePersonId", new FormConvertor_IDToModel("fdResponsiblePerson", SysOrgElement.class));
            toModelPropertyMap.put("fdAssetAddressId", new FormConvertor_IDToModel("fdAssetAddress", KmAssetAddress.class));
            toModelPropertyMap.put("docDeptId", new FormConvertor_IDToModel("docDept", SysOrgElement.class));
	
        }
		return toModelPropertyMap;
	}
    
     /**
      * Model type the conversion targets. It matches the element type the parent form's fdDetail
      * list is converted into.
      */
     public Class getModelClass() {
        return KmAssetApplyInventoryDetail.class;
    }

}
