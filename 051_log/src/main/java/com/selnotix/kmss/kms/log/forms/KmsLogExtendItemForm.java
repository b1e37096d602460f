/*
 * Binds one item of an extension record to KmsLogExtendItem: an operation name and value, a
 * selection flag held as a string, and fdExtendId. The converter map resolves fdExtendId to
 * KmsLogExtend. This class does not override reset, so only the superclass reset runs, and these
 * fields are not cleared here.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogExtend;
import com.selnotix.kmss.kms.log.model.KmsLogExtendItem;

public class KmsLogExtendItemForm extends ExtendForm {
    /**
	 * 操作名称
	 */
	protected String fdOperateName;
	
	

    
    
    public String getFdOperateName() {
		return fdOperateName;
	}





	public void setFdOperateName(String fdOperateName) {
		this.fdOperateName = fdOperateName;
	}





	public String getFdOperateValue() {
		return fdOperateValue;
	}





	public void setFdOperateValue(String fdOperateValue) {
		this.fdOperateValue = fdOperateValue;
	}





	/**
	 * 操作值
	 */
	protected String fdOperateValue;

    public Class getModelClass() {
        return KmsLogExtendItem.class;
    }
    
    
    protected String fdExtendId;

	public String getFdExtendId() {
		return fdExtendId;
	}


	public void setFdExtendId(String fdExtendId) {
		this.fdExtendId = fdExtendId;
	}
	
	
	/**
	 * Held as a String, not a boolean, so it carries whatever text the request supplies, or null
	 * when it is absent.
	 */
	protected String isSelected;
	

	
	public String getIsSelected() {
		return isSelected;
	}


	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}


   
    private static FormToModelPropertyMap toModelPropertyMap;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap(){
        if(toModelPropertyMap==null){
        	 toModelPropertyMap = new FormToModelPropertyMap();
             toModelPropertyMap.putAll(super.getToModelPropertyMap());
             // fdExtendId is resolved through a FormConvertor_IDToModel to the fdExtend property
             // typed KmsLogExtend; the extension form passes the same name for its itemList.
             toModelPropertyMap.put("fdExtendId", new FormConvertor_IDToModel("fdExtend", KmsLogExtend.class));
        }
        return toModelPropertyMap;
    }
}
