/*
 * Rejects an empty import cell. The row value at the column's index is read as a String and passes
 * only when StringUtil reports it as not null.
 */
package com.selnotix.kmss.fssc.base.imp.validator;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportColumn;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportContext;
import com.selnotix.kmss.fssc.base.imp.interfaces.IFsscBaseImportValidator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class FsscBaseImportRequiredValidator extends IFsscBaseImportValidator {

    @Override
    public Boolean validate(FsscBaseImportContext ctx, FsscBaseImportColumn col, List<Object> data)
            throws Exception {
        // getFdColumn is used as a list index, so it must be within the row's size or get throws.
        // A non-String cell fails the cast before any check is made.
        String value = (String) data.get(col.getFdColumn());
        return StringUtil.isNotNull(value);
    }
}
