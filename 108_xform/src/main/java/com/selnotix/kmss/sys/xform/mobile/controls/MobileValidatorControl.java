/*
 * Turns each begin node of a validatorControl element into a Validator dojo div inside the control
 * wrap HTML. Its props carry the field name, a subject taken from the title, an EL value read from
 * _xformForm.extendDataFormInfo.formData by the control id, change dispatch and view status. The
 * expression_mode and the unescaped param attribute become the isRow and expression attributes.
 * Only TagNode begin nodes produce output.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "validatorControl")
public class MobileValidatorControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        JSPBuilder jsp = context.newJSPBuilder();
        for (ParseElement e : elem) {
            if (e.isBegin()) {
                Node node = e.getNode();
                doParse(node, jsp);
            }
        }
        return true;
    }

    public void doParse(Node node, JSPBuilder jsp) throws ParserException {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
            String mode = tagNode.getAttribute("expression_mode");
            // Only the exact, case-sensitive "isRow" mode gives true. Any other mode, or a missing
            // one, writes isRow="false".
            boolean isRow = "isRow".equals(mode);
            String param = "";
            if (StringUtil.isNotNull(tagNode.getAttribute("param"))) {
                // The param attribute is HTML-unescaped before use, so "a &gt; b" becomes "a > b".
                // A missing param becomes an empty expression.
                param = StringEscapeUtils.unescapeHtml(tagNode.getAttribute("param"));
            }
            jsp.beginTag("div");
            jsp.attr("data-dojo-type",
                    "sys/xform/mobile/controls/Validator");
            JSONObject props = new JSONObject();
            String filedName = ParseUtils.getFieldName(tagNode);
            String id = tagNode.getAttribute("id");
            props.accumulate("name", filedName);
            props.accumulate("subject", parseSubject(tagNode.getAttribute("title")));
            filedName =	filedName.replace("extendDataFormInfo.value","");//这里是去掉了前缀extendDataFormInfo.value,然后在把自定义表单中的_xformForm加上，实现js与jsp的传值

            String elStr = "_xformForm.extendDataFormInfo.formData."+id;//前半部分不会变，后半部分才会改变
            // For id "fd_1" the value is
            // "${(_xformForm.extendDataFormInfo.formData.fd_1==null)?'':(_xformForm.extendDataFormInfo.formData.fd_1)}",
            // so a null form value renders as an empty string.
            props.accumulate("value", "${(" + elStr +"==null)?'':(" + elStr +")}");

            props.accumulate("onValueChange", "__xformDispatch");
            props.accumulate("showStatus", "view");
            String jsonStr = props.toString();
            if (StringUtil.isNotNull(jsonStr)) {
                // Stripping the outer braces leaves bare members. They are placed between single
                // quotes, which does not clash with the double quotes that JSON uses for its
                // strings.
                jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
            }
            if (StringUtil.isNotNull(jsonStr)) {
                jsp.html(
                        " data-dojo-props='" + jsonStr + "'");
            }
            jsp.attr("validator", "true");
            jsp.attr("isRow", isRow+"");
            jsp.attr("expression",param);
            // Finishes the div opened by beginTag with raw markup, so the widget has no body.
            jsp.html("></div>");
            jsp.html(ParseUtils.buildControlWrapHTMLEnd());
        }
    }
    /**
     * Only these two entities are removed; any other encoded text in the title is left as it is.
     */
    private String parseSubject(String originalStr) {
        // Removes encoded CR and LF, for example "A&#13;&#10;B" becomes "AB".
        String subject = originalStr.replaceAll("&#13;", "").replaceAll("&#10;", "");
        return subject;
    }
}
