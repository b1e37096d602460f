/*
 * Actions shared by keydata category pages: showing where a record is used, filtering list pages
 * by availability, and switching availability for one or many records. showUsed loads the record
 * by fdId, builds the list of enabled plugin tabs, and stores that list and the converted form as
 * request attributes before it forwards. The availability actions accept only POST requests and
 * pass the ids and the flag to the keydata base service. Any exception they raise becomes a
 * message, so the flow ends on the failure forward instead of propagating.
 */
package com.selnotix.kmss.km.keydata.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataPluginShow;
import com.selnotix.kmss.km.keydata.base.service.IKmKeydataBaseService;
import com.selnotix.kmss.km.keydata.base.service.IKmKeydataPluginShowService;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginShowData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class KmKeydataCategoryNodeAction extends SimpleCategoryNodeAction {

	/**
	 * Starts null and is filled on the first call to getKmKeydataPluginShowServiceImp, so read it
	 * through that method rather than directly.
	 */
	protected IKmKeydataPluginShowService kmKeydataPluginShowService;

	public ActionForward showUsed(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-showUsed", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fromName = request.getParameter("formName");
		String ContextPath = request.getContextPath();
		String keydataId = request.getParameter("fdId");
		// fdId must name an existing record, because kmKeydataBase is used without a null check
		// when the action URLs are built, and that fails as soon as any plugin is listed.
		KmKeydataBase kmKeydataBase = (KmKeydataBase) getServiceImp(request).findByPrimaryKey(keydataId);
		// 记录操作日志
		if (UserOperHelper.allowLogOper("showUsed", getServiceImp(
				request).getModelName())) {
			UserOperContentHelper.putFind(kmKeydataBase);
		}

		List<KeydataPluginShowData> keydataPluginShowDatas = KeydataPluginUtil.getShowExtensionList();
		
		List<KeydataPluginShowData> keydataPluginShowDatas_this = new ArrayList<KeydataPluginShowData>();
		// Each registered show extension is matched to its stored show setting through the
		// extension's form name.
		for(KeydataPluginShowData data : keydataPluginShowDatas) {
			KmKeydataPluginShow kmKeydataPluginShow = getKmKeydataPluginShowServiceImp().findByFormName(data.getFormName());
			// An extension is listed only when it has a stored setting with the show flag on, and
			// the tab label comes from that setting rather than from the registered data.
			if(kmKeydataPluginShow != null && ( kmKeydataPluginShow == null || kmKeydataPluginShow.isFdIsShow() ) ) {
				KeydataPluginShowData cur = new KeydataPluginShowData();
				// The ${keydataId} placeholder is replaced and the type is joined with '&', so it
				// extends a query string that is already there; for example, context "/km", URL
				// "/a.do?method=list&id=${keydataId}", id "x1" and type customer give
				// "/km/a.do?method=list&id=x1&keydataType=customer".
				cur.setActionUrl(new StringBuilder(String.valueOf(ContextPath)).append(data.getActionUrl().replace("${keydataId}",keydataId)).append("&keydataType=").append(kmKeydataBase.getFdType()).toString());
				cur.setName(kmKeydataPluginShow.getFdName());
				// The extension whose form name matches the request's formName parameter goes
				// first so it opens as the current tab, and the others keep their registry order.
				if(data.getFormName().equals(fromName))
					keydataPluginShowDatas_this.add(0,cur);
				else
					keydataPluginShowDatas_this.add(cur);
			}
		}
		
		request.setAttribute("keydataPluginShowDatas", keydataPluginShowDatas_this);
		
		IExtendForm rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, kmKeydataBase, new RequestContext(request));
		request.setAttribute(getFormName(kmKeydataBase), rtnForm);

		TimeCounter.logCurrentTime("Action-showKeydataUsed", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			return getActionForward("showUsed", mapping, form, request, response);
		}
	}

	/**
	 * The whole where block is replaced: "false" filters to "<table>.fdIsAvailable = 0", any other
	 * non-empty value filters to "= 1", and an absent or empty parameter leaves the query
	 * unchanged.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		String fdIsAvailable = request.getParameter("fdIsAvailable");
		String tableName = ModelUtil.getModelTableName(getServiceImp(request)
				.getModelName());
		if (StringUtil.isNotNull(fdIsAvailable)) {
			if ("false".equals(fdIsAvailable)) {
				hqlInfo.setWhereBlock(new StringBuilder(String
						.valueOf(tableName)).append(".fdIsAvailable = 0")
						.toString());
			} else {
				hqlInfo.setWhereBlock(new StringBuilder(String
						.valueOf(tableName)).append(".fdIsAvailable = 1")
						.toString());
			}
		}
	}

	/**
	 * Gives the attribute name the page expects: the simple class name with its first letter in
	 * lower case, so "com.x.KmKeydataCustomerForm" becomes "kmKeydataCustomerForm".
	 */
	private String getFormName(KmKeydataBase kmKeydataBase) {
		String formName = kmKeydataBase.getFormClass().getName();
		formName = formName
				.substring(formName.lastIndexOf('.') + 1);
		return new StringBuilder(String.valueOf(formName.substring(0, 1)
				.toLowerCase())).append(formName.substring(1)).toString();
	}
	
	/**
	 * Looks the bean up in Spring once per action instance, and later calls reuse the cached
	 * reference.
	 */
	protected IKmKeydataPluginShowService getKmKeydataPluginShowServiceImp() {
		if (kmKeydataPluginShowService == null) {
			kmKeydataPluginShowService = (IKmKeydataPluginShowService) SpringBeanUtil.getBean("kmKeydataPluginShowService");
		}
		return kmKeydataPluginShowService;
	}
	
	/**
	 * 改变业务基础库的可用性
	 */
	public ActionForward updateAvailable(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateAvailable", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		String fdIsAvailable = request.getParameter("fdIsAvailable");
		try {
			// Throwing inside the try turns a non-POST request into an error message, which leads
			// to the failure forward.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
			// misspelled flag disables the record.
			String[] ids = new String[]{fdId};
			if (ids != null && ids.length > 0) {
				((IKmKeydataBaseService) getServiceImp(request)).updateAvailable(Boolean.parseBoolean(fdIsAvailable), ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The messages and a single button are saved to the return page before either forward, so
		// both outcomes show the same result page.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-updateAvailable", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success",mapping, form, request, response);
		}
	}

	/**
	 * 批量停用业务基础库
	 */
	public ActionForward disableAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-disableAll", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// When nothing is selected the ids are null or empty, the update is skipped, and the
			// request still ends on success.
			String[] ids = request.getParameterValues("List_Selected");
			if (ids != null && ids.length > 0) {
				((IKmKeydataBaseService) getServiceImp(request)).updateAvailable(false, ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-disableAll", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * 批量启用业务基础库
	 */
	public ActionForward enableAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-enableAll", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// Mirrors disableAll with the flag set to true, and an empty selection is likewise a
			// no-op that ends on success.
			String[] ids = request.getParameterValues("List_Selected");
			if (ids != null && ids.length > 0) {
				((IKmKeydataBaseService) getServiceImp(request)).updateAvailable(true, ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-enableAll", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
}
