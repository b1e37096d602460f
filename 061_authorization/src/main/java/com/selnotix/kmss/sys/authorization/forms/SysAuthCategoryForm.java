/*
 * Form side of the role category: name, order and creation information, all as strings. Its
 * conversion map takes the base form's entries and adds one converter that turns docCreatorId into
 * the docCreator property, loaded as a SysOrgPerson. In the other direction, SysAuthCategory's map
 * fills docCreatorId and docCreatorName from docCreator, so the creator travels by id.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 角色类别 form.
 */
public class SysAuthCategoryForm extends ExtendForm {
    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * Text of the model's Integer fdOrder. The test posts "1", "2" and "3".
     */
    protected String fdOrder = null;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String docCreatorId = null;

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    protected String docCreatorName = null;

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    /**
     * Clears the five fields of this form before the base reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdOrder = null;
        docCreateTime = null;
        docCreatorId = null;
        docCreatorName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        return SysAuthCategory.class;
    }

    /**
     * One map shared by all instances, built on first use. volatile lets a thread see a map
     * another thread published.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Two threads may both find null and build it. Each fills a local map completely before
        // assigning it to the static field, so no reader sees a half-filled map, and a second
        // build only replaces an equal one.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
            // The local variable shadows the static field, so the class name is needed to assign
            // the static one.
            SysAuthCategoryForm.toModelPropertyMap = toModelPropertyMap;
        }
        // Outside the if block this name is the static field again, so every caller gets the
        // shared map.
        return toModelPropertyMap;
    }
}
