/*
 * Web form that carries a project record's values as strings between the page and the
 * KmProjectMain model. getToModelPropertyMap copies the parent form's map once and adds converters
 * that turn id fields into references to organisation elements, persons and a project category.
 * reset clears this form's values, including several declared in the parent form, before handing
 * over to the parent's reset.
 */
package com.selnotix.kmss.km.keydata.project.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.keydata.base.forms.KmKeydataBaseForm;
import com.selnotix.kmss.km.keydata.project.model.KmProjectCategory;
import com.selnotix.kmss.km.keydata.project.model.KmProjectMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmProjectMainForm extends KmKeydataBaseForm {

    /**
     * Planned and actual start and end values, day counts and status are all held as unparsed
     * text; this class does no parsing, arithmetic or checks on them.
     */
    protected String fdPlanStart = null;

    public String getFdPlanStart() {
        return this.fdPlanStart;
    }

    public void setFdPlanStart(String fdPlanStart) {
        this.fdPlanStart = fdPlanStart;
    }

    protected String fdPlanEnd = null;

    public String getFdPlanEnd() {
        return this.fdPlanEnd;
    }

    public void setFdPlanEnd(String fdPlanEnd) {
        this.fdPlanEnd = fdPlanEnd;
    }

    protected String fdInfactStart = null;

    public String getFdInfactStart() {
        return this.fdInfactStart;
    }

    public void setFdInfactStart(String fdInfactStart) {
        this.fdInfactStart = fdInfactStart;
    }

    protected String fdInfactEnd = null;

    public String getFdInfactEnd() {
        return this.fdInfactEnd;
    }

    public void setFdInfactEnd(String fdInfactEnd) {
        this.fdInfactEnd = fdInfactEnd;
    }

    protected String fdPlanDays = null;

    public String getFdPlanDays() {
        return this.fdPlanDays;
    }

    public void setFdPlanDays(String fdPlanDays) {
        this.fdPlanDays = fdPlanDays;
    }

    protected String fdInfactDays = null;

    public String getFdInfactDays() {
        return this.fdInfactDays;
    }

    public void setFdInfactDays(String fdInfactDays) {
        this.fdInfactDays = fdInfactDays;
    }

    protected String fdStatus = null;

    public String getFdStatus() {
        return this.fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    /**
     * Only the alteror id is converted, into the docAlteror reference; the name is for display and
     * has no entry in the property map.
     */
    protected String docAlterorId = null;

    public String getDocAlterorId() {
        return this.docAlterorId;
    }

    public void setDocAlterorId(String docAlterorId) {
        this.docAlterorId = docAlterorId;
    }

    protected String docAlterorName = null;

    public String getDocAlterorName() {
        return this.docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }

    /**
     * The department id maps to the fdExecutiveDept element reference, while the name field has no
     * converter.
     */
    protected String fdExecutiveDeptId = null;

    protected String fdExecutiveDeptName = null;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdCode = null;
        docCreateTime = null;
        docAlterTime = null;
        fdPlanStart = null;
        fdPlanEnd = null;
        fdInfactStart = null;
        fdInfactEnd = null;
        fdPlanDays = null;
        fdInfactDays = null;
        fdStatus = null;
        docCreatorId = null;
        docCreatorName = null;
        docAlterorId = null;
        docAlterorName = null;
        fdExecutiveDeptId = null;
        fdExecutiveDeptName = null;
        fdProjectChargerIds = null;
        fdProjectChargerNames = null;
        super.reset(mapping, request);
    }

    public String getFdExecutiveDeptId() {
        return fdExecutiveDeptId;
    }

    public void setFdExecutiveDeptId(String fdExecutiveDeptId) {
        this.fdExecutiveDeptId = fdExecutiveDeptId;
    }

    public String getFdExecutiveDeptName() {
        return fdExecutiveDeptName;
    }

    public void setFdExecutiveDeptName(String fdExecutiveDeptName) {
        this.fdExecutiveDeptName = fdExecutiveDeptName;
    }

    @Override
    public Class getModelClass() {
        return KmProjectMain.class;
    }

    /**
     * Shared by every instance of this form; it is built lazily on the first call and never
     * rebuilt.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // Copying the parent's entries into a new map lets the puts below override any entry
            // with the same name without changing the parent's map.
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each converter names the model property and the class to load; for example, a value
            // in docCreatorId becomes the SysOrgElement that is set on docCreator.
            toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator",
                            SysOrgElement.class));
            toModelPropertyMap.put("docAlterorId",
                    new FormConvertor_IDToModel("docAlteror",
                            SysOrgElement.class));
            toModelPropertyMap.put("fdExecutiveDeptId",
                    new FormConvertor_IDToModel("fdExecutiveDept",
                            SysOrgElement.class));
            // The form key fdProjectCategoryId targets the model property kmProjectCategory, so
            // the names differ between form and model.
            toModelPropertyMap.put("fdProjectCategoryId",
                    new FormConvertor_IDToModel("kmProjectCategory",
                            KmProjectCategory.class));
            // Unlike the single-id converters above, this one takes the fdProjectChargerIds string
            // and fills fdProjectChargers with a list of SysOrgPerson.
            toModelPropertyMap.put("fdProjectChargerIds",
                    new FormConvertor_IDsToModelList("fdProjectChargers",
                            SysOrgPerson.class));
        }
        return toModelPropertyMap;
    }

    /**
     * The category id is converted through the property map entry above; the category name is only
     * for display.
     */
    protected String fdProjectCategoryId;

    protected String fdProjectCategoryName;

    public String getFdProjectCategoryId() {
        return fdProjectCategoryId;
    }

    public void setFdProjectCategoryId(String fdProjectCategoryId) {
        this.fdProjectCategoryId = fdProjectCategoryId;
    }

    public String getFdProjectCategoryName() {
        return fdProjectCategoryName;
    }

    public void setFdProjectCategoryName(String fdProjectCategoryName) {
        this.fdProjectCategoryName = fdProjectCategoryName;
    }

    /**
     * Charger ids and names are each held as one string; only the ids are converted, into a person
     * list.
     */
    private String fdProjectChargerIds;

    private String fdProjectChargerNames;

    public String getFdProjectChargerIds() {
        return fdProjectChargerIds;
    }

    public void setFdProjectChargerIds(String fdProjectChargerIds) {
        this.fdProjectChargerIds = fdProjectChargerIds;
    }

    public String getFdProjectChargerNames() {
        return fdProjectChargerNames;
    }

    public void setFdProjectChargerNames(String fdProjectChargerNames) {
        this.fdProjectChargerNames = fdProjectChargerNames;
    }

}
