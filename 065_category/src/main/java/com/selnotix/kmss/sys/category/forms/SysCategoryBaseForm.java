/*
 * Holds the posted fields of a category record as plain strings and describes how they become
 * model properties. Beyond the interface properties it carries an authorization area id and name
 * and a sync-origin marker. reset clears the fields and then delegates to ExtendForm.
 * setDefaultPropertyMap builds the converter table that subclasses start from: editor and reader
 * id strings become organization element lists, the area id becomes a SysAuthArea reference, and
 * the two timestamps are excluded from conversion. Subclasses replace the target model class and
 * cache an extended copy of that table.
 */
package com.selnotix.kmss.sys.category.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysCategoryBaseForm extends ExtendForm implements
        ISysCategoryBaseForm, ISysAuthAreaForm {

    /**
     * Base target model for conversion; SysCategoryMainForm and SysCategoryPropertyForm override
     * it with their own category model classes.
     */
    public Class getModelClass() {
        return SysCategoryBaseModel.class;
    }

    private String fdName = null;

    protected String fdDesc = null;

    // 该字段用于描述分类树节点是否来自钉钉同步数据
    protected String fdIsFromDing = null;

    /**
     * Parent category id; the base table gives it no converter, and each subclass adds one that
     * resolves it to fdParent of its own model class.
     */
    private String fdParentId = null;

    /**
     * Display companion to fdParentId; no converter is registered for it in setDefaultPropertyMap.
     */
    private String fdParentName = null;

    private String fdOrder = null;

    private String docAlterorName = null;

    private String docCreateTime = null;

    private String docAlterTime = null;

    private String docCreatorName = null;

    private String fdIsinheritMaintainer = null;

    private String fdIsinheritUser = null;

    /**
     * Reader ids held as one string; setDefaultPropertyMap converts it into the authReaders list
     * of SysOrgElement.
     */
    private String authReaderIds = null;

    private String authReaderNames = null;

    private String authEditorIds = null;

    private String authEditorNames = null;

    /**
     * The area fields belong to the ISysAuthAreaForm contract rather than ISysCategoryBaseForm,
     * and are protected so subclasses can reach them directly.
     */
    protected String authAreaId;

    protected String authAreaName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public String getFdParentId() {
        return fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getDocAlterorName() {
        return docAlterorName;
    }

    public void setDocAlterorName(String docAlterorId) {
        this.docAlterorName = docAlterorId;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorId) {
        this.docCreatorName = docCreatorId;
    }

    public String getFdIsinheritMaintainer() {
        return fdIsinheritMaintainer;
    }

    public void setFdIsinheritMaintainer(String fdIsinheritMaintainer) {
        this.fdIsinheritMaintainer = fdIsinheritMaintainer;
    }

    public String getFdIsinheritUser() {
        return fdIsinheritUser;
    }

    public void setFdIsinheritUser(String fdIsinheritUser) {
        this.fdIsinheritUser = fdIsinheritUser;
    }

    @Override
    public String getAuthAreaId() {
        return authAreaId;
    }

    @Override

    public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    @Override
    public String getAuthAreaName() {
        return authAreaName;
    }

    @Override
    public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }

    public String getFdIsFromDing() {
        return fdIsFromDing;
    }

    public void setFdIsFromDing(String fdIsFromDing) {
        this.fdIsFromDing = fdIsFromDing;
    }

    /**
     * Clears this class's own fields first and calls ExtendForm's reset last; subclasses follow
     * the same order, clearing their fields before calling super, so one call clears the whole
     * chain.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdDesc = null;
        fdParentId = null;
        fdParentName = null;
        fdOrder = null;
        docAlterorName = null;
        docCreateTime = null;
        docAlterTime = null;
        docCreatorName = null;
        fdIsinheritMaintainer = null;
        fdIsinheritUser = null;
        authEditorIds = null;
        authEditorNames = null;
        authReaderIds = null;
        authReaderNames = null;
        authAreaId = null;
        authAreaName = null;
        fdIsFromDing = null;
        super.reset(mapping, request);
    }

    /**
     * Returns a new table on each call, so a caller may add entries without affecting other forms;
     * both subclasses add their fdParentId converter to such a copy and then cache it.
     */
    protected FormToModelPropertyMap setDefaultPropertyMap() {
        FormToModelPropertyMap toModelPropertyMap = null;
        toModelPropertyMap = new FormToModelPropertyMap();
        // Form key authEditorIds is read as a set of ids and written to model property authEditors
        // as SysOrgElement entries; readers follow the same pattern just below.
        toModelPropertyMap.put("authEditorIds",
                new FormConvertor_IDsToModelList("authEditors",
                        SysOrgElement.class));
        toModelPropertyMap.put("authReaderIds",
                new FormConvertor_IDsToModelList("authReaders",
                        SysOrgElement.class));
        // Creation and alteration times are registered as no-convert properties, so they are
        // excluded from conversion through this table.
        toModelPropertyMap.addNoConvertProperty("docCreateTime");
        toModelPropertyMap.addNoConvertProperty("docAlterTime");
        // A single id, not a list: authAreaId resolves to one SysAuthArea stored in authArea.
        toModelPropertyMap.put("authAreaId", new FormConvertor_IDToModel("authArea",
                        SysAuthArea.class));
        return toModelPropertyMap;
    }

    public String getFdParentName() {
        return fdParentName;
    }

    public void setFdParentName(String fdParentName) {
        this.fdParentName = fdParentName;
    }

    public String getAuthEditorIds() {
        return authEditorIds;
    }

    public void setAuthEditorIds(String authEditorIds) {
        this.authEditorIds = authEditorIds;
    }

    public String getAuthEditorNames() {
        return authEditorNames;
    }

    public void setAuthEditorNames(String authEditorNames) {
        this.authEditorNames = authEditorNames;
    }

    public String getAuthReaderIds() {
        return authReaderIds;
    }

    public void setAuthReaderIds(String authReaderIds) {
        this.authReaderIds = authReaderIds;
    }

    public String getAuthReaderNames() {
        return authReaderNames;
    }

    public void setAuthReaderNames(String authReaderNames) {
        this.authReaderNames = authReaderNames;
    }

    /**
     * Starts as the text "false" rather than null, unlike the other fields, so a fresh form
     * returns "false" until a request sets it.
     */
    protected String authNotReaderFlag = "false";

    public String getAuthNotReaderFlag() {
        return authNotReaderFlag;
    }

    public void setAuthNotReaderFlag(String authNotReaderFlag) {
        this.authNotReaderFlag = authNotReaderFlag;
    }
}
