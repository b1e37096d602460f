/*
 * Handles web requests for modeling application spaces: the list page, the new, edit, save and
 * update pages, JSON and lui-source data lookups, an index page with access and existence checks,
 * and a check run before deleting. Most work goes to IModelingAppSpaceService, which is looked up
 * by bean name on first use and cached in a field; the listview dictionary service is cached the
 * same way. Save and update accept only POST and the JSON lookup only GET. Errors are gathered in
 * KmssMessages and routed to the failure or edit forward, and lookups hand their results to the
 * "lui-source" forward.
 */
package com.selnotix.kmss.sys.modeling.base.space.actions;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.space.forms.ModelingAppSpaceForm;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.modeling.base.space.service.IModelingAppSpaceService;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class ModelingAppSpaceAction extends ExtendAction {
    /**
     * Holds the space service once getServiceImp has looked it up; until then it is null.
     */
    protected IModelingAppSpaceService modelingAppSpaceService;

    @Override
	protected IModelingAppSpaceService getServiceImp(HttpServletRequest request) {
        // The bean is fetched by name on the first call only, and later calls return the cached
        // instance.
        if (modelingAppSpaceService == null) {
            modelingAppSpaceService = (IModelingAppSpaceService) getBean("modelingAppSpaceService");
        }
        return modelingAppSpaceService;
    }

    private ModelingAppListviewModelDictService modelingAppListviewModelDictService;

    public ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
        // Looked up by bean name on the first call and cached, the same way as the space service.
        if (modelingAppListviewModelDictService == null) {
            modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) getBean("modelingAppListviewModelDictService");
        }
        return modelingAppListviewModelDictService;
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The base class builds the blank form first, and then the application id from the fdAppId
        // parameter is copied onto it; without the parameter the id is set to null.
        super.createNewForm(mapping, form, request, response);
        ModelingAppSpaceForm modelingAppSpaceForm = (ModelingAppSpaceForm) form;
        String fdAppId = request.getParameter("fdAppId");
        modelingAppSpaceForm.setFdApplicationId(fdAppId);
        return modelingAppSpaceForm;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        hqlInfo.setModelName(getServiceImp(request).getModelName());

		// Sets how the list query is checked for authorization, using the CheckType and AuthCheck
		// constants.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AuthCheck.SYS_NONE);
        String tableName = hqlInfo.getModelTable();
        String whereBlock = hqlInfo.getWhereBlock();
		// A placeholder condition lets the application filter always be appended with a leading
		// "and".
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}

        String fdAppId = request.getParameter("fdAppId");
		if (!StringUtil.isNull(fdAppId)) {
			// For example, with an empty where block and fdAppId=abc the block becomes "1=1  and
			// <table>.fdApplication.fdId = :fdAppId", with abc bound as a named parameter rather
			// than pasted into the text.
			whereBlock = whereBlock + " and " + tableName
					+ ".fdApplication.fdId = :fdAppId";
			hqlInfo.setParameter("fdAppId", fdAppId);
        }

        hqlInfo.setWhereBlock(whereBlock);

        // The request's criteria values are added to the query for ModelingAppSpace after the
        // application filter has been set.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                ModelingAppSpace.class);
    }

    @Override
    public ActionForward edit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-edit", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            loadActionForm(mapping, form, request, response);
            String fdConfig = ((ModelingAppSpaceForm) form).getFdConfig();
            // The regex removes the two-character sequences backslash-n and backslash-r, turns
            // each apostrophe into a full-width ‘ and then doubles each remaining backslash. For
            // example, the text a\nb's\x becomes ab‘s\\x. If the form has no config, this call
            // throws and the request ends on the failure page.
            fdConfig = fdConfig.replaceAll("\\\\n|\\\\r|\\\\r\\\\n", "")
                    .replaceAll("'", "‘").replaceAll("\\\\", "\\\\\\\\");
            ((ModelingAppSpaceForm) form).setFdConfig(fdConfig);
        } catch (Exception e) {
            messages.addError(e);
        }
        
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
        // A failed load shows the message page with a single button; otherwise the edit forward is
        // used.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Any method other than POST is rejected here. The exception is caught below, so the
            // user is sent back to the edit page with the error.
            if (!("POST".equals(request.getMethod()))) {
                throw new UnexpectedRequestException();
            }
            getServiceImp(request).add((IExtendForm) form,
                    new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {

            ModelingAppSpaceForm mindMapForm = (ModelingAppSpaceForm) form;
            // Builds a browser script that points the parent window's trigger_iframe at the space
            // index for this application. The id is URL-encoded, and a null id becomes the text
            // "null".
            String script = "var url = Com_Parameter.ContextPath+'sys/modeling/base/space/index_body.jsp?fdAppId="
                    + URLEncoder.encode(String.valueOf(mindMapForm.getFdApplicationId()), "UTF-8") + "';\n"
                    + "\t\t\tvar iframe = window.parent.document.getElementById(\"trigger_iframe\");\n"
                    + "\t\t\t$(iframe).attr(\"src\",url);";
            // The script is passed to the successAndRedirect page through the runScript request
            // attribute.
            request.setAttribute("runScript", script);

            return getActionForward("successAndRedirect", mapping, form,
                    request, response);
        }
    }

    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
		// The parameter is read before the try block so that the success branch can still use it
		// after the update.
		String isInDialog = request.getParameter("isInDialog");
        try {
            if (!("POST".equals(request.getMethod()))) {
                throw new UnexpectedRequestException();
            }
            IModelingAppSpaceService modelingAppSpaceService = getServiceImp(
                    request);
            modelingAppSpaceService.update((IExtendForm) form,
                    new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
			// In a dialog the plain success forward is used and no iframe reload script is set.
			if (StringUtil.isNotNull(isInDialog) && "true".equals(isInDialog)) {
				return getActionForward("success", mapping, form, request,
						response);
			} else {
				ModelingAppSpaceForm mindMapForm = (ModelingAppSpaceForm) form;
				// This is the same reload script that save builds, so that the enclosing page
				// shows the updated space list.
				String script = "var url = Com_Parameter.ContextPath+'sys/modeling/base/space/index_body.jsp?fdAppId="
						+ URLEncoder.encode(String.valueOf(mindMapForm.getFdApplicationId()), "UTF-8") + "';\n"
						+ "\t\t\tvar iframe = window.parent.document.getElementById(\"trigger_iframe\");\n"
						+ "\t\t\t$(iframe).attr(\"src\",url);";
				request.setAttribute("runScript", script);

				return getActionForward("successAndRedirect", mapping, form,
						request, response);
            }
        }
    }


	public ActionForward findSpaceJsonByAppId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONArray object = new JSONArray();
		try {
			// Only GET is accepted. Any failure is logged and recorded, and the response still
			// gets a JSON array.
			if (!("GET".equals(request.getMethod()))) {
				throw new UnexpectedRequestException();
			}
			String fdAppId = request.getParameter("fdAppId");
			if (StringUtil.isNotNull(fdAppId)) {
                // If fdAppId is missing or a failure occurs, the array stays empty and "[]" is
                // written.
                object = getServiceImp(request).findSpaceJsonByAppId(fdAppId);
            }
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			messages.addError(e);
		}
        response.setContentType("application/json;charset=utf-8");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(object.toString());
		// Returning null means no forward follows, because the JSON has already been written to
		// the response.
		return null;
	}
	
	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		ModelingAppSpace space = null;
		try {
			String spaceId = request.getParameter("spaceId");
			// Without a spaceId the index page opens directly, with no permission or existence
			// check.
			if (StringUtil.isNotNull(spaceId)) {
				// 检查访问权限
				if (!getServiceImp(request).isAuthEnabled(spaceId)) {
					// The permission check comes before the database lookup, so an id the user may
					// not access gets 403 even if no such space exists.
					return getActionForward("e403", mapping, form, request,
							response);
				}
				// 验证空间是否存在
				space = (ModelingAppSpace) getServiceImp(request)
						.findByPrimaryKey(spaceId);
				if (space == null) {
					return getActionForward("e404", mapping, form, request,
							response);
				}
			}
		} catch (NoRecordException e) {
			// A missing record found by the lookup is reported as a message on the failure page
			// instead of the 404 forward.
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);

		} catch (Exception e) {
			messages.addError(e);
		}
		
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("index", mapping, form, request, response);

		}
	}
	
public ActionForward findViewInfos(ActionMapping mapping,
                                       ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {

        // All three parameters are passed to the service as they arrive, including null when one
        // is absent.
        String fdApplicationId = request
                .getParameter("fdApplicationId");
        String fdModelId = request.getParameter("fdModelId");
        String viewType = request.getParameter("viewType");
        JSONArray appCounts = getServiceImp(request).findViewInfos(fdApplicationId,
                fdModelId, viewType);
        // The service's JSON array is exposed to the lui-source view under the attribute of the
        // same name.
        request
                .setAttribute("lui-source", appCounts);
        return getActionForward("lui-source", mapping, form, request,
                response);
    }
	
	public ActionForward findFieldInfos(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdModelId = request.getParameter("fdModelId");
		// A separate RequestContext carries only the model id under the name fdAppModelId, which
		// the dictionary service reads.
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("fdAppModelId", fdModelId);
		// The model id is stored on the real request before the dictionary data is loaded.
		ViewActionUtil.setModelXformId(request, fdModelId);
		List<String> modelDictList = getModelingAppListviewModelDictService().getDataList(requestInfo);
		// Only the first entry of the returned list is used. With an empty list no attribute is
		// set, and the lui-source view gets nothing.
		if (!ArrayUtil.isEmpty(modelDictList)) {
			request.setAttribute("lui-source", modelDictList.get(0));
		}

        return getActionForward("lui-source", mapping, form, request,response);
    }

	public ActionForward checkPcDelete(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 是否通过删除校验
		boolean isPassDelete = true;// 默认通过删除
		// The ids come from the List_Selected checkboxes; there may be several values or none.
		String[] ids = request.getParameterValues("List_Selected");
		String fdAppId = request.getParameter("fdAppId");
		// The result stays true when fdAppId is missing or nothing is selected, so the check
		// passes without any lookup.
		if (StringUtil.isNotNull(fdAppId) && ids != null && ids.length > 0) {
			// 查找引用
			for (int i = 0; i < ids.length; i++) {
				String spaceId = ids[i];
				// Checking stops at the first referenced id. For example, with ids s1 and s2 where
				// s1 is referenced, the answer is false and s2 is never checked.
				boolean isQuote = pcviewIsQuote(fdAppId,spaceId);
				if (isQuote) {
					isPassDelete = false;
					break;
				}
			}
		}
		request.setAttribute("lui-source", isPassDelete);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Reports whether any navigation record of the application mentions the space id.
	 */
	private boolean pcviewIsQuote(String fdAppId,String spaceId) throws Exception{ 
		boolean isQuote = false;
		IModelingAppNavService modelingAppNavService = (IModelingAppNavService) SpringBeanUtil
                .getBean("modelingAppNavService");
		HQLInfo hqlInfo = new HQLInfo();
		// Loads every navigation record that belongs to the application, with the id bound as a
		// named parameter.
		hqlInfo.setWhereBlock("modelingAppNav.fdApplication.fdId=:fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingAppNav> modelingAppNavList = modelingAppNavService.findList(hqlInfo);
		if (modelingAppNavList.size()>0) {
			Iterator<ModelingAppNav> iterator = modelingAppNavList.iterator();
			while (iterator.hasNext()) {
				ModelingAppNav modelingAppNav = iterator.next();
				String fdConfig = modelingAppNav.getFdNavContent();
				// This is a plain substring search in the stored navigation JSON, not a parse, so
				// the id counts as referenced wherever its text appears.
				if (fdConfig.contains(spaceId)) {//数据库存的json中查找相关id
					isQuote = true;
					break;
				}
			}
		}
		return  isQuote;
	}
}
