/*
 * Web form for a facet definition: the schema id, the field to group on, a range type and the
 * range bounds from and to, all kept as strings. reset clears every field to null and then runs
 * the parent reset. The model class is SysFtsearchFacet. Conversion to that model uses only the
 * mappings inherited from ExtendForm, held in one static map built on first request and shared by
 * every instance.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchFacet;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchFacetForm extends ExtendForm {

    /**
     * 方案Id
     */
    protected String fdSchema = null; 
    
    public String getFdSchema() {
        return this.fdSchema;
    }

    public void setFdSchema(String fdSchema) {
        this.fdSchema = fdSchema;
    }
    
    /**
     * 排重域
     */
    protected String fdField = null; 
    
    public String getFdField() {
        return this.fdField;
    }

    public void setFdField(String fdField) {
        this.fdField = fdField;
    }
    
    /**
     * 范围类型
     */
    protected String fdType = null; 
    
    public String getFdType() {
        return this.fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }
    
    /**
     * 从
     */
    protected String fdRangfrom = null; 
    
    /**
     * Range bounds are kept as text; nothing here checks that from is below to or that either one
     * parses.
     */
    public String getFdRangfrom() {
        return this.fdRangfrom;
    }

    public void setFdRangfrom(String fdRangfrom) {
        this.fdRangfrom = fdRangfrom;
    }
    
    /**
     * 到
     */
    protected String fdRangto = null; 
    
    public String getFdRangto() {
        return this.fdRangto;
    }

    public void setFdRangto(String fdRangto) {
        this.fdRangto = fdRangto;
    }
    

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears all five facet fields before the parent reset, so a reused form starts empty.
        this.fdSchema = null;
        this.fdField = null;
        this.fdType = null;
        this.fdRangfrom = null;
        this.fdRangto = null;
        super.reset(mapping, request);
    }


    @Override
    public Class getModelClass() {
        return SysFtsearchFacet.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built lazily on first use; later calls return the same map without rebuilding it.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
    
    private static FormToModelPropertyMap  toModelPropertyMap;
    
    
    
}
