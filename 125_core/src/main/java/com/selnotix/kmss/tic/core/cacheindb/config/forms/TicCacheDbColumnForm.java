/*
 * Holds one column of a cache table as posted from the page, with every value kept as a String,
 * including length, scale, order and the enable flag. reset clears the fields before the parent
 * reset runs, and getModelClass ties the form to TicCacheDbColumn.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbColumn;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 本地数据库表的列 Form (one row of TicCacheDbTableForm.fdColumns)
 */
public class TicCacheDbColumnForm extends ExtendForm {

    private String fdName;

    private String fdColumn;

    private String fdType;

    private String fdDataType;

    /**
     * Length and scale stay text here; nothing in this form checks that they are numbers.
     */
    private String fdLength;

    private String fdScale;

    private String fdIsEnable;

    private String fdOrder;

    /**
     * Clears each field first and then lets the parent reset its own state, so no value from an
     * earlier use of the form survives; a field added to this class needs its own line here.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdColumn = null;
        this.fdType = null;
        this.fdDataType = null;
        this.fdLength = null;
        this.fdScale = null;
        this.fdIsEnable = null;
        this.fdOrder = null;
        super.reset(mapping, request);
    }

    /**
     * Names TicCacheDbColumn as the model this form stands for.
     */
    @Override
    public Class<TicCacheDbColumn> getModelClass() {
        return TicCacheDbColumn.class;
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

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdDataType() {
        return fdDataType;
    }

    public void setFdDataType(String fdDataType) {
        this.fdDataType = fdDataType;
    }

    public String getFdLength() {
        return fdLength;
    }

    public void setFdLength(String fdLength) {
        this.fdLength = fdLength;
    }

    public String getFdScale() {
        return fdScale;
    }

    public void setFdScale(String fdScale) {
        this.fdScale = fdScale;
    }

    public String getFdIsEnable() {
        return fdIsEnable;
    }

    public void setFdIsEnable(String fdIsEnable) {
        this.fdIsEnable = fdIsEnable;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }
}
