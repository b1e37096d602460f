/*
 * Personal navigation link that decides whether it may be pushed to the personal portal. It also
 * builds the URL the browser is forwarded to, wrapping iframe targets in home_iframe.jsp.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.person.forms.SysPersonMyNavLinkForm;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class SysPersonMyNavLink extends BaseNavLink<SysPersonMyNavCategory> {

    /**
     * 此条链接是否推送的个人门户，不包含在首页导航中的链接才可以
     */
    public Boolean getFdIsRedirect() {
        // True only when LinksHelp does not list this URL under the home navigation link type.
        return !LinksHelp.containsPathInType(LinkType.HOME_NAV, getFdUrl());
    }

    @Override
    public Class<?> getFormClass() {
        return SysPersonMyNavLinkForm.class;
    }

    public String getForwardUrl(String contextPath, HttpServletRequest request) {
        String url = getFdUrl();
        String target = getFdTarget();
        // 此处没有按照个人门户的配置，而是直接将外部/外链的也在iframe中打开
        if (StringUtil.isNotNull(url) && url.startsWith("http")) {
            // 外部链接或者外链都直接在iframe中打开
            target = "iframe";
        }
        // 跨服务器导航
        if (StringUtil.isNotNull(getFdSysLink())) {
            String xid = getFdSysLink();
            // A sys-link holding "://" after at least one character names a server key. The text
            // before "://" is looked up for a base URL, which is put in front of url. The link is
            // then forced into an iframe, with the aside and frame flags appended.
            if (xid.indexOf("://") > 0) {
                target = "iframe";
                String oa = getFdSysLink().substring(0, xid.indexOf("://"));
                url = new StringBuilder(
                        String.valueOf(LinkInfo.getServerUrlByKey(oa)))
                        .append(url).toString();
                url = url.concat(url.indexOf("?") > -1 ? "&" : "?").concat(
                        "j_aside=false&j_iframe=true&j_rIframe=true");
            }
        }
        // An http-prefixed url, a cross-server link, or a stored target of "iframe" in any case
        // all reach this wrapping step.
        if ("iframe".equalsIgnoreCase(target)) {
            try {
                url = url.concat(url.indexOf("?") > -1 ? "&" : "?").concat(
                        "iframe=true&LUIID=mainIframe");
                // Only relative URLs get the unencoded context path. With contextPath "/ctx",
                // "/km/a.jsp" becomes
                // "/sys/person/home_iframe.jsp?url=/ctx%2Fkm%2Fa.jsp%3Fiframe%3Dtrue%26LUIID%3DmainIframe".
                url = "/sys/person/home_iframe.jsp?url="
                        + (url.startsWith("http") ? "" : contextPath)
                        + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch keeps the url unencoded
                // only as a fallback.
                e.printStackTrace();
                url = "/sys/person/home_iframe.jsp?url=" + url;
            }
        }
        return url;
    }
}
