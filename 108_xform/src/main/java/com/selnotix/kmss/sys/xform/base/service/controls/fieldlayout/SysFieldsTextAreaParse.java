/*
 * Treats a text-area value as one piece of text, so the semicolons and commas in it stay in place
 * instead of splitting it into several values.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.fieldlayout;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysFieldsTextAreaParse extends SysFieldsParamsParse {
    public SysFieldsTextAreaParse(HttpServletRequest request) {
        super(request);
    }

    @Override
    public List<String> doValueOnSeparator(String value) {
        List<String> vals = new ArrayList<String>();
        if (StringUtil.isNotNull(value)) {
            vals.add(value);
        }
        return vals;
    }
}
