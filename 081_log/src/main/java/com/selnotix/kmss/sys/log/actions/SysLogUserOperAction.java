/*
 * Serves the user-operation log pages and the audit action. Each list entry point creates a
 * SearchSourceBuilders and may add a fixed restriction, either a fdUserGrade term or a fdModelName
 * package prefix. It then lets SysLogUserOperBuilder.buildEventType add event-type conditions and
 * hands off to commonList. commonList adds the remaining request-driven conditions through
 * SysLogUserOperBuilder.buider, runs the search through the lazily fetched ISysLogUserOperService
 * and exposes queryPage. loadActionForm loads one record, parses its content and sets the flags
 * the detail page reads, while audit passes selected ids and a description to the service.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.service.spring.SysLogUserOperBuilder;
import com.selnotix.kmss.sys.log.util.ParseOperContentUtil;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysLogUserOperAction extends ExtendAction {

	private ISysLogUserOperService sysLogUserOperService;

	/**
	 * Looks the service bean up by name on first use and keeps it in the field; every action here
	 * uses this instead of getServiceImp.
	 */
	public ISysLogUserOperService getService() {
		if (sysLogUserOperService == null) {
			sysLogUserOperService = (ISysLogUserOperService) getBean("sysLogUserOperService");
		}
		return sysLogUserOperService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public ActionForward audit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-audit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// List_Selected holds every checked row id; with nothing checked getParameterValues
			// returns null, and that null is handed to the service unchanged.
			String[] ids = request.getParameterValues("List_Selected");
			String fdDesc = request.getParameter("fdDesc");
			getService().audit(ids, fdDesc);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Unlike the list methods, the return page, here with button 1, is saved on success and
		// failure alike before the forward is chosen.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-audit", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 通用列表查询
	 */
	public ActionForward commonList(SearchSourceBuilders builders,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response, String action) {
		// The action name serves both as the timer label and as the argument telling
		// SysLogUserOperBuilder.buider which list it builds for. The builders passed in already
		// carry the caller's fixed conditions, so those are combined with whatever buider adds.
		TimeCounter.logCurrentTime(action, true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			SysLogUserOperBuilder.buider(builders, request, action);
			Page page = getService().search(builders);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime(action, false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	public ActionForward listDebug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// With debug mode off the request gets a 404 and null is returned, so no forward is
		// resolved and the page appears not to exist.
		if (!SysLogConfig.DEBUG_MODE) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		SearchSourceBuilders builders = new SearchSourceBuilders();
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listDebug");
	}

	public ActionForward listNonTripartite(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Adds no grade or model restriction of its own before the shared event-type and request
		// conditions.
		SearchSourceBuilders builders = new SearchSourceBuilders();
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listNonTripartite");
	}

	public ActionForward listUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		// Each grade list pins fdUserGrade to one value as a filter before the shared conditions
		// are added: 1 here, and 2, 4 and 8 in the next three methods.
		builders.filter(ElasticQueryBuilders.term(
        		"fdUserGrade",
        		1));
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listUser");
	}

	public ActionForward listSysadmin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		builders.filter(ElasticQueryBuilders.term(
				"fdUserGrade",
				2));
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listSysadmin");
	}

	public ActionForward listSecadmin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		builders.filter(ElasticQueryBuilders.term(
        		"fdUserGrade",
        		4));
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listSecadmin");
	}

	public ActionForward listSecauditor(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		builders.filter(ElasticQueryBuilders.term(
        		"fdUserGrade",
        		8));
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listSecauditor");
	}
	
	public ActionForward listOrg(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		// The prefix condition keeps only records whose fdModelName starts with the organization
		// package name; listAuth below does the same with the authorization package.
		builders.must(ElasticQueryBuilders.prefix(
				"fdModelName",
				"com.selnotix.kmss.sys.organization"));
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listOrg");
	}

	public ActionForward listAuth(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		SearchSourceBuilders builders = new SearchSourceBuilders();
		builders.must(ElasticQueryBuilders.prefix(
				"fdModelName",
				"com.selnotix.kmss.sys.authorization"));
		SysLogUserOperBuilder.buildEventType(request, builders);
		return commonList(builders, mapping, form, request, response,
				"Action-listAuth");
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// logdebug goes to ParseOperContentUtil.parseContent unchanged, and a blank or unknown
		// fdId ends in NoRecordException before any parsing happens.
		String id = request.getParameter("fdId");
		String logdebug = request.getParameter("logdebug");
		SysLogUserOper userOper = null;
		if (!StringUtil.isNull(id)) {
			userOper = getService().findById(id);
		}
		if (userOper == null) {
			throw new NoRecordException();
		}
		// The catch rethrows the same exception, so a parse failure aborts the load and none of
		// the request attributes below are set.
		try {
			ParseOperContentUtil.parseContent(userOper, logdebug);
		} catch (Exception e) {
			throw e;
		}
		request.setAttribute("sysLogUserOper", userOper);
		// isTripartite is called without the record, while isAudit, isLogin and isLogout are each
		// evaluated against the loaded record after its content has been parsed.
		request.setAttribute("isTripartite",
				SysLogUserOperBuilder.isTripartite());
		request.setAttribute("isAudit", SysLogUserOperBuilder
				.isAudit(userOper));
		request.setAttribute("isLogin", SysLogUserOperBuilder
				.isLogin(userOper));
		request.setAttribute("isLogout", SysLogUserOperBuilder
				.isLogout(userOper));
	}

}
