/*
 * Manages system tab categories on top of BaseCategoryAction. New forms are prefilled with the
 * creator, the current time and an optional type. list returns either every link category or a
 * typed, filtered and sorted query limited by an editor permission check. all returns every tab
 * category. getActionForward sends the edit view of "page"-type categories to a separate "page"
 * forward. The service is fetched once by bean name and cached.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.person.forms.SysPersonSysTabCategoryForm;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonSysTabCategoryService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysPersonSysTabCategoryAction extends BaseCategoryAction {

	private ISysPersonSysTabCategoryService sysPersonSysTabCategoryService;

	@Override
	protected ISysPersonSysTabCategoryService getServiceImp(
			HttpServletRequest request) {
		if (sysPersonSysTabCategoryService == null) {
			sysPersonSysTabCategoryService = (ISysPersonSysTabCategoryService) getBean(
					"sysPersonSysTabCategoryService");
		}
		return sysPersonSysTabCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysPersonSysTabCategoryForm tabForm = (SysPersonSysTabCategoryForm) super.createNewForm(
				mapping, form, request, response);
		// The creator name and creation time are set only for display on the new form. The time is
		// formatted as a datetime string for the request's locale.
		tabForm.setDocCreatorName(UserUtil.getUser().getFdName());

        tabForm.setDocCreateTime(DateUtil.convertDateToString(new Date(),
                "datetime", request.getLocale()));

		// 新建链接的时候直接指定类型
		String type = request.getParameter("type");
		// A blank type parameter leaves the form's type as the parent's createNewForm set it.
		if (StringUtil.isNotNull(type)) {
			tabForm.setFdType(type);
		}
		return tabForm;
	}
	

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// This start mark is paired with the end mark after the catch block, so timing is logged
		// even when the query fails.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String type = request.getParameter("type");
			List<SysPersonSysTabCategory> list = Collections.emptyList();
			// With no type the service's link-category lookup is used, and the request's sort and
			// filter parameters are ignored.
			if (StringUtil.isNull(type)) {
				// 未指定类型时查询所有链接分类
				list = getServiceImp(request).findAllLinksCategories();
			} else {
				String orderby = request.getParameter("orderby");
				String ordertype = request.getParameter("ordertype");
				// The sort is kept only if HQLUtil.isPropertyList accepts it. Any other value sets
				// it to null, which means no explicit order.
				if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
					orderby = null;
				}
				// "down", in any letter case, appends " desc":
				// orderby=docCreateTime&ordertype=DOWN gives "docCreateTime desc". ordertype has
				// no effect without a valid orderby.
				if ((ordertype != null) && "down".equalsIgnoreCase(ordertype) && orderby != null) {
					orderby = orderby + " desc";
				}

				HQLInfo info = new HQLInfo();
				// The type condition goes on the HQLInfo before CriteriaUtil applies the request's
				// filter criteria to the same object, and the :type value is bound after that.
				info.setWhereBlock("sysPersonSysTabCategory.fdType = :type");
				CriteriaValue cv = new CriteriaValue(request);
				CriteriaUtil.buildHql(cv, info, SysPersonSysTabCategory.class);
				info.setParameter("type", type);
				info.setOrderBy(orderby);
				
				// The query is limited by the SYS_EDITOR authorisation check, so this branch lists
				// only what the current user may edit.
				info.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_EDITOR);
				list = getServiceImp(request).findList(info);
			}
			// The result is recorded in the user operation log under the service's model name,
			// whichever branch produced it.
			UserOperHelper.logFindAll(list, getServiceImp(request)
					.getModelName());
			request.setAttribute("list", list);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
    }

    /*
     * 系统页签与摘要
     */
    public ActionForward all(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-all", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Unlike list, this takes no type, sort or criteria parameters and runs no permission
            // check in this method.
            List<SysPersonSysTabCategory> list = getServiceImp(request).findAllTabCategories();
            request.setAttribute("list", list);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-all", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("all", mapping, form, request, response);
        }
    }

    /**
     * 类型为page的分类编辑时转到page页面
     */
    @Override
    protected ActionForward getActionForward(String defaultForward,
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
		// The switch applies only when the form is a tab-category form, the requested forward is
		// "edit" and the type is "page". Every other case keeps the given forward.
		if (form instanceof SysPersonSysTabCategoryForm) {
			SysPersonSysTabCategoryForm sysForm = (SysPersonSysTabCategoryForm) form;
            if ("edit".equals(defaultForward)
					&& "page".equals(sysForm.getFdType())) {
				return super.getActionForward("page", mapping, form, request,
						response);
            }
        }
		return super.getActionForward(defaultForward, mapping, form, request,
				response);
	}
}
