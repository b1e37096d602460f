/*
 * Carries one database table definition of a form, together with its columns and nested tables,
 * for conversion to the SysFormDbTable model. The column list and the table list are created on
 * demand as AutoArrayLists of SysFormDbColumnForm and of this same class. A table form can
 * therefore hold child table forms of its own type to any depth. reset sets both lists to null.
 * The property map then converts each list of forms into a model list, passing fdParent to the
 * converter. tagerMethod falls back to the base form's GET method value until a value is set.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Form表单定义：数据库模型
 */
public class SysFormDbTableForm extends BaseCoreInnerForm {

    /**
     * 名称，如果定义为主表，则其值为模板的主对象名，如果为明细表，则其值为
     * 明细表在控件中的id
     */
    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * 实体Bean全限定名: com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn
     */
    private List<?> fdColumns;

    /**
     * Never returns null. On first access, or after reset has set the field to null, it creates an
     * empty AutoArrayList tied to SysFormDbColumnForm and keeps it. Later calls return that same
     * list.
     */
    public List<?> getFdColumns() {
        if (this.fdColumns == null) {
            this.fdColumns = new AutoArrayList(
                    com.selnotix.kmss.sys.xform.base.forms.SysFormDbColumnForm.class);
        }
        return this.fdColumns;
    }

    public void setFdColumns(List<?> fdColumns) {
        this.fdColumns = fdColumns;
    }

    /**
     * 实体Bean全限定名: com.selnotix.kmss.sys.xform.base.model.SysFormDbTable
     */
    private List<?> fdTables;

    /**
     * Follows the same lazy rule as getFdColumns, but the element type is this class, which is
     * what lets tables nest inside tables.
     */
    public List<?> getFdTables() {
        if (this.fdTables == null) {
            this.fdTables = new AutoArrayList(
                    com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm.class);
        }
        return this.fdTables;
    }

    public void setFdTables(List<?> fdTables) {
        this.fdTables = fdTables;
    }

    private String docCreateTime;

    public String getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    private String docCreatorId;

    public String getDocCreatorId() {
        return this.docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    private String docCreatorName;

    public String getDocCreatorName() {
        return this.docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    private String fdTable;

    public String getFdTable() {
        return fdTable;
    }

    public void setFdTable(String fdTable) {
        this.fdTable = fdTable;
    }

    private String fdHbm;

    public String getFdHbm() {
        return this.fdHbm;
    }

    public void setFdHbm(String fdHbm) {
        this.fdHbm = fdHbm;
    }

    private String fdFormId;

    public String getFdFormId() {
        return this.fdFormId;
    }

    public void setFdFormId(String fdFormId) {
        this.fdFormId = fdFormId;
    }

    private String fdFormName;

    public String getFdFormName() {
        return this.fdFormName;
    }

    public void setFdFormName(String fdFormName) {
        this.fdFormName = fdFormName;
    }

    private String fdFormType;

    public String getFdFormType() {
        return this.fdFormType;
    }

    public void setFdFormType(String fdFormType) {
        this.fdFormType = fdFormType;
    }

    private String fdTemplateModel;

    public String getFdTemplateModel() {
        return this.fdTemplateModel;
    }

    public void setFdTemplateModel(String fdTemplateModel) {
        this.fdTemplateModel = fdTemplateModel;
    }

    /**
     * Sets the two lists to null rather than emptying them, so the next getter call builds a fresh
     * list and any list handed out earlier keeps its contents. tagerMethod, fdIsPublish,
     * fdTableType, fdAllowEdit and fdIsOneKey are not listed and keep their values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdColumns = null;
        fdTables = null;
        docCreateTime = null;
        docCreatorId = null;
        docCreatorName = null;
        fdTable = null;
        fdHbm = null;
        fdFormId = null;
        fdFormName = null;
        fdFormType = null;
        fdTemplateModel = null;
        super.reset(mapping, request);
    }

    /**
     * Cache shared by every instance of this class. It stays null until the first call to
     * getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built only once: it copies the inherited entries first, then puts one list converter for
        // fdColumns and one for fdTables. Each converter gets fdParent as its second argument. If
        // a key were already present among the inherited entries, these puts would replace it.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdColumns",
                    new FormConvertor_FormListToModelList("fdColumns",
                            "fdParent"));
            toModelPropertyMap.put("fdTables",
                    new FormConvertor_FormListToModelList("fdTables",
                            "fdParent"));
        }
        return toModelPropertyMap;
    }

    @Override
    public Class<SysFormDbTable> getModelClass() {
        return SysFormDbTable.class;
    }

    private String tagerMethod = null;

    /**
     * Gives a lazy default. A read made while the field is null takes getMethod_GET() from the
     * base form and stores it. A value set through setTagerMethod replaces the stored one, and
     * setting it back to null brings the default back on the next read.
     */
    public String getTagerMethod() {
        if (tagerMethod == null) {
            tagerMethod = this.getMethod_GET();
        }
        return tagerMethod;
    }

    public void setTagerMethod(String tagerMethod) {
        this.tagerMethod = tagerMethod;
    }

    /**
     * 是否发布
     */
    private String fdIsPublish;

    public String getFdIsPublish() {
        return fdIsPublish;
    }

    public void setFdIsPublish(String fdIsPublish) {
        this.fdIsPublish = fdIsPublish;
    }

    /**
     * 表类型：自动，手工
     */
    private String fdTableType = "manual";

    /**
     * Starts as "manual" on a new instance. reset leaves it as it is.
     */
    public String getFdTableType() {
        return fdTableType;
    }

    public void setFdTableType(String fdTableType) {
        this.fdTableType = fdTableType;
    }

    private String fdAllowEdit="false";


    public String getFdAllowEdit() {
        return fdAllowEdit;
    }

    public void setFdAllowEdit(String fdAllowEdit) {
        this.fdAllowEdit = fdAllowEdit;
    }

    private String fdIsOneKey="false";


    /**
     * Text flag that starts as "false". Like fdAllowEdit above, it keeps its value across reset.
     */
    public String getFdIsOneKey() {
        return fdIsOneKey;
    }

    public void setFdIsOneKey(String fdIsOneKey) {
        this.fdIsOneKey = fdIsOneKey;
    }
}
