/*
 * Carries an asset inventory application between request and model. It has header fields such as
 * the asset card, responsible person, storage address and department as ID/name pairs, descriptive
 * strings, and a list of KmAssetApplyInventoryDetailForm rows. It extends KmAssetApplyBaseForm,
 * and both reset and the conversion map handle the fields declared here before relying on the
 * base. getToModelPropertyMap adds ID converters for the header references and a list converter
 * that turns fdDetail_Form into the model's fdDetail collection, linking each row back through
 * fdInventory.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 资产盘点申请单 Form
 * 
 */
public class KmAssetApplyInventoryForm extends KmAssetApplyBaseForm {
	private static final long serialVersionUID = -1708448851137676283L;

	/**
	 * 说明
	 */
	private String fdDescription;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * 目标状态
	 */
	private String fdAssetStatus;

	/**
	 * Header-level status, separate from each detail row's own fdAssetStatus. Neither one has a
	 * converter entry.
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
	 * 资产卡片
	 */
	private String fdAssetCardId;
	public String getFdAssetCardId() {
		return fdAssetCardId;
	}
    
	public void setFdAssetCardId(String fdAssetCardId) {
		this.fdAssetCardId = fdAssetCardId;
	}
    
    /**
     * 所属名称
     */
    private String fdAssetCardName;
	public String getFdAssetCardName() {
		return fdAssetCardName;
	}
    
	public void setFdAssetCardName(String fdAssetCardName) {
		this.fdAssetCardName = fdAssetCardName;
	}
	
	/**
	 * 分类编号
	 */
	protected String fdCode;
    /**
     * No converter entry, so it is carried as a plain string.
     */
    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }
    
    /**
     * 责任人
     */
    protected String fdResponsiblePersonId = null;
    /**
     * Converted to a SysOrgElement under fdResponsiblePerson. The matching name field below has no
     * map entry.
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
     * 盘点范围
     */
    private String fdCardName;
    /**
     * Stands alone without an ID partner and has no converter entry, unlike fdAssetCardName, which
     * pairs with fdAssetCardId.
     */
    public String getFdCardName() {
        return fdCardName;
    }

    public void setFdCardName(String fdCardName) {
        this.fdCardName = fdCardName;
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
	 * Clears the header fields and replaces the detail list with a new one typed to
	 * KmAssetApplyInventoryDetailForm, so rows from an earlier use of the form are dropped. The
	 * base reset runs last, after the fields declared here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdDescription = null;
		fdAssetStatus = null;
		fdText = null;
		fdAssetCardId = null;
		fdAssetCardName = null;
		fdCode = null;
		docDeptId = null;
		docDeptName = null;
		fdCardName = null;
		fdAssetAddressId = null;
		fdAssetAddressName = null;
		fdResponsiblePersonId = null;
		fdResponsiblePersonName = null;

		fdDetail_Form = new AutoArrayList(KmAssetApplyInventoryDetailForm.class);
		
		super.reset(mapping, request);
	}

	/**
	 * Narrowed to Class<KmAssetApplyInventory>, the same type each detail row's fdInventoryId is
	 * resolved to.
	 */
	@Override
	public Class<KmAssetApplyInventory> getModelClass() {
		return KmAssetApplyInventory.class;
	}

	/**
	 * Declared in this class, so it is a separate cache from the parent's. The parent's entries
	 * reach it only through the putAll copy in getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Built once, on the first call. The parent's mappings are copied first, then the ID
	 * converters for card, department, person and address, then the detail-list converter. Later
	 * calls return the same object.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdAssetCardId", new FormConvertor_IDToModel("fdAssetCard", KmAssetCard.class));

			toModelPropertyMap.put("docDeptId", new FormConvertor_IDToModel("docDept", SysOrgElement.class));
			toModelPropertyMap.put("fdResponsiblePersonId", new FormConvertor_IDToModel("fdResponsiblePerson", SysOrgElement.class));
			toModelPropertyMap.put("fdAssetAddressId", new FormConvertor_IDToModel("fdAssetAddress", KmAssetAddress.class));

			// Converts the detail form list into the model's fdDetail collection. The second
			// argument, fdInventory, is the property KmAssetApplyInventoryDetailForm maps its
			// fdInventoryId to, which ties each row to this application.
			toModelPropertyMap.put("fdDetail_Form", new FormConvertor_FormListToModelList("fdDetail", "fdInventory"));
		}
		return toModelPropertyMap;
	}

	/**
	 * Starts as an empty list typed to the detail form class. reset and setFdDetail_Form both
	 * replace the object, so a caller holding the old reference will not see rows added to the new
	 * one.
	 */
	private AutoArrayList fdDetail_Form = new AutoArrayList(KmAssetApplyInventoryDetailForm.class);
	public AutoArrayList getFdDetail_Form() {
		return fdDetail_Form;
	}

	public void setFdDetail_Form(AutoArrayList fdDetail_Form) {
		this.fdDetail_Form = fdDetail_Form;
	}

}
