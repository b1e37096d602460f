/*
 * Renders configured menu trees, fetched by type from SysConfigs, either as JavaScript calls that
 * build a client-side tree or as an HTML list of navigation links. Both paths walk the nodes
 * depth-first and render a node's children before deciding whether the node itself shows: a node
 * with an auth URL appears only if UserUtil.checkAuthentication passes, and a node without one
 * appears only if at least one child rendered. Labels come from ResourceUtil in the request
 * locale, and URLs pass through formatUrl, which fills ${name} placeholders from request
 * attributes and prefixes the context path.
 */
package com.selnotix.kmss.web;

import com.selnotix.kmss.sys.config.design.SysCfgTreeNode;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 菜单配置写入
 */
public class SysTreeWriter {

    public static String getTreeNodesJS(String type, HttpServletRequest request) {
        List treeNodes = SysConfigs.getInstance().getTreeNodes(type);
        return SysTreeWriter.getTreeNodesJS(treeNodes, request);
    }

    public static String getTreeNodesJS(List treeNodes,
            HttpServletRequest request) {
        // Returns an empty string when the list is null or no node is visible; top-level nodes
        // start at level 0, so they attach to nodes[0].
        StringBuffer jsCode = new StringBuffer();
        if (treeNodes != null) {
            for (int i = 0; i < treeNodes.size(); i++) {
                appendTreeNodeJs(jsCode, (SysCfgTreeNode) treeNodes.get(i),
                        request, 0);
            }
        }
        return jsCode.toString();
    }

    /**
     * Writes the node as nodes[level+1]=nodes[level].AppendURLChild(label[,url[,target]]) and then
     * its children, whose lines use nodes[level+1] as their parent, so the node's line must come
     * before theirs.
     */
    protected static void appendTreeNodeJs(StringBuffer jsCode,
            SysCfgTreeNode treeNode, HttpServletRequest request, int level) {
        // 先递归拼接子菜单 如果子菜单不存在,则必须配置权限,并且有权限
        StringBuffer childJsCode = new StringBuffer();
        // Children go into a separate buffer first so that its emptiness can decide whether a node
        // without an auth URL is shown.
        for (int i = 0; i < treeNode.getTreeNodes().size(); i++) {
            appendTreeNodeJs(childJsCode, (SysCfgTreeNode) treeNode
                    .getTreeNodes().get(i), request, level + 1);
        }
        // 配置了权限,则判断权限,若无权限，则不显示
        if (!StringUtil.isNull(treeNode.getAuthUrl())) {
            // A failed check hides the node and its whole subtree, including children that would
            // have passed on their own.
            if (!UserUtil.checkAuthentication(treeNode.getAuthUrl(), null)) {
                return;
            }
        } else {
            // 如果既无子菜单,又无权限配置,则不显示
            if (childJsCode.length() == 0) {
                return;
            }
        }
        // nodes[1]=nodes[0].AppendURLChild("日程安排Title");
        jsCode.append("nodes[" + (level + 1) + "]=nodes[" + level
                + "].AppendURLChild(");

        jsCode.append("\""
                + ResourceUtil.getString(treeNode.getMessageKey(), request
                        .getLocale()) + "\"");

        // 输出URL
        String url = treeNode.getUrl();
        // The target is written only when a URL is, because it is the positional argument after
        // the URL.
        if (!StringUtil.isNull(url)) {
            url = formatUrl(url, request);
            // 输出URL
            jsCode.append(",\"" + url + "\"");
            // 输出target
            if (!StringUtil.isNull(treeNode.getTarget()))
                jsCode.append(",\"" + treeNode.getTarget() + "\"");
        }
        jsCode.append(");\r\n");
        jsCode.append(childJsCode);
    }

    /**
     * 将url中带${}的内容，替换为request中对应属性的值
     * 
     * @param url
     * @param request
     * @return
     */
    protected static String formatUrl(String url, HttpServletRequest request) {
        // With url /km/view?id=${docId}, a request attribute docId of 42 and context path /app,
        // the loop yields /km/view?id=42 and the prefix step gives /app/km/view?id=42; a missing
        // attribute becomes an empty string.
        Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
        Matcher m = p.matcher(url);
        String att;
        Object obj;
        while (m.find()) {
            att = m.group(1);
            obj = request.getAttribute(att);
            url = StringUtil.replace(url, "${" + att + "}",
                    obj == null ? "" : obj.toString());
        }
        // Only root-relative URLs get the context path; absolute and relative URLs pass through
        // unchanged.
        if (url.startsWith("/")) {
            url = request.getContextPath() + url;
        }
        return url;
    }

    public static String getNavHTML(String type, HttpServletRequest request) {
        List treeNodes = SysConfigs.getInstance().getTreeNodes(type);
        return SysTreeWriter.getNavHTML(treeNodes, request);
    }

    public static String getNavHTML(List treeNodes, HttpServletRequest request) {
        StringBuffer htmlCode = new StringBuffer();
        if (treeNodes != null) {
            for (int i = 0; i < treeNodes.size(); i++) {
                SysTreeWriter.appendNavHTML(htmlCode,
                        (SysCfgTreeNode) treeNodes.get(i), request, 0);
            }
        }
        // Returns <ul></ul> when the list is null or no node is visible.
        return "<ul>" + htmlCode.toString() + "</ul>";
    }

    protected static void appendNavHTML(StringBuffer htmlCode,
            SysCfgTreeNode treeNode, HttpServletRequest request, int level) {
        StringBuffer childHtmlCode = new StringBuffer();
        for (int i = 0; i < treeNode.getTreeNodes().size(); i++) {
            appendNavHTML(childHtmlCode, (SysCfgTreeNode) treeNode
                    .getTreeNodes().get(i), request, level + 1);
        }
        // 配置了权限,则判断权限,若无权限，则不显示
        if (!StringUtil.isNull(treeNode.getAuthUrl())) {
            if (!UserUtil.checkAuthentication(treeNode.getAuthUrl(), null)) {
                return;
            }
        } else {
            // 如果既无子菜单,又无权限配置,则不显示
            if (childHtmlCode.length() == 0) {
                return;
            }
        }

        htmlCode.append("<li id=\"mysetting\">");
        htmlCode.append("<a");
        htmlCode.append(" style=\"cursor: pointer;\"");
        // A node without a URL produces openWin(this), with no URL or target arguments.
        htmlCode.append(" onclick=\"openWin(this,");

        String url = treeNode.getUrl();
        if (!StringUtil.isNull(url)) {
            url = formatUrl(url, request);
            htmlCode.append("'" + url + "'");
            if (!StringUtil.isNull(treeNode.getTarget()))
                htmlCode.append(",'" + treeNode.getTarget() + "'");
        }
        htmlCode.append(")\" >");
        htmlCode.append("<b class=\"ico_index\"><em></em></b>");
        htmlCode.append(ResourceUtil.getString(treeNode.getMessageKey(), request
                .getLocale()));
        htmlCode.append("</a></li>");

        // Children are appended as sibling li elements after their parent rather than nested
        // inside it, so the resulting list is flat.
        htmlCode.append(childHtmlCode);
    }
}
