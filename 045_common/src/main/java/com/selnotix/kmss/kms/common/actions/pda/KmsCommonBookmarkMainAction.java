/*
 * Handles a POST that saves a bookmark into the public bookmark category whose fdOrder is 1, and
 * answers with a JSON object placed in the request attribute lui-source. save fetches the
 * public-category service, copies the first matching category's id and name onto the submitted
 * SysBookmarkMainForm, then adds the bookmark through the main bookmark service. The JSON always
 * carries flag. It also carries noCate when no such category exists, or exsit when the service
 * reports a duplicate, and both of those cases still end with flag true.
 */
package com.selnotix.kmss.kms.common.actions.pda;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.bookmark.forms.SysBookmarkMainForm;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPublicCategory;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPublicCategoryService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsCommonBookmarkMainAction extends ExtendAction {

	protected ISysBookmarkMainService sysBookmarkMainService;

	protected ISysBookmarkPublicCategoryService sysBookmarkPublicCategoryService;

	protected ISysBookmarkCategoryService sysBookmarkCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looks the bean up once and keeps it in the field, so later calls on this action instance
		// reuse it; the request argument plays no part in the lookup.
		if (sysBookmarkMainService == null) {
			sysBookmarkMainService = (ISysBookmarkMainService) getBean(
					"sysBookmarkMainService");
		}
		return sysBookmarkMainService;
	}

	protected IBaseService getSysBookmarkPublicCategoryService(
			HttpServletRequest request) {
		if (sysBookmarkPublicCategoryService == null) {
			sysBookmarkPublicCategoryService = (ISysBookmarkPublicCategoryService) getBean(
					"sysBookmarkPublicCategoryService");
		}
		return sysBookmarkPublicCategoryService;
	}

	protected ISysBookmarkCategoryService getSysBookmarkCategoryService(
			HttpServletRequest request) {
		if (sysBookmarkCategoryService == null) {
			sysBookmarkCategoryService = (ISysBookmarkCategoryService) getBean(
					"sysBookmarkCategoryService");
		}
		return sysBookmarkCategoryService;
	}

	@SuppressWarnings("unchecked")
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject rtnJson = new JSONObject();
		try {
			// Any other method raises UnexpectedRequestException, which the catch below records as
			// an error, so the reply gets flag false and the lui-failure forward.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String whereBlock = "sysBookmarkPublicCategory.fdOrder=:fdOrder";
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			// Only categories with order 1 qualify; if several match, the first one in the
			// returned list is used.
			hqlInfo.setParameter("fdOrder", new Integer(1));
			List<SysBookmarkPublicCategory> categoryList = getSysBookmarkPublicCategoryService(
					request).findValue(hqlInfo);
			SysBookmarkPublicCategory bookmarkCategory = null;
			if (categoryList.size() <= 0) {
				// 如果没有分类
				rtnJson.put("noCate", true);
			} else {
				bookmarkCategory = categoryList
						.get(0);
			}
			// With no category nothing is saved, yet no error is recorded, so the reply is flag
			// true together with noCate true.
			if (bookmarkCategory != null) {
				// 将目标分类的值赋给form
				SysBookmarkMainForm mainForm = (SysBookmarkMainForm) form;
				mainForm.setDocCategoryId(bookmarkCategory.getFdId());
				mainForm.setDocCategoryName(
						bookmarkCategory.getFdName());
				getServiceImp(request).add((IExtendForm) form,
						new RequestContext(request));
			}
		} catch (Exception e) {
			// A duplicate is recognised only by this exact message key; it sets exsit without
			// adding an error, so flag stays true.
			if ("{sys-bookmark:sysBookmarkMain.exsit}".equals(e.getMessage())) {
				rtnJson.put("exsit", true);
			} else {
				messages.addError(e);
			}
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			rtnJson.put("flag", false);
			request.setAttribute("lui-source", rtnJson);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("lui-failure", mapping, form, request,
					response);
		} else {
			rtnJson.put("flag", true);
			request.setAttribute("lui-source", rtnJson);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}
}
