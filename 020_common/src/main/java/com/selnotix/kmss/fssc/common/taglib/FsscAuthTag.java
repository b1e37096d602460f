/*
 * Shows a JSP tag body only when a permission check for a company passes. authType selects one of
 * three FsscBaseAuthUtil checks, each run on fdCompanyId. doStartTag returns 1 (EVAL_BODY_INCLUDE)
 * when the check passes and 0 (SKIP_BODY) otherwise.
 */
package com.selnotix.kmss.fssc.common.taglib;

import com.selnotix.kmss.fssc.base.util.FsscBaseAuthUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 权限选择标签
 */
public class FsscAuthTag extends TagSupport {

    private static final long serialVersionUID = -6109108270791060029L;

    /**
     * 权限类型
     */
    private String authType;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    /**
     * 公司ID
     */
    private String fdCompanyId;

    public String getFdCompanyId() {
        return fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }

    @Override
    public int doStartTag() throws JspException {
        int reVal = 0;
        // A null or empty authType leaves reVal at 0, and so does any value other than staff,
        // manager or staffOrmanager, so the body is skipped.
        if (StringUtil.isNotNull(this.authType)) {
            try {
                if ("staff".equals(this.authType)) {
                    reVal = FsscBaseAuthUtil.isStaff(this.fdCompanyId) ? 1 : 0;
                } else if ("manager".equals(this.authType)) {
                    reVal = FsscBaseAuthUtil.isManager(this.fdCompanyId) ? 1 : 0;
                } else if ("staffOrmanager".equals(this.authType)) {
                    reVal = FsscBaseAuthUtil.isManagerOrStaff(this.fdCompanyId) ? 1 : 0;
                }
            } catch (NumberFormatException e) {
                reVal = 0;
            } catch (Exception e) {
                reVal = 0;
            }
        }
        return reVal;
    }

}
