/*
 * Carries one expert area row as request strings: a category id and a category name, each possibly
 * a semicolon-separated list, plus create time, model name, the owning expert info id and a key.
 * The id list and name list getters split those strings again on each call. reset clears the
 * string fields. The property map used for form-to-model conversion is built once and shared by
 * all instances.
 */
package com.selnotix.kmss.kms.expert.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.expert.model.KmsExpertArea;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsExpertAreaForm extends ExtendForm {
    
    
    protected String fdCategoryId=null;

    public String getFdCategoryId() {
        return fdCategoryId;
    }

    public void setFdCategoryId(String fdCategoryId) {
        this.fdCategoryId = fdCategoryId;
    }
    
    private String fdCategoryName;

    public String getFdCategoryName() {
        return fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }
    
    
    protected String docCreateTime=null;
    
    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String fdModelName = null;
    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }
    
    protected String fdKmsExpertInfoId = null;
    public String getFdKmsExpertInfoId() {
        return fdKmsExpertInfoId;
    }

    public void setFdKmsExpertInfoId(String fdKmsExpertInfoId) {
        this.fdKmsExpertInfoId = fdKmsExpertInfoId;
    }
    
    private List fdKmsExpertAreaIds= new ArrayList();
    
    /**
     * Derives the list from fdCategoryId on each call rather than returning the stored field.
     * Example: a;b gives [a, b], and a;b; gives the same because split drops trailing empty
     * strings, while ;a gives an empty string and then a. When StringUtil.isNotNull rejects the
     * id, the result is a new empty ArrayList. Otherwise it is a fixed-size Arrays.asList view, so
     * callers cannot add to it or remove from it.
     */
    public List getFdKmsExpertAreaIds() {
        List fdKmsExpertAreaList =new ArrayList();
        String fdCategoryIds= this.fdCategoryId;
        if(StringUtil.isNotNull(fdCategoryIds)){
            String[] fdCategoryId =fdCategoryIds.split(";");
            fdKmsExpertAreaList = Arrays.asList(fdCategoryId);
        }
        return fdKmsExpertAreaList;
    }

    public void setFdKmsExpertAreaIds(List fdKmsExpertAreaIds) {
        this.fdKmsExpertAreaIds = fdKmsExpertAreaIds;
    }
    private List fdKmsExpertAreaNames= new ArrayList();
    
    protected String fdKey;
    
    /**
     * Splits fdCategoryName on semicolons the same way, so the n-th name lines up with the n-th id
     * only if both strings list their entries in the same order.
     */
    public List getFdKmsExpertAreaNames() {
        List fdKmsExpertAreaList =new ArrayList();
        String fdCategoryNames= this.fdCategoryName;
        if(StringUtil.isNotNull(fdCategoryNames)){
            String[] fdCategoryName =fdCategoryNames.split(";");
            fdKmsExpertAreaList = edu.emory.mathcs.backport.java.util.Arrays.asList(fdCategoryName);
        }
        return fdKmsExpertAreaList;
    }
    
    public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public void setFdKmsExpertAreaNames(List fdKmsExpertAreaNames) {
        this.fdKmsExpertAreaNames = fdKmsExpertAreaNames;
    }
	
    
    /**
     * Clears the six single-value fields before the base reset; the two list fields keep their
     * contents.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCategoryId=null;
        this.docCreateTime=null;
        this.fdCategoryName=null;        
        this.fdModelName=null;
        this.fdKmsExpertInfoId=null;
        this.fdKey=null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsExpertArea.class;
	}

	// 获取转换器的方法，用于属性赋值
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call from a copy of the base map, then reused by every instance
		// because the field is static.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap()); 
		}
		return toModelPropertyMap;
	}



}
