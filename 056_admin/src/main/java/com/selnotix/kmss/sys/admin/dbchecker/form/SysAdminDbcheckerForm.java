/*
 * Form bean holding the two inputs of a database check request: a single check type string and an
 * array of check scopes. The setters receive the bound values, and reset puts both back to
 * defaults before each new binding.
 */
package com.selnotix.kmss.sys.admin.dbchecker.form;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAdminDbcheckerForm extends BaseForm {
    private static final long serialVersionUID = 6814830317787404627L;

    private String fdCheckType;// 检查类型

    /**
     * An array, so several scopes can be chosen at once; it is null until bound, and reset sets it
     * back to null.
     */
    private String[] fdCheckScope;// 检查范围

    /**
     * @return 返回 检查类型
     */
    public String getFdCheckType() {
        return fdCheckType;
    }

    /**
     * @param fdCheckType 要设置的 检查类型
     */
    public void setFdCheckType(String fdCheckType) {
        this.fdCheckType = fdCheckType;
    }

    /**
     * @return 返回 检查范围
     */
    public String[] getFdCheckScope() {
        return fdCheckScope;
    }

    /**
     * @param fdCheckScope 要设置的 检查范围
     */
    public void setFdCheckScope(String[] fdCheckScope) {
        this.fdCheckScope = fdCheckScope;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Restoring the defaults before super.reset means a request that omits these fields gets
        // type "1" and no scope, rather than values left over from an earlier request.
        this.fdCheckType = "1";
        this.fdCheckScope = null;
        super.reset(mapping, request);
    }
}
