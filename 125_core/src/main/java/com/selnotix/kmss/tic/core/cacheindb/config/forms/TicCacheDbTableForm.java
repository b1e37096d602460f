/*
 * Carries a cached database table definition between the web page and the TicCacheDbTable model:
 * text fields for key, names, table and creator, plus a list of column sub-forms. reset clears
 * most fields before a record is loaded into the form. When the form is turned into a model,
 * getToModelPropertyMap adds a converter that turns the column form list into a model list and
 * links each entry back through fdParent. The property map is built once and shared by every
 * instance of the class.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbTable;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 本地数据库表 Form
 */
public class TicCacheDbTableForm extends ExtendForm {

    /**
     * 引入接口的语义ID
     */
    protected String fdRelationId;

    public String getFdRelationId() {
        return fdRelationId;
    }

    public void setFdRelationId(String fdRelationId) {
        this.fdRelationId = fdRelationId;
    }

    /**
     * 接口KEY
     */
    protected String fdKey;

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    /**
     * 表名称
     */
    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * 表字段
     */
    private List<?> fdColumns;

    /**
     * Creates the list on first access, so this getter never returns null even after
     * setFdColumns(null); the list is built with the column form class as its element type.
     */
    public List<?> getFdColumns() {
        if (fdColumns == null) {
            fdColumns = new AutoArrayList(TicCacheDbColumnForm.class);
        }
        return fdColumns;
    }

    public void setFdColumns(List<?> fdColumns) {
        this.fdColumns = fdColumns;
    }

    /**
     * 创建时间
     */
    private String docCreateTime;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * 创建人
     */
    private String docCreatorId;

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    private String docCreatorName;

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }
    
    /**
     * 表名
     */
    private String fdTable;

    public String getFdTable() {
        return fdTable;
    }

    public void setFdTable(String fdTable) {
        this.fdTable = fdTable;
    }

    /**
     * fdIsPublish, fdTableType, fdAllowEdit, fdIsOneKey and tagerMethod are not cleared here and
     * keep their current values across a reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdRelationId = null;
        this.fdKey = null;
        this.fdName = null;
        // Setting the list to null means the next getFdColumns call builds a fresh empty list.
        this.fdColumns = null;
        this.docCreateTime = null;
        this.docCreatorId = null;
        this.docCreatorName = null;
        this.fdTable = null;
        super.reset(mapping, request);
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built on the first call only; later calls return the same shared map.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Starts from the parent form's entries so its mappings still apply, then adds the
            // column list entry.
            map.putAll(super.getToModelPropertyMap());
            // Maps the fdColumns form list to the model's list and uses fdParent to point each
            // column back to this table.
            map.put("fdColumns",
                    new FormConvertor_FormListToModelList("fdColumns", "fdParent"));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    @Override
    public Class<TicCacheDbTable> getModelClass() {
        return TicCacheDbTable.class;
    }

    /**
     * Static, so one map serves every instance; volatile makes the finished map visible to other
     * threads once assigned.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    private String tagerMethod = null;

    public String getTagerMethod() {
        // On first read without a value set, takes the result of getMethod_GET and keeps it for
        // later reads.
        if (tagerMethod == null) {
            tagerMethod = this.getMethod_GET();
        }
        return tagerMethod;
    }

    public void setTagerMethod(String tagerMethod) {
        this.tagerMethod = tagerMethod;
    }

    private String fdIsPublish;

    public String getFdIsPublish() {
        return fdIsPublish;
    }

    public void setFdIsPublish(String fdIsPublish) {
        this.fdIsPublish = fdIsPublish;
    }

    /**
     * A new form starts with the table type "manual" unless the request or model sets another.
     */
    private String fdTableType = "manual";

    public String getFdTableType() {
        return fdTableType;
    }

    public void setFdTableType(String fdTableType) {
        this.fdTableType = fdTableType;
    }

    /**
     * Flags are held as the strings "true" or "false", and this one starts as "false"; fdIsOneKey
     * below does the same.
     */
    private String fdAllowEdit = "false";

    public String getFdAllowEdit() {
        return fdAllowEdit;
    }

    public void setFdAllowEdit(String fdAllowEdit) {
        this.fdAllowEdit = fdAllowEdit;
    }

    private String fdIsOneKey = "false";

    public String getFdIsOneKey() {
        return fdIsOneKey;
    }

    public void setFdIsOneKey(String fdIsOneKey) {
        this.fdIsOneKey = fdIsOneKey;
    }
}
