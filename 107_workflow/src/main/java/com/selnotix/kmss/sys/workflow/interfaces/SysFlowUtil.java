/*
 * Static workflow helpers. Each query-building method passes its arguments straight to LbpmUtil,
 * either returning its result or letting it change the given HQLInfo in place. getDateAdd2Long
 * shifts a date by whole days in epoch milliseconds. addLinkToBuffer appends HTML document links
 * to a StringBuffer the caller owns: one link for each configured application-server site, or a
 * single default link when no site is set. The subject and node name are escaped through
 * escapeHtml.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 工作流工具类
 *
 */
public class SysFlowUtil {

    /**
     * 过滤整个HQLInfo,转化成 我要审批的查询条件
     *
     * @param tableName
     * @param hqlInfo
     * @return
     */
    public static HQLInfo buildLimitBlockForMyApproval(String tableName,
            HQLInfo hqlInfo) {
        return LbpmUtil.buildLimitBlockForMyApproval(tableName, hqlInfo);
    }

    /**
     * 过滤整个HQLInfo,转化成 我已审批的查询条件
     *
     * @param tableName
     * @param hqlInfo
     * @return
     */
    public static HQLInfo buildLimitBlockForMyApproved(String tableName,
            HQLInfo hqlInfo) {
        return LbpmUtil.buildLimitBlockForMyApproved(tableName, hqlInfo);
    }

    /**
     * 工作流增加我要审批的查询条件。具体查询语法参考Hibernate查询语法<br>
     *
     * <pre>
     *  @param tableName 流程名称
     *  @param whereBlock Hibernate查询语法语句拼装：null（或空字符）——类似where a.fdName='sample’
     * 或a.fdName='sample’ and a.docSubject like ‘%sample%’<br>
     *  @return String Hibernate查询语句，内含“我要审批”的查询条件<br>
     * </pre>
     * @deprecated 此方法不宜使用，因为需要加入HQLinfo条件，而whereBlock为单一字符串<br>
     *             参考：<br>
     *             com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil.changeMyAuditingHQLInfo(HQLInfo)
     *             方法
     */
    @Deprecated
    public static String buildMyAuditingWhereBlock(String tableName,
            String whereBlock) {
        return LbpmUtil.buildMyAuditingWhereBlock(tableName, whereBlock);
    }

    /**
     * 工作流增加我已审批的查询条件。具体查询语法参考Hibernate查询语法<br>
     *
     * <pre>
     * @param tableName 流程名称
     * @param whereBlock Hibernate查询语法语句拼装：null（或空字符）——类似where a.fdName='sample’
     * 或a.fdName='sample’ and a.docSubject like ‘%sample%’<br>
     * @return String Hibernate查询语句，内含“我已审批”的查询条件
     * </pre>
     * @deprecated 此方法不宜使用，因为需要加入HQLinfo条件，而whereBlock为单一字符串<br>
     *             参考：<br>
     *             com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil.changeMyAuditedHQLInfo(HQLInfo)
     *             方法
     */
    @Deprecated
    public static String buildMyAuditedWhereBlock(String tableName,
            String whereBlock) {
        return LbpmUtil.buildMyAuditedWhereBlock(tableName, whereBlock);
    }

    @Deprecated
    public static void changeMyAuditingHQLInfo(HQLInfo hqlInfo)
            throws Exception {
        // Unlike the other wrappers this one declares Exception, passing on anything LbpmUtil
        // throws.
        LbpmUtil.changeMyAuditingHQLInfo(hqlInfo);
    }

    @Deprecated
    public static void changeMyAuditedHQLInfo(HQLInfo hqlInfo) {
        LbpmUtil.changeMyAuditedHQLInfo(hqlInfo);
    }

    /**
     * 日期加上相关天数
     *
     * @param date
     *            日期
     * @param day
     *            几天
     * @return
     */
    public static long getDateAdd2Long(Date date, Long day) {
        // The product is computed as a long, because day.longValue() is a long before the
        // multiplications, so large day counts don't overflow int. A day is 86,400,000 ms, so day
        // = 2 adds 172,800,000. A null day throws NullPointerException, and a negative day moves
        // the date back.
        return date.getTime() + day.longValue() * 24 * 60 * 60 * 1000;
    }

    /**
     * 格式化workflow文档访问链接
     *
     * @param sb
     * @param url
     * @param subject
     * @param nodeName
     */
    public static void addLinkToBuffer(StringBuffer sb, String url,
            String subject, String nodeName) {
        // The site list is one semicolon-separated config value, and each trimmed name picks its
        // own keys. For example, "a; b" reads kmss.appsvr.a.urlPrefix and then
        // kmss.appsvr.b.urlPrefix.
        String maildns = ResourceUtil.getKmssConfigString("kmss.appsvr.dns");
        // A null or empty site list goes to the else branch, which writes a single link built with
        // the one-argument formatUrl(url).
        if (!StringUtil.isNull(maildns)) {
            // 获取当前站点name;
            String[] dns = maildns.split(";");
            for (int i = 0; i < dns.length; i++) {
                String urlPrefix = ResourceUtil
                        .getKmssConfigString("kmss.appsvr." + dns[i].trim() + ".urlPrefix");
                // Only one trailing slash is removed, so "host/" becomes "host" before
                // StringUtil.formatUrl joins it with url.
                if (urlPrefix.endsWith("/")) {
                    urlPrefix = urlPrefix.substring(0, urlPrefix.length() - 1);
                }
                if (!urlPrefix.startsWith("http")) {
                    urlPrefix = "http://" + urlPrefix;
                }
                String title = ResourceUtil
                        .getKmssConfigString("kmss.appsvr." + dns[i].trim() + ".title");
                // Each site adds one line: a localized label, then the linked escaped subject
                // followed by the site title in full-width parentheses, then the node label and
                // the escaped node name, ending in <br>.
                sb.append(ResourceUtil.getString("SysWfTask.util.task.doc",
                        "sys-workflow") + "：<a href='")
                .append(StringUtil.formatUrl(url, urlPrefix)).append("'>").append(escapeHtml(subject))
                .append("（").append(title).append("）")
                .append("</a>，" + ResourceUtil.getString("sysWfProcessTable.nodeId",
                        "sys-workflow") + "：")
                .append(escapeHtml(nodeName)).append("<br>");
            }
        } else {
            sb.append(ResourceUtil.getString("SysWfTask.util.task.doc",
                    "sys-workflow") + "：<a href='")
            .append(StringUtil.formatUrl(url)).append("'>").append(escapeHtml(subject))
            .append(
                            "</a>，" + ResourceUtil.getString("sysWfProcessTable.nodeId",
                            "sys-workflow") + "：")
            .append(escapeHtml(nodeName)).append("<br>");
        }
    }

    /**
     * Escapes the five HTML-special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     * Null is returned as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // Initial capacity equals the input length; the builder grows as entities make the output
        // longer.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&#39;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }
}
