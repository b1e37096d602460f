/*
 * Turns a textLabel design element into mobile JSP. On the begin element it loads the label's
 * fd_values JSON into the fd_values field and stops at once if the label is hidden on mobile.
 * Otherwise it writes an opening TextLabel dojo div, the label's own HTML, and an xform:lang
 * content tag keyed by the fd_values id, wrapped in modeling:mright when the /sys/modeling module
 * exists. The end element writes its node HTML and closes that div. fd_values is set while
 * handling the begin element and read later in the same loop, so the begin element has to come
 * first.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.tags.LabelTag;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "textLabel", removeDesignAttrs = false)
public class MobileTextLabelControl implements ParseHandler {

    /**
     * Holds the JSON of the label most recently parsed. Each begin element replaces it, and the
     * lang and mright tags and doParse read its id.
     */
    private JSONObject fd_values = new JSONObject();

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        JSPBuilder builder = context.newJSPBuilder();
        for (ParseElement e : elem) {
            if (e.isBegin()) {
                StringBuilder jsp = new StringBuilder();
                if (e.getNode() instanceof LabelTag){
                    LabelTag labelTag = (LabelTag)e.getNode();
                    // The CR LF pair is replaced before the lone LF, because doing LF first would
                    // leave a stray "&#13;" ahead of each break. After unescaping, each line break
                    // in the JSON text reads as a literal "<br>".
                    String tem_value = labelTag.getAttribute("fd_values").replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));

                    String fdValue = HtmlUtils.htmlUnescape(tem_value);
                    fd_values = JSONObject.fromObject(fdValue);
                    TagNodeUtils.removeDesignAttrs(labelTag);

                    // 隐藏字段控制移动端的显示/隐藏
                    String isHiddenInMobile = labelTag.getAttribute("isHiddenInMobile");
                    if (StringUtil.isNotNull(isHiddenInMobile)
                        && isHiddenInMobile.equalsIgnoreCase("true")) {
                        // Returning here ends the whole loop, so neither the div nor the lang tag
                        // is written, and no later element is handled either.
                        return true;
                    }

                    String classStyle = labelTag.getAttribute("class");
                    String line = fd_values.optString("line");
                    // Only the nowrap case rewrites class, and any other class is kept after it.
                    // For example, class "mt10" becomes "nowrap mt10", while class "nowrap" stays
                    // "nowrap".
                    if ("nowrap".equals(line) ) {
                        //不折行的情况下，需要保留样式中可能存在的竖向间距调整
                        if (StringUtil.isNotNull(classStyle)
                                && !"nowrap".equals(classStyle)) {
                            line = line + " " + classStyle;
                        }
                        labelTag.setAttribute("class", line);
                    }

                }

                // Java evaluates the concatenation left to right, so textLabel removes the style
                // attribute before toHtml runs. The label's markup therefore comes out without
                // inline style.
                String html =  textLabel(e.getNode(), jsp)+e.getNode().toHtml();
                if(StringUtil.isNotNull(html)){
                    // These patterns act on the whole combined HTML, including the xformStyle
                    // inside data-dojo-props. For example, "display: block;width:600px;color:red"
                    // becomes "color:red".
                    html = html.replaceAll("(?i)display:\\s*\\w+(-\\w+)?(;)?", "")//去掉display属性的属性值（例如display:block）
                            .replaceAll("(?i)width:\\s*\\w+(;)?", "");//去掉width属性的属性值（例如width:600px）
                }
                builder.html(html).addEnter();
                //布局优化-侧边导航
                if(ProfileMenuUtil.moduleExist("/sys/modeling")){
                    // The same module check guards both the opening and the closing mright tag, so
                    // they are written as a pair or not at all.
                    builder.html("<modeling:mright refId='"+fd_values.optString("id", "")+"'>");
                }
                // 关联内容
                builder.html(
                        "<xform:lang id='" + fd_values.optString("id", "")
                                + "' option='content'/>");
                //布局优化-侧边导航
                if(ProfileMenuUtil.moduleExist("/sys/modeling")){
                    builder.html("</modeling:mright>");
                }

            } else if (e.isEnd()){
                // The end node's HTML is placed before the closing div that textLabel opened.
                builder.html(e.getNode().toHtml()).addEnter();
                builder.html("</div>");
            }
        }

        return true;
    }

    /**
     * Appends the opening TextLabel div to jsp and returns that same buffer. Its props hold
     * xformStyle only when mobile style is enabled.
     */
    private StringBuilder textLabel(Node node, StringBuilder jsp) {
        jsp.append("<div ");
        jsp.append("data-dojo-type=\"mui/form/TextLabel\" ");
        JSONObject props = new JSONObject();
        //由于兼容性问题存在（如ie8对word-break==break-all的识别差异），所以在行为不一致的地方处理style的修改，
        //并且在jsp页面根据环境是否支持(包括客户端浏览器、表单配置)选择性的显示
        if (ParseUtils.isEnableShowMobileStyle()) {
            String style = processBrowserCompatibilityStyle(node);
            props.accumulate("xformStyle", style);
        }
        ((LabelTag)node).removeAttribute("style");
        String jsonStr = props.toString();
        if (StringUtil.isNotNull(jsonStr)) {
            // Stripping the outer braces leaves bare JSON members for data-dojo-props. For
            // example, {"xformStyle":"a"} becomes "xformStyle":"a". An empty "{}" becomes empty,
            // so no props attribute is written.
            jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
        }
        if (StringUtil.isNotNull(jsonStr)) {
            jsp.append(
                    " data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr) + "\"");
        }
        jsp.append(">");
        jsp.append("\r\n");
        return jsp;
    }



    /**
     *
     * 处理浏览器兼容性style，用于控制ie8等firefox data-dojo-props没有完全编码问题
     *
     * @param   node
     * @return	String
     */
    private String processBrowserCompatibilityStyle(Node node) {
        // Builds the style string: it drops any word-break declaration, then appends word-break
        // and word-wrap values. For example, style "color:red" with no line attribute gives
        // "color:red;word-break:break-all;;word-wrap:break-word;".
        if (node instanceof LabelTag) {

            LabelTag tagNode = (LabelTag)node;

            String style = tagNode.getAttribute("style");
            if (style == null) {
                style = "";
            }
            style = style.replaceAll("(?i)word-break:\\s*\\w+(-\\w+)?(;)?", "");//先去掉word-break属性
            String lineStyle = tagNode.getAttribute("line");
            String wordBreakVal = "break-all";
            // Any case of "breakWord" selects break-word. Any other value, or a missing attribute,
            // keeps break-all.
            if ("breakWord".equalsIgnoreCase(lineStyle)) {
                wordBreakVal = "break-word";
            }
            StringBuffer sb = new StringBuffer(style);
            //兼容ie9
            //正则表达式括号表示要取的内容
            Pattern p = Pattern.compile("\\w*((?i)-ms-word-break\\s*:\\s*(\\S+)\\s*(;)?)\\w*");// -ms-word-break:keep-all;
            Matcher m = p.matcher(style);
            // Group 2 is the captured value after the colon. If no -ms-word-break declaration is
            // found, the line-based value is used instead.
            if (m.find() && m.groupCount() >= 2) {
                sb.append(";word-break:" + m.group(2) + ";");
            }else {
                sb.append(";word-break:");//兼容其他浏览器
                sb.append(wordBreakVal);
                sb.append(";");

            }

            //兼容ie9
            p = Pattern.compile("\\w*((?i)-ms-word-wrap\\s*:\\s*(\\S+)\\s*(;)?)\\w*");// -ms-word-wrap:keep-all;
            m = p.matcher(style);
            if (m.find()) {
                if(m.groupCount() >= 2) {
                    sb.append(";word-wrap:" + m.group(2) + ";");
                }
            }else {
                sb.append(";word-wrap:break-word;");//兼容其他浏览器
            }
            return sb.toString();
        }
        // Nodes that are not LabelTag give null.
        return null;

    }

    /**
     * Writes the same content lang tag as parse, using the id in the current fd_values. The node
     * argument is not read.
     */
    private void doParse(Node tagNode, JSPBuilder builder) {
        builder.html(
                "<xform:lang id='" + fd_values.optString("id", "")
                        + "' option='content'/>");
    }


}
