/*
 * Checks a single-choice import cell. An empty cell passes. A cell in a column of type Radio
 * passes only if it holds one semicolon-separated value. Every other column type gets the base
 * result, which is true.
 */
package com.selnotix.kmss.fssc.base.imp.validator;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportColumn;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportContext;
import com.selnotix.kmss.fssc.base.imp.interfaces.IFsscBaseImportValidator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class FsscBaseImportRadioValidator extends IFsscBaseImportValidator {

    @Override
    public Boolean validate(FsscBaseImportContext ctx, FsscBaseImportColumn col, List<Object> data) throws Exception {
        String type = col.getFdType();
        // The cell is cast to String, so a non-String object at that index throws
        // ClassCastException. An empty cell passes here, before the type is even checked.
        if (StringUtil.isNull((String) data.get(col.getFdColumn()))){
            return true;
        }
        if ("Radio".equals(type)) {
            // 单选只允许一个值
            String value = (String) data.get(col.getFdColumn());
            // For example, "A" splits to one element and passes, while "A;B" splits to two and
            // fails. String.split drops trailing empty strings, so "A;" also gives one element and
            // passes.
            if (value.split(";").length == 1) {
                return true;
            }
            return false;
        }
        return super.validate(ctx, col, data);
    }
}
