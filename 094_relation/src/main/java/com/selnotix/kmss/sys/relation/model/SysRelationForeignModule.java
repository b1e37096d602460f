/*
 * Persistent model of a foreign module that relation search can target. It holds a module key and
 * name, an order number, a search engine bean name, a search parameter string, and an owned list
 * of SysRelationForeignParam. SearchCondition carries one of these to
 * ISearchExternalData.getDataList alongside the chosen conditions. Each parameter points back
 * through sysRelationForeignModule, and the form map converts the list into
 * sysRelationParamFormList.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationForeignModuleForm;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysRelationForeignModule extends BaseModel implements InterceptFieldEnabled {
    private static final long serialVersionUID = 3353713291593850965L;
    protected String fdModuleKey;
    protected String fdModuleName;
    protected Integer fdOrder;
    protected String fdSearchEngineBean;
    protected String fdSearchParameter;
    
    public String getFdModuleKey() {
		return fdModuleKey;
	}
	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}
	public String getFdSearchParameter() {
		// Accessed through BaseModel's lazy-field helpers with the literal name
		// "fdSearchParameter"; keep the getter and setter on these helpers and keep the name equal
		// to the field.
		return (String) readLazyField("fdSearchParameter", this.fdSearchParameter);
	}
	public void setFdSearchParameter(String fdSearchParameter) {
		this.fdSearchParameter = (String) writeLazyField("fdSearchParameter", this.fdSearchParameter, fdSearchParameter);
	}
	public String getFdModuleName() {
        return fdModuleName;
    }
    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }
    public String getFdSearchEngineBean() {
        return fdSearchEngineBean;
    }
    public Integer getFdOrder() {
        return fdOrder;
    }
    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }
    public void setFdSearchEngineBean(String fdSearchEngineBean) {
        this.fdSearchEngineBean = fdSearchEngineBean;
    }
    
    
    /**
     * Starts empty; setFdRelationParams replaces the whole list and accepts null.
     */
    private List<SysRelationForeignParam> fdRelationParams = new ArrayList<SysRelationForeignParam>();
    public List<SysRelationForeignParam> getFdRelationParams() {
        return fdRelationParams;
    }
    public void setFdRelationParams(List<SysRelationForeignParam> fdRelationParams) {
        this.fdRelationParams = fdRelationParams;
    }
    
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // A new map is built on every call, and it does not start from BaseModel's map, so it
        // holds only the fdRelationParams converter. By contrast, SysRelationEntry extends the
        // base map and caches it.
        ModelToFormPropertyMap map = new ModelToFormPropertyMap();

        map.put("fdRelationParams", new ModelConvertor_ModelListToFormList(
                "sysRelationParamFormList"));
        return map;
    }

    @Override
    public Class<?> getFormClass() {
        return SysRelationForeignModuleForm.class;
    }
}
