/*
 * Handles the web actions for authorization category records. It looks up its service bean by name
 * on first use and keeps it in a field. New forms are prefilled with the creation time and the
 * current user. The list query is filtered from request criteria. ExtendAction drives the request
 * flow and calls these overridden hooks at the right points.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.forms.SysAuthCategoryForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthCategory;
import com.selnotix.kmss.sys.authorization.service.ISysAuthCategoryService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAuthCategoryAction extends ExtendAction {

    protected ISysAuthCategoryService sysAuthCategoryService;

    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is looked up only while the field is null, so every later request reuses the
        // same service instance.
        if (sysAuthCategoryService == null) {
            sysAuthCategoryService = (ISysAuthCategoryService) getBean("sysAuthCategoryService");
        }
        return sysAuthCategoryService;
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        SysAuthCategoryForm sysAuthCategoryForm = (SysAuthCategoryForm) super.createNewForm(
                mapping, form, request, response);
        // The creation time is formatted as a "datetime" string in the request's locale, so the
        // form shows it in the user's own format.
        sysAuthCategoryForm.setDocCreateTime(DateUtil.convertDateToString(
                new Date(), "datetime", request.getLocale()));
        // The creator id and name both come from the current user, so the new record is stamped
        // with whoever opened the form.
        sysAuthCategoryForm.setDocCreatorId(UserUtil.getUser().getFdId());
        sysAuthCategoryForm.setDocCreatorName(UserUtil.getUser().getFdName());
        return sysAuthCategoryForm;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // CriteriaValue reads the request parameters, and CriteriaUtil turns them into conditions
        // on SysAuthCategory inside hqlInfo. The base implementation is not called here.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                SysAuthCategory.class);
    }

}
