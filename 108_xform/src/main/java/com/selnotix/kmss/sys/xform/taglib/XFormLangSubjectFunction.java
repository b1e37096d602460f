/*
 * Provides EL functions that return a form field's multilingual value in the user's locale. The
 * form's language map is built once per request and cached under the same request attribute that
 * XFormLangTag uses.
 */
package com.selnotix.kmss.sys.xform.taglib;

import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public abstract class XFormLangSubjectFunction {

    public static String subject(String id, String name) throws Exception {
        // Reaches the request through Spring's thread-bound RequestContextHolder, since static
        // functions have no page context.
        RequestAttributes request = RequestContextHolder
                .getRequestAttributes();
        Map langMap = (Map) request.getAttribute(
                "com.selnotix.kmss.sys.xform.MulitiLang",
                RequestAttributes.SCOPE_REQUEST);
        if (langMap == null) {
            Object form = LangUtil.getFormBean(request);
            langMap = LangUtil.getMultiLang(form);
            request.setAttribute("com.selnotix.kmss.sys.xform.MulitiLang",
                    langMap, RequestAttributes.SCOPE_REQUEST);
        }
        // The user's locale string is the language key passed to the lookup.
        String language = ResourceUtil.getLocaleByUser().toString();
        return LangUtil.getValueFromJSON(langMap, id,
                name, language);
    }

    public static String subjectReplace(String id, String name)
            throws Exception {
        String value = subject(id, name);
        // Turns real CR and LF characters into the two-character text "\r" and "\n", so a
        // multi-line value becomes one line.
        return value.replace("\r", "\\r").replace("\n", "\\n");
    }

}
