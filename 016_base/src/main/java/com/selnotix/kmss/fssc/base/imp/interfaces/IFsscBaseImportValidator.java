/*
 * Base import validator that holds a validate context through its accessors and by default accepts
 * every cell. Subclasses override validate to check one column of a row.
 */
package com.selnotix.kmss.fssc.base.imp.interfaces;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportColumn;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportContext;
import com.selnotix.kmss.fssc.base.imp.validator.FsscBaseValidateContext;

import java.util.List;

/**
 * 导入校验
 */
public class IFsscBaseImportValidator {

    protected FsscBaseValidateContext context;

    public FsscBaseValidateContext getContext() {
        return context;
    }

    public void setContext(FsscBaseValidateContext context) {
        this.context = context;
    }

    /**
     * Returns true without reading ctx, col or data. Subclasses reach this fallback through super
     * for column types they do not handle.
     */
    public Boolean validate(FsscBaseImportContext ctx, FsscBaseImportColumn col, List<Object> data) throws Exception {
        return true;
    }
}
