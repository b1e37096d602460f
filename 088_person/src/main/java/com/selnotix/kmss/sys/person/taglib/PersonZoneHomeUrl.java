/*
 * Produces the link to a person's personal zone home page for a JSP page. getZoneUrl takes the
 * homepage path from the person-info service for the id from getPersonId, and doTag either stores
 * it under var or prints it.
 */
package com.selnotix.kmss.sys.person.taglib;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/***
 * 获取个人空间链接
 *
 */
public class PersonZoneHomeUrl extends SimpleTagSupport {

    private String personId;

    private SysOrgElement person;

    private String var;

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

    @Override
    public void doTag() throws JspException {
        try {
            String url = getZoneUrl();
            if (StringUtil.isNotNull(getVar())) {
                getJspContext().setAttribute(var, url);
            } else {
                getJspContext().getOut().print(url);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new JspException("获取空间链接失败", e);
        }
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    protected String getZoneUrl() {
        String path = PersonInfoServiceGetter.getPersonInfoService().getHomepage(getPersonId());
        // Relative paths always get the context path, with no switch to turn this off. With
        // context /app, the path /zone/home becomes /app/zone/home, while absolute paths are left
        // alone.
        if (!PersonInfoServiceGetter.isFullPath(path)) {
            path = ((HttpServletRequest) ((PageContext)getJspContext()).getRequest()).getContextPath() + path;
        }
        return path;
    }
}
