/*
 * Turns a designer tab control into mobile markup written into the parse context's JSP; the
 * control is a table whose rows marked with lks_labelname and lks_labelindex are the tabs. parse
 * first marks the first begin element's table tag as mobile, keeps its formDesign value as
 * __formDesign and prefixes its class with muiNormal, then calls buildMobile. buildMobile fills
 * three buffers in one pass over the child elements: the container opening, a nav bar with one li
 * per tab, and a view area with one panel per tab. Other form-design content is rendered into that
 * view area through the context's handlers. Each nav item and its panel are paired by a shared
 * label_fd_ id.
 */
package com.selnotix.kmss.sys.xform.mobile.designer.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.TableTag;

@ParseAnnotation(acceptType = "mutiTab", removeDesignAttrs = false)
public class MobileTabHtmlControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        TableTag tabNode = null;
        // Only the first begin element is handled: it is cast to a TableTag, and the break at the
        // end stops the loop after it, so end elements before it are skipped.
        for (ParseElement e : elem) {
            if (!e.isBegin()) {
                continue;
            }
            tabNode = (TableTag)e.getNode();
            tabNode.setAttribute("mobile", "true");
            // The design-time formDesign value is kept under the name __formDesign, so the value
            // survives while the original attribute is gone.
            String formDesign = tabNode.getAttribute("formDesign");
            if (StringUtil.isNotNull(formDesign)) {
                tabNode.removeAttribute("formDesign");
                tabNode.setAttribute("__formDesign", formDesign);
            }
            
            // Existing classes are kept after muiNormal; for example class "tabA" becomes
            // "muiNormal tabA", and a missing or empty class becomes just "muiNormal".
            String styleClass = tabNode.getAttribute("class");
            if (StringUtil.isNotNull(styleClass)) {
                styleClass = new StringBuilder("muiNormal ").append(styleClass).toString();
            } else {
                styleClass = "muiNormal";
            }
            tabNode.setAttribute("class", styleClass);
            break;
        }
        buildMobile(elem, context);
        return true;
    }

    private void buildMobile(ParseElement elem, ParseContext context) throws Exception {
        StringBuffer html = new StringBuffer();
        StringBuffer navHtml = new StringBuffer();
        StringBuffer viewHtml = new StringBuffer();
        TagNode tbNode = elem.getTagNode();
        int tabCount = 0;

        // Shared name of every nav item and tab panel; an id of "tab1" gives "tab1_mobile", and a
        // missing id gives "null_mobile" because String.valueOf renders null as "null".
        String mutiTabId = new StringBuilder(String.valueOf(tbNode.getAttribute("id"))).append("_mobile").toString();
        // Holds the lks_labelindex of the tab shown first; when it is absent no row matches below,
        // so every panel starts hidden.
        String currentLable = tbNode.getAttribute("lks_currentlabel");

        // 取到table的jsp，往外面添加div标签,然后添加tab头
        tbNode.setAttribute("class", "mutiTabContainer");
        tbNode.setAttribute("id", tbNode.getAttribute("id"));
        // The container opens with the table tag's markup rewritten as a div; its closing tag is
        // the final "</div>" appended at the end.
        html.append(tbNode.toHtml().replace("<table", "<div"));
        navHtml.append("<div key=\"mutiTabNav\" class=\"mblScrollableView muiNavbar muiMutiTab mutiTabNav\">"
                + "<ul class=\"muiNavbarContainer\">");
        viewHtml.append("<div key=\"mutiTabView\" class=\"mutiTabNav\">");
        ParseIterator iter = elem.newParseIteratorAdapter();
        while (iter.hasNext()) {
            ParseElement childElem = iter.nextTagNode();
            TagNode childNode = childElem.getTagNode();
            // Only rows carrying both lks_labelname and lks_labelindex become tabs, and each one
            // opens a new panel in viewHtml.
            if ("tr".equalsIgnoreCase(childNode.getTagName()) && StringUtil.isNotNull(childNode
                    .getAttribute("lks_labelname")) && StringUtil.isNotNull(childNode
                            .getAttribute("lks_labelindex"))) {
                tabCount++;
                String labelName = childNode.getAttribute("lks_labelname");
                String labelIndex = childNode.getAttribute("lks_labelindex");
                String id = childNode.getAttribute("id");
                // Closes the previous tab's panel before opening the next one, so content found
                // between two tab rows lands in the earlier tab's panel.
                if (tabCount > 1) {
                    viewHtml.append("</div>");
                }

                // 如果是选中的默认当前tab
                if (labelIndex.equalsIgnoreCase(currentLable)) {
                    childNode.setAttribute("class", "muiNavitem muiMutiTabItem muiNavitemSelected");
                    viewHtml.append(new StringBuilder("<div name=\"").append(mutiTabId).append("\" labelId=\"label_fd_")
                            .append(id).append("\">"));
                } else {
                    childNode.setAttribute("class", "muiNavitem muiMutiTabItem");
                    viewHtml.append(new StringBuilder("<div name=\"").append(mutiTabId).append("\" labelId=\"label_fd_")
                            .append(id).append("\" style=\"display:none\">"));
                }
                // Renaming the row to label_fd_ plus its id makes the nav item's id match the
                // labelId of the panel opened above, which is how the two are paired.
                childNode.setAttribute("id", new StringBuilder("label_fd_").append(id).toString());
                childNode.setAttribute("name", mutiTabId);
                childNode.setAttribute("onmousedown", "MobileDesigner.instance.switchMutiTab(this)");
                // Style is removed before the row is serialized, so inline styles from the
                // designer do not reach the nav item.
                childNode.removeAttribute("style");

                // tab页，把tr转换为li
                navHtml.append(childNode.toHtml().replace("<tr", "<li"));
                navHtml.append(new StringBuilder("<span class=\"muiNavitemSpan\">").append(labelName).append("</span>"));
                navHtml.append("<div class=\"muiNavitemBottom\"></div>");
                navHtml.append("</li>");
            } else {
                // Non-tab children are rendered through the full handler set, their tbody tags are
                // stripped, and the result goes into whichever panel is open; content before the
                // first tab row sits directly in the view container.
                if (childElem.isFormDesign()) {
                    String templateJsp = ParseUtils.parse2Html(childElem.newParseIteratorAdapter(), context.getLexer(),
                            context.getHandlers());
                    viewHtml.append(templateJsp.replace("<tbody>", "").replace("</tbody>", ""));

                }
            }
        }
        // Closes the last tab's panel; skipped when no tab rows were found, since no panel was
        // opened.
        if (tabCount > 0) {
            viewHtml.append("</div>");
        }
        navHtml.append("</ul></div>");
        viewHtml.append("</div>");

        // Final order is container div, nav bar, view area, then the container's closing tag, all
        // appended to the shared JSP buffer.
        html.append(navHtml.toString());
        html.append(viewHtml.toString());
        html.append("</div>");

        context.getJsp().append(html);
    }

    private StringBuilder filter(TableTag tabNode, StringBuilder templateJsp) {
        StringBuilder sb = new StringBuilder();
        
        if(templateJsp.length() > 0) {
            String tmpStr = templateJsp.toString().toLowerCase();
            if(tmpStr.indexOf("<tr") > -1) {
                templateJsp.delete(tmpStr.indexOf("<tr"), tmpStr.indexOf("</tr>") + 5);
            }
            Pattern p = Pattern.compile("<tr[^<>]*?\\slks_labelname=['\"]?(.*?)['\"]?\\s.*?>",Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(templateJsp);
            while (m.find()) {
                String mStr = m.group(0);
                String newStr = mStr.replace("style", "_style");
                templateJsp.replace(templateJsp.indexOf(mStr), templateJsp.indexOf(mStr) + mStr.length(), newStr);
            }
            sb.append(templateJsp);
        }
        if(sb.length() == 0) {
            sb = templateJsp;
        }
        return sb;
    }
}
