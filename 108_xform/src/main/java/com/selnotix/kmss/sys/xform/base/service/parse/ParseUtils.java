/*
 * Static helpers shared by the form-template parse. Predicates read the design-time attributes
 * formDesign, fd_type and fd_hideInMainModel to classify tags, and removeDesignAttrs strips them
 * again. Other helpers unwrap handler decorators, build the xformflag wrapper markup placed around
 * a rendered control, create the ParseLexer and ParseContext a parse starts from, and run a nested
 * ParseExecutor over an iterator to render part of a template to an HTML string. The remaining
 * methods read or write mobile alignment and style attributes and format dojo properties.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormDefaultSettingService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class ParseUtils {
    private static final Log logger = LogFactory.getLog(ParseUtils.class);

    public static final void removeDesignAttrs(TagNode tagNode) {
        // Once these are gone the tag no longer passes isFormDesign, isType or the
        // fd_hideInMainModel part of isHideInMainModel.
        tagNode.removeAttribute("fd_type");
        tagNode.removeAttribute("fd_values");
        tagNode.removeAttribute("formDesign");
        tagNode.removeAttribute("fd_hideInMainModel");
    }

    public static final boolean isFormDesign(TagNode tagNode) {
        // Exact, case-sensitive match; a tag without the attribute gives null and so false.
        return "selnotix".equals(tagNode.getAttribute("formDesign"));
    }

    public static final boolean isFormDesign(Node node) {
        // Text, remark and other non-tag nodes are never form-design nodes.
        if (node instanceof TagNode && isFormDesign((TagNode) node))
            return true;
        return false;
    }

    public static final boolean isTextLabelNode(TagNode tagNode) {
        // Needs both the form-design marker and fd_type textLabel.
        if (isFormDesign(tagNode) && "textLabel".equals(tagNode.getAttribute("fd_type"))) {
            return true;
        }
        return false;
    }

    public static final boolean isTextLabelNode(Node node) {
        if (node instanceof TagNode && isTextLabelNode((TagNode) node))
            return true;
        return false;
    }

    /**
     * 内置模板默认隐藏的控件类型
     */
    public static final List<String> hideInMainModelControls = Arrays.asList("relationRule",
            "relationEvent", "jsp","brcontrol");

    /**
     * 判断是否内置模板默认隐藏字段
     *
     * @param node
     * @return true/false
     */
    public static final boolean isHideInMainModel(Node node) {
        if (node instanceof TagNode && isHideInMainModel((TagNode) node))
            return true;
        return false;
    }

    /**
     * 判断是否内置模板默认隐藏字段
     *
     * @param tagNode
     * @return true/false
     */
    public static final boolean isHideInMainModel(TagNode tagNode) {
        // Unlike isType, no form-design marker is required.
        String fd_hideInMainModel = tagNode.getAttribute("fd_hideInMainModel");
        // Hidden when fd_type is in the list or the attribute is exactly "true"; fd_type "jsp" is
        // hidden whatever fd_hideInMainModel says, while "TRUE" alone does not hide since equals
        // is case-sensitive.
        if (hideInMainModelControls.contains(tagNode.getAttribute("fd_type"))
                || (StringUtil.isNotNull(fd_hideInMainModel) && fd_hideInMainModel.equals("true"))) {
            return true;
        }
        return false;
    }

    public static final boolean isType(String name, TagNode tagNode) {
        // name must not be null, since equals is called on it.
        if (isFormDesign(tagNode) && name.equals(tagNode.getAttribute("fd_type"))) {
            return true;
        }
        return false;
    }

    public static final boolean isType(String name, Node node) {
        if (node instanceof TagNode && isType(name, (TagNode) node))
            return true;
        return false;
    }

    public static ParseHandler getSourceParseHandler(ParseHandler handler) {
        ParseHandler source = handler;
        // Follows the chain to the first handler that is not a wrapper; the chain must end in such
        // a handler or null, which is returned as is.
        while (source instanceof ParseHandlerWraper) {
            source = ((ParseHandlerWraper) source).getWrappedParseHandler();
        }
        return source;
    }

    public static boolean hasWrapWith(ParseHandler handler, Class<?> type) {
        ParseHandler source = handler;
        while (source instanceof ParseHandlerWraper) {
            // Only wrappers in the chain are tested: if A wraps a plain B and type is B's class,
            // the loop stops at B before testing it and returns false.
            if (type.isAssignableFrom(source.getClass()))
                return true;
            source = ((ParseHandlerWraper) source).getWrappedParseHandler();
        }
        return false;
    }

    public static String buildControlWrapHTMLBegin(TagNode tagNode,
            Class clz) {
        StringBuffer html = new StringBuffer();
        String id = tagNode.getAttribute("id");
        String flagId = getFieldName(tagNode);
        // The modeling rights tag is emitted only when that module exists, and
        // buildControlWrapHTMLEnd closes it under the same check.
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            html.append("<modeling:mright refId=\"").append(id).append("\">");
        }
        html.append("<xformflag ");
        // The id is the field name prefixed, so tag id fd_1 gives
        // id="_xform_extendDataFormInfo.value(fd_1)".
        html.append("id=\"_xform_").append(flagId).append("\"");
        boolean clzHasAnno = clz.isAnnotationPresent(ParseAnnotation.class);
        // The handler class's ParseAnnotation acceptType values, passed with ';' to
        // ArrayUtil.concat, become _xform_type; a class without the annotation or with an empty
        // array gets no such attribute.
        if (clzHasAnno) {
            ParseAnnotation annotation = (ParseAnnotation) clz
                    .getAnnotation(ParseAnnotation.class);
            String[] type = annotation.acceptType();
            if (type.length > 0) {
                html.append(" _xform_type=\"").append(ArrayUtil.concat(type, ';'))
                        .append("\"");
            }
        }
        html.append(">");
        return html.toString();
    }

    public static String buildControlWrapHTMLBegin(TagNode tagNode,
            Class clz, boolean isHide) {
        StringBuffer html = new StringBuffer();
        String id = tagNode.getAttribute("id");
        String flagId = getFieldName(tagNode);
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            html.append("<modeling:mright refId=\"").append(id).append("\">");
        }
        // Same markup as the two-argument form, plus an inline display:none when isHide is true.
        String displayHide = isHide ? " style=\"display:none\"" : "";
        html.append("<xformflag ");
        html.append("id=\"_xform_").append(flagId).append("\"").append(displayHide);
        boolean clzHasAnno = clz.isAnnotationPresent(ParseAnnotation.class);
        if (clzHasAnno) {
            ParseAnnotation annotation = (ParseAnnotation) clz
                    .getAnnotation(ParseAnnotation.class);
            String[] type = annotation.acceptType();
            if (type.length > 0) {
                html.append(" _xform_type=\"").append(ArrayUtil.concat(type, ';'))
                        .append("\"");
            }
        }
        html.append(">");
        return html.toString();
    }

    public static String buildControlWrapHTMLEnd() {
        StringBuffer html = new StringBuffer();
        // Closes in reverse order of the begin markup; the pair matches only while the module
        // check gives the same answer for both calls.
        html.append("</xformflag>");
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            html.append("</modeling:mright>");
        }
        return html.toString();
    }

    public static final String getFieldName(String fdId) {
        // fdId fd_1 gives extendDataFormInfo.value(fd_1).
        return new StringBuilder("extendDataFormInfo.value(").append(fdId)
                .append(")").toString();
    }

    public static final String getFieldName(TagNode tagNode) {
        return getFieldName(tagNode.getAttribute("id"));
    }

    public static Lexer newLexer(String htmlContent) {
        // A ParseLexer is needed because ParseIterator casts its lexer to one and depends on its
        // node listeners.
        Lexer lexer = new ParseLexer(htmlContent);
        // Tags are built by the library's prototype-based factory rather than the lexer's default
        // factory.
        lexer.setNodeFactory(new PrototypicalNodeFactory());
        return lexer;
    }

    public static ParseContext newParseContext(String htmlContent,
            ParseControlsList handlers) {
        // Capacity hint only, sized to the input length.
        StringBuilder jsp = new StringBuilder(htmlContent.length());
        Lexer lexer = ParseUtils.newLexer(htmlContent);
        return new ParseContext(lexer, jsp, handlers);
    }

    public static String getStyle(ParseElement elem) {
        String style = "";
        // Non-tag elements give ""; a tag without a style attribute gives null.
        if (elem.isTagNode()) {
            TagNode tagNode = elem.getTagNode();
            style = tagNode.getAttribute("style");
        }
        return style;
    }

    public static String getAlign(ParseElement elem) {
        String align = "";
        if (elem.isTagNode()) {
            TagNode tagNode = elem.getTagNode();
            align = tagNode.getAttribute("mobileAlign");
        }
        return align;
    }

    public static void setAlign(ParseElement elem, String align) {
        if (elem.isTagNode()) {
            TagNode tagNode = elem.getTagNode();
            // A null or empty align leaves any existing mobileAlign attribute unchanged.
            if (StringUtil.isNotNull(align)) {
                tagNode.setAttribute("mobileAlign", align);
            }
        }
    }

    /**
     * 从指定的css style字符串中，提取出font-family和color样式，供移动端使用
     */
    public static String buildMobileStyle(String style) {
        StringBuffer mobileStyleBuffer = new StringBuffer();
        // Null or empty input short-circuits to "".
        if (StringUtil.isNull(style)) {
            return "";
        }
        // Only the first match of each pattern is kept, font-family first, then color;
        // "font-family:Arial; color:rgb(1, 2, 3);width:10px" yields "font-family:Arial;
        // color:rgb(1, 2, 3);".
        Pattern fontStylePattern = Pattern
                .compile("\\w*((?i)font-family\\s*:\\s*\\S+\\s*(;)?)\\w*");
        // The lookbehind keeps background-color and similar names from matching; only rgb() colour
        // values are picked up, so hex colours are not.
        Pattern colorPattern = Pattern
                .compile("\\w*(?<![\\w-])((?i)color\\s*:\\s*rgb\\(\\d+,\\s*\\d+,\\s*\\d+\\)\\s*(;)?)\\w*");
        List<Pattern> patternList = new ArrayList<Pattern>(16);
        patternList.add(fontStylePattern);
        patternList.add(colorPattern);
        for (Pattern p : patternList) {
            Matcher mathcer = p.matcher(style);
            if (mathcer.find() && mathcer.groupCount() >= 1) {
                mobileStyleBuffer.append(mathcer.group(1));
            }
        }
        return mobileStyleBuffer.toString();
    }

    /**
     * 能否展示移动端样式
     */
    public static boolean isEnableShowMobileStyle() {
        // The bean lookup sits outside the try, so a failure there propagates instead of yielding
        // false.
        SysFormDefaultSettingService sysFormDefaultSetting = (SysFormDefaultSettingService) SpringBeanUtil
                .getBean("sysFormDefaultSettingService");
        boolean showStyle = false;
        try {
            List dataList = sysFormDefaultSetting.getDataList(null);
            if (!ArrayUtil.isEmpty(dataList)) {
                // Only the first settings row is read.
                Map map = (Map) dataList.get(0);
                if (map != null) {
                    Object obj = map.get("showMobileStyle");
                    // True only for a String value equal to "true" ignoring case; a non-String
                    // value throws ClassCastException, which the catch turns into false.
                    if (obj != null
                            && "true".equalsIgnoreCase((String) obj)) {
                        showStyle = true;
                    }
                }
            }
        } catch (Exception e) {
            showStyle = false;
        }
        return showStyle;
    }

    /**
     * 转成Html字符串
     */
    public static String parse2Html(ParseIterator iterator, Lexer lexer,
            ParseControlsList handlers) {
        StringBuilder templateJsp = new StringBuilder();
        try {
            ParseContext tmpContext = new ParseContext(lexer, templateJsp,
                    new ParseControlsList(handlers));
            // The fallback drops every element that no given handler accepts, so only handler
            // output reaches the returned string.
            ParseExecutor executor = new ParseExecutor(tmpContext,
                    ParseExecutor.DO_NOTHING_HANDLER);
            executor.execute(iterator);
        } catch (Exception e) {
            // Whatever was built before the failure is discarded, so an empty string is returned.
            logger.error("解析成html失败！", e);
            templateJsp.setLength(0);
        }
        return templateJsp.toString();
    }

    /**
     * 获取dojo props
     */
    public static String getPropsJsp(JSONObject props) {
        String propsStr = props.toString();
        if (StringUtil.isNotNull(propsStr)) {
            // Strips the outer braces of the serialized object, so {"a":1} becomes "a":1 and an
            // empty object becomes an empty string.
            propsStr = propsStr.substring(1, propsStr.length() - 1);
        }
        if (StringUtil.isNotNull(propsStr)) {
            // The remaining text is XML-escaped so it can sit inside the double-quoted
            // data-dojo-props attribute; an empty result gives "" and no attribute.
            return "data-dojo-props=\""
                    + StringUtil.XMLEscape(propsStr) + "\"";
        }
        return "";
    }

}
