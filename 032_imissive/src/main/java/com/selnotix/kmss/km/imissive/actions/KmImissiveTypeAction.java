/*
 * Web action for the KmImissiveType records. It resolves its service once by bean name and reuses
 * it. Paged finds are narrowed by criteria taken from the request. The config action loads the
 * type records into a request attribute keyed by fdId, then forwards to "config", or to "failure"
 * when the load throws.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTypeService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 拟文类别管理Action
 */
public class KmImissiveTypeAction extends ExtendAction {
	/**
	 * Filled lazily by getServiceImp on the first call and reused by every later call on this
	 * action instance.
	 */
	protected IKmImissiveTypeService kmImissiveTypeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean named "kmImissiveTypeService" is looked up only while the field is still null.
		if (kmImissiveTypeService == null) {
			kmImissiveTypeService = (IKmImissiveTypeService) getBean(
					"kmImissiveTypeService");
		}
		return kmImissiveTypeService;
	}


	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base conditions are applied first, so the request criteria below are added on top of
		// them rather than replaced.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}
		CriteriaValue cv = new CriteriaValue(request);
		// CriteriaValue wraps the request's parameters, and CriteriaUtil writes the matching
		// conditions for KmImissiveType into hqlInfo.
		CriteriaUtil.buildHql(cv, hqlInfo, KmImissiveType.class);
	}
	
	
	/**
	 * 展示所有拟文类别
	 */
	public ActionForward config(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The start marker pairs with the end marker logged after the try block, and both use the
		// label "Action-edit".
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		// forward参数，未指定时默认为edit
		String forward = request.getParameter("forward");
		try {
			if (StringUtil.isNull(forward)) {
				forward = "edit";
			}
			HQLInfo hqlInfo = new HQLInfo();
			// 获取所有的拟文类型的记录
			List kmImissiveTypes = new ArrayList();
			// The HQLInfo is fresh, so findList gets no where block or ordering from this action.
			kmImissiveTypes = ((IKmImissiveTypeService) getServiceImp(request))
					.findList(hqlInfo);
			// Keyed by fdId, so each type appears once. For types A and B the map becomes {A:
			// {fdId: A, fdOrder, fdName}, B: {...}}. HashMap keeps no order, which is why fdOrder
			// is carried inside each entry for the page to use.
			HashMap rtnCategoryMap = new HashMap<>();
			for (int i = 0; i < kmImissiveTypes
					.size(); i++) {
				KmImissiveType kmImissiveType = (KmImissiveType) kmImissiveTypes.get(
						i);
				HashMap map = new HashMap();
				map.put("fdId", kmImissiveType.getFdId());
				map.put("fdOrder", kmImissiveType.getFdOrder());
				map.put("fdName", kmImissiveType.getFdName());
				rtnCategoryMap.put(kmImissiveType.getFdId(), map);
			}
			request.setAttribute("rtnCategoryMap",
					rtnCategoryMap);

		} catch (Exception e) {
			// Any failure while loading becomes an error message, and the attribute is then not
			// set.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		// On error the messages are saved with a return page showing button 0, and the "failure"
		// forward is used instead of "config".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("config", mapping, form, request, response);
	}
}
