/*
 * Holds the configuration of one column in a cache-database table: the owning table, the name and
 * physical column, the type, data type, length and scale, an enable flag and a sort order. Form
 * conversion reuses the superclass property map as is and pairs the model with
 * TicCacheDbColumnForm.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheDbColumnForm;

/**
 * TIC CORE 缓存库列配置 Model对象
 */
public class TicCacheDbColumn extends BaseModel {
    /**
     * The table configuration this column belongs to; TicCacheDbTableServiceImp.update walks the
     * table's fdColumns to build the physical table.
     */
    private TicCacheDbTable fdParent;
    /**
     * This is the value passed as the column type when the table is generated; fdDataType is not
     * read there.
     */
    private String fdType;
    private Integer fdScale;
    private String fdDataType;
    private String fdName;
    /**
     * Used as both the column name and the name of the generated ColumnAttribute.
     */
    private String fdColumn;
    /**
     * Copied as the column length during generation, while fdScale is not copied.
     */
    private Integer fdLength;

    public TicCacheDbTable getFdParent() {
        return fdParent;
    }

    public void setFdParent(TicCacheDbTable fdParent) {
        this.fdParent = fdParent;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public Integer getFdScale() {
        return fdScale;
    }

    public void setFdScale(Integer fdScale) {
        this.fdScale = fdScale;
    }

    public String getFdDataType() {
        return fdDataType;
    }

    public void setFdDataType(String fdDataType) {
        this.fdDataType = fdDataType;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdColumn() {
        return fdColumn;
    }

    public void setFdColumn(String fdColumn) {
        this.fdColumn = fdColumn;
    }

    public Integer getFdLength() {
        return fdLength;
    }

    public void setFdLength(Integer fdLength) {
        this.fdLength = fdLength;
    }

    /**
     * 是否启用
     */
	private Boolean fdIsEnable=Boolean.FALSE;

	/**
	 * 排序
	 */
	private Integer fdOrder;

	public Boolean getFdIsEnable() {
		return this.fdIsEnable;
	}

	public void setFdIsEnable(Boolean fdIsEnable) {
		this.fdIsEnable = fdIsEnable;
	}

	public Integer getFdOrder() {
		return this.fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}


    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on first call from the superclass map with no extra entries, then reused.
        if(toFormPropertyMap == null){
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

    /**
     * Static, so one map is shared by every TicCacheDbColumn instance.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    public Class<TicCacheDbColumnForm> getFormClass() {
        return TicCacheDbColumnForm.class;
    }
}
