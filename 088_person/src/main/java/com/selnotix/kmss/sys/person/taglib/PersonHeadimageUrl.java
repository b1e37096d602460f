/*
 * Produces the URL of a person's head image for a JSP page, either printing it or storing it in
 * the page attribute named by var. getImageUrl asks the person-info service for the path. When the
 * path is not already absolute, it is prefixed with the configured URL prefix for requests from
 * the KK app, or with the web application's context path when contextPath is set.
 */
package com.selnotix.kmss.sys.person.taglib;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class PersonHeadimageUrl extends SimpleTagSupport {

    /**
     * Read once when the class loads; an empty setting turns off the KK-app prefix.
     */
    private static final String URLPREFIX = ResourceUtil.getKmssConfigString("kmss.urlPrefix");

    private Boolean contextPath = false;

    private String size;

    private String personId;

    private SysOrgElement person;

    private String var;

    public Boolean getContextPath() {
        return contextPath;
    }

    public void setContextPath(Boolean contextPath) {
        this.contextPath = contextPath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPersonId() {
        // Uses the bound person's fdId when no id was set, and caches it.
        if (personId == null && getPerson() != null) {
            personId = getPerson().getFdId();
        }
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public SysOrgElement getPerson() {
        return person;
    }

    public void setPerson(SysOrgElement person) {
        this.person = person;
    }

    protected String getImageUrl() {
        String path = PersonInfoServiceGetter.getPersonHeadimageUrl(getPersonId(), getSize());
        HttpServletRequest request = (HttpServletRequest) ((PageContext)getJspContext()).getRequest();
        // Absolute paths are returned as the service gave them. A relative path such as /pic/x.jpg
        // becomes prefix + /pic/x.jpg for a KK-app request when a prefix is configured. Otherwise,
        // a contextPath of true with context /app gives /app/pic/x.jpg, and false leaves the path
        // relative.
        if (!PersonInfoServiceGetter.isFullPath(path)) {
            if(StringUtil.isNotNull(URLPREFIX)
                    && MobileUtil.isFromKKApp(new RequestContext(request))){
            	path = URLPREFIX + path;
            }else if (contextPath) {
                path = ((HttpServletRequest) ((PageContext)getJspContext()).getRequest()).getContextPath() + path;
            }
        }
        return path;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    @Override
    public void doTag() throws JspException {
        try {
            String url = getImageUrl();
            // With var set, nothing is written to the page.
            if (StringUtil.isNotNull(getVar())) {
                getJspContext().setAttribute(var, url);
            } else {
                getJspContext().getOut().print(url);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new JspException("获取头像链接失败", e);
        }
    }
}
