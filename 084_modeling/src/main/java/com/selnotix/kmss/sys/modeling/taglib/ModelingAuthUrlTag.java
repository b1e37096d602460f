/*
 * JSP body tag that turns an operation id into a URL for the tag body to use. doStartTag asks the
 * modeling auth role service for the URL of fdOprId. It appends the request's fdId parameter when
 * present and stores the result as the page attribute modelingAuthUrl before the body is included.
 * doFinally removes that attribute and resets the tag, and doCatch only logs errors thrown during
 * the tag. The service is looked up from Spring on first use and kept in a field.
 */
package com.selnotix.kmss.sys.modeling.taglib;

import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取操作授权的URL
 *
 */
public class ModelingAuthUrlTag extends BodyTagSupport
        implements BodyTag, TryCatchFinally {
    private static final Logger log = LoggerFactory
            .getLogger(ModelingAuthUrlTag.class);
    private final static String pageUrlVarName = "modelingAuthUrl";
    private String fdOprId;

    public String getFdOprId() {
        return fdOprId;
    }

    public void setFdOprId(String fdOprId) {
        this.fdOprId = fdOprId;
    }

    public ModelingAuthUrlTag() {
    }

    @Override
    public void doCatch(Throwable err) throws Throwable {
        log.error("标签出错:", err);
    }

    @Override
    public void doFinally() {
        // Removing the attribute after each use keeps the URL from being seen by page content
        // after the tag.
        pageContext.removeAttribute(pageUrlVarName, PageContext.PAGE_SCOPE);
        release();
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            // Without an operation id no URL is published and the body is skipped.
            if (StringUtil.isNull(getFdOprId())) {
                log.warn("fdOprId不能为空");
                return Tag.SKIP_BODY;
            }
            String url = getSysModelingAuthRoleService().getUrlOperId(getFdOprId());
            String fdId = getRequest().getParameter("fdId");
            if(StringUtil.isNotNull(fdId)) {
                // The value is URL-encoded, so an fdId of "a b" is appended as "&fdId=a+b".
                url+="&fdId="+URLEncoder.encode(fdId, "UTF-8");
            }
            pageContext.setAttribute(pageUrlVarName, url);
            return Tag.EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            throw new JspException(e);
        }
    }

    @Override
    public int doEndTag() throws JspException {
        return Tag.EVAL_PAGE;
    }

    protected HttpServletRequest getRequest() {
        return (HttpServletRequest) pageContext.getRequest();
    }

    private ISysModelingAuthRoleService sysAuthRoleService;


    protected ISysModelingAuthRoleService getSysModelingAuthRoleService() {
        if (sysAuthRoleService == null) {
            sysAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
                    .getBean("sysModelingAuthRoleService");
        }
        return sysAuthRoleService;
    }


}
