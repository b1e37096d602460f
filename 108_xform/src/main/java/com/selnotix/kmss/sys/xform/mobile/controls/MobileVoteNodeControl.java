/*
 * For each begin node of a voteNode element, writes a data.js script include followed by an empty
 * VoteNode dojo div. Its props come from the fd_values JSON attribute plus an EL subject for the
 * label. The props text is HTML-escaped except for the subject expression, which is put back
 * unescaped so the JSP engine can evaluate it. The fd_values field is overwritten for each node.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "voteNode", removeDesignAttrs = false)
public class MobileVoteNodeControl implements ParseHandler {

    /**
     * Holds the JSON parsed from the current node's fd_values attribute; every call to doParse
     * replaces it.
     */
    private JSONObject fd_values = new JSONObject();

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

    public void doParse(Node node, JSPBuilder jsp)
            throws ParserException {
        if (node instanceof TagNode) {

            // The include is written once for each vote node, ahead of its div.
            jsp.html(this.getIncludeFileConditionStr());// 若当前表单设计中已生成data.js，则不需在每个组件处都进行此判断

            TagNode tagNode = (TagNode) node;
            // 处理data-dojo-props属性值中的回车问题
            String tem_value = tagNode.getAttribute("fd_values").replaceAll(
                    "&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
            // Only the CR LF pair was replaced with an escaped <br>. A lone "&#10;" is still
            // unescaped into a real newline character.
            String fdValue = HtmlUtils.htmlUnescape(tem_value);
            fd_values = JSONObject.fromObject(fdValue);
            jsp.beginTag("div");
            jsp.attr("data-dojo-type",
                    "sys/xform/mobile/controls/VoteNode");
            JSONObject props = new JSONObject();

            String fdId = fd_values.optString("id", "");
            props.accumulate("fdId", fdId);
            String subject = "${xform:subject('"
                    + tagNode.getAttribute("id") + "','label')}";
            props.accumulate("subject", subject);
            props.accumulate("width", fd_values.get("width"));
            props.accumulate("height", fd_values.get("height"));
            props.accumulate("mold", fd_values.get("mold"));
            props.accumulate("detail_attr_value", fd_values.get("detail_attr_value"));
            String jsonStr = props.toString();
            if (StringUtil.isNotNull(jsonStr)) {
                jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
                // htmlEscape turns the subject's apostrophes into &#39;, and the replace restores
                // the subject's original form. For example, "${xform:subject('fd_a','label')}" is
                // written back unescaped, while other values stay escaped, so they cannot break
                // the single-quoted attribute.
                jsp.html(
                        " data-dojo-props='" + HtmlUtils.htmlEscape(jsonStr).replace(
                                HtmlUtils.htmlEscape(subject), subject) + "'");
            }
            jsp.html(">");

            // The VoteNode div is written with no body.
            jsp.html("</div>");

        }
    }

    /**
     * Returns a fixed script tag that includes data.js, preceded by whitespace-only lines.
     */
    private String getIncludeFileConditionStr() {
        String condition = "\r\n" +
                "\t\r\n" +
                "\t\t\t<script>Com_IncludeFile('data.js');</script>\r\n" ;
         return condition;
    }

}
