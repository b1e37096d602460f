/*
 * Handles the brcontrol type by writing a single <br/> through a fresh JSPBuilder from the parse
 * context, without reading any element of the control.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

/**
 * Pda_换行
 *
 */
@ParseAnnotation(acceptType = "brcontrol")
public class PdaBrControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context) throws Exception {
        JSPBuilder builder = context.newJSPBuilder();
        builder.html("<br/>");
        return true;
    }
}
