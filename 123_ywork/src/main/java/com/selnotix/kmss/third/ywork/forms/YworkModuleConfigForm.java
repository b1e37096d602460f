/*
 * Holds the fields of one module-configuration record as strings for request binding and names
 * YworkModuleConfig as its model. The setters fill the fields, reset clears the nine core fields,
 * and getToModelPropertyMap adds two conversions. fdSystemId becomes a single YworkSystem.
 * fdCategorysIds becomes a list of other YworkModuleConfig records, so one configuration can refer
 * to others of the same type.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.third.ywork.model.YworkModuleConfig;
import com.selnotix.kmss.third.ywork.model.YworkSystem;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkModuleConfigForm extends ExtendForm {

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    protected String fdPath = null;

    public String getFdPath() {
        return fdPath;
    }

    public void setFdPath(String fdPath) {
        this.fdPath = fdPath;
    }

    protected String fdTempModelName = null;

    public String getFdTempModelName() {
        return fdTempModelName;
    }

    public void setFdTempModelName(String fdTempModelName) {
        this.fdTempModelName = fdTempModelName;
    }

    protected String fdModelName = null;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    /**
     * Held as a string like every other field here. Any conversion into a typed flag is left to
     * the model mapping.
     */
    protected String fdIsAvai = null;

    public String getFdIsAvai() {
        return fdIsAvai;
    }

    public void setFdIsAvai(String fdIsAvai) {
        this.fdIsAvai = fdIsAvai;
    }

    protected String fdIsCategory = null;

    public String getFdIsCategory() {
        return fdIsCategory;
    }

    public void setFdIsCategory(String fdIsCategory) {
        this.fdIsCategory = fdIsCategory;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String fdSystemId = null;

    public String getFdSystemId() {
        return fdSystemId;
    }

    public void setFdSystemId(String fdSystemId) {
        this.fdSystemId = fdSystemId;
    }

    protected String fdSystemName = null;

    public String getFdSystemName() {
        return fdSystemName;
    }

    public void setFdSystemName(String fdSystemName) {
        this.fdSystemName = fdSystemName;
    }

    /**
     * Nulls the nine fields declared above it, then calls ExtendForm.reset. fdCategorysIds and
     * fdCategorysNames are not cleared, so they keep their values from the last binding.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdPath = null;
        this.fdTempModelName = null;
        this.fdModelName = null;
        this.fdIsAvai = null;
        this.fdIsCategory = null;
        this.docCreateTime = null;
        this.fdSystemId = null;
        this.fdSystemName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return YworkModuleConfig.class;
    }

    /**
     * Static and lazily built, so the first getToModelPropertyMap call fixes the map for every
     * instance.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // fdSystemId targets the model property fdSystem as a YworkSystem. These entries go in
            // after the parent's entries have been copied.
            toModelPropertyMap.put("fdSystemId", new FormConvertor_IDToModel(
                    "fdSystem", YworkSystem.class));
            // A single form string, fdCategorysIds, feeds a list convertor that fills the model
            // property fdCategorys with YworkModuleConfig records. The convertor is handed the
            // model class itself, which is why the list holds records of the same type.
            toModelPropertyMap.put("fdCategorysIds",
                    new FormConvertor_IDsToModelList("fdCategorys",
                            YworkModuleConfig.class));
        }
        return toModelPropertyMap;
    }

    /**
     * Holds the ids string that the list convertor under this key reads. fdCategorysNames beside
     * it has no conversion entry.
     */
    private String fdCategorysIds;

    public String getFdCategorysIds() {
        return fdCategorysIds;
    }

    public void setFdCategorysIds(String fdCategorysIds) {
        this.fdCategorysIds = fdCategorysIds;
    }

    private String fdCategorysNames;

    public String getFdCategorysNames() {
        return fdCategorysNames;
    }

    public void setFdCategorysNames(String fdCategorysNames) {
        this.fdCategorysNames = fdCategorysNames;
    }

}
