/*
 * Binds one extension record to KmsLogExtend: a module name and key, the id of its
 * KmsLogExtendMain, and a list of item forms. The converter map resolves fdMainId to fdMain and
 * converts itemList with the name fdExtend. That is the same property name KmsLogExtendItemForm
 * maps its fdExtendId to. reset clears the strings and swaps in a new empty item list before the
 * superclass reset.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogExtend;
import com.selnotix.kmss.kms.log.model.KmsLogExtendMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmsLogExtendForm extends ExtendForm{

     /**
	 * 模块名称
	 */
	protected String fdModuleName=null;
	/**
	 * Starts as an AutoArrayList typed with KmsLogExtendItemForm.class, the same element class
	 * passed again whenever reset replaces the list.
	 */
	protected List<KmsLogExtendItemForm> itemList = new AutoArrayList(KmsLogExtendItemForm.class);
	
	
    
    public List<KmsLogExtendItemForm> getItemList() {
        return itemList;
    }

    
    /**
     * Only the reference is replaced; the given list is stored as it is.
     */
    public void setItemList(List<KmsLogExtendItemForm> itemList) {
        this.itemList = itemList;
    }

    /**
	 * 关键字
	 */
	protected String fdModuleKey=null;
	
	
	
	public String getFdModuleKey() {
		return fdModuleKey;
	}


	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}


	public String getFdModuleName() {
		return fdModuleName;
	}


	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

    

    
    protected String fdMainId = null;
    
    public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}
    
    public Class getModelClass() {
        return KmsLogExtend.class;
    }

    
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
       fdModuleName = null;
       fdMainId=null;
       fdModuleKey=null;
       // A new list object is assigned rather than the old one being cleared, so a list reference
       // obtained earlier from getItemList keeps its items.
       itemList=new AutoArrayList(KmsLogExtendItemForm.class);
       super.reset(mapping, request);
    }
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap(){
        if(toModelPropertyMap==null){
        	 toModelPropertyMap = new FormToModelPropertyMap();
             toModelPropertyMap.putAll(super.getToModelPropertyMap());
             // fdMainId is converted into the fdMain property, the owning KmsLogExtendMain.
             toModelPropertyMap.put("fdMainId", new FormConvertor_IDToModel("fdMain", KmsLogExtendMain.class));
             // The item forms in itemList go to FormConvertor_FormListToModelList with the names
             // itemList and fdExtend. fdExtend matches the model property that each item form
             // fills from fdExtendId.
             toModelPropertyMap.put("itemList", new FormConvertor_FormListToModelList("itemList", "fdExtend"));
        }
        return toModelPropertyMap;
    }
}
