/*
 * Model of a cache table: which function it caches (relation id and key), its table name and the
 * list of its columns, plus creator and flags. getToFormPropertyMap builds the conversion rules
 * once per class. The rules flatten the creator into an id and a name, and turn the column models
 * into the fdColumns rows of the table's form.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheDbTableForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TIC CORE 缓存库表配置 Model对象: the local table (fdTable) that caches the data of one function
 * (fdRelationId, fdKey), with its columns.
 */
public class TicCacheDbTable extends BaseModel {

    private String fdRelationId;

    private String fdKey;

    private String fdName;

    private String fdTable;

    /**
     * Starts as an empty list, so a new table has no columns rather than a null list; setFdColumns
     * can still replace it with null.
     */
    private List<TicCacheDbColumn> fdColumns = new ArrayList<TicCacheDbColumn>();

    /**
     * Defaults to the moment the object is built; setDocCreateTime replaces it.
     */
    private Date docCreateTime = new Date();

    private SysOrgPerson docCreator;

    /**
     * The Boolean flags are boxed, so null is a third value beside true and false.
     */
    private Boolean fdIsPublish;

    private String fdTableType;

    private Boolean fdAllowEdit;

    private Boolean fdIsOneKey;

    /**
     * Shared by all instances and built on first use; volatile lets a thread see the finished map
     * that another thread stored.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            // The map is filled in a local variable and stored only when complete, so readers of
            // the field never see a half-built map; two threads racing here just both build it.
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.putAll(super.getToFormPropertyMap());
            map.put("docCreator.fdId", "docCreatorId");
            map.put("docCreator.fdName", "docCreatorName");
            map.put("fdColumns",
                    new ModelConvertor_ModelListToFormList("fdColumns"));
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    @Override
    public Class<TicCacheDbTableForm> getFormClass() {
        return TicCacheDbTableForm.class;
    }

    public String getFdRelationId() {
        return fdRelationId;
    }

    public void setFdRelationId(String fdRelationId) {
        this.fdRelationId = fdRelationId;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdTable() {
        return fdTable;
    }

    public void setFdTable(String fdTable) {
        this.fdTable = fdTable;
    }

    public List<TicCacheDbColumn> getFdColumns() {
        return fdColumns;
    }

    public void setFdColumns(List<TicCacheDbColumn> fdColumns) {
        this.fdColumns = fdColumns;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public Boolean getFdIsPublish() {
        return fdIsPublish;
    }

    public void setFdIsPublish(Boolean fdIsPublish) {
        this.fdIsPublish = fdIsPublish;
    }

    public String getFdTableType() {
        return fdTableType;
    }

    public void setFdTableType(String fdTableType) {
        this.fdTableType = fdTableType;
    }

    public Boolean getFdAllowEdit() {
        return fdAllowEdit;
    }

    public void setFdAllowEdit(Boolean fdAllowEdit) {
        this.fdAllowEdit = fdAllowEdit;
    }

    public Boolean getFdIsOneKey() {
        return fdIsOneKey;
    }

    public void setFdIsOneKey(Boolean fdIsOneKey) {
        this.fdIsOneKey = fdIsOneKey;
    }
}
