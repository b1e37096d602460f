/*
 * Handles the request side of sharing a document: it builds the data an external SNS share needs,
 * records the share when the SNS calls back, shares to a person or a group, pages through share
 * records and lists the share targets set up for a model. Both services are fetched by bean name
 * on first use and then kept in fields. Each handler gathers exceptions into KmssMessages and then
 * picks a failure or a success forward. The callback URL that shareToSNS builds points at
 * saveSNSRecord, so an SNS share takes two requests: one out and one callback.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.model.KmsSharePoint;
import com.selnotix.kmss.kms.common.service.IKmsShareMainService;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsShareMainAction extends ExtendAction {

	/**
	 * Filled on the first getServiceImp call and reused by every later handler on this action
	 * instance.
	 */
	IKmsShareMainService kmsShareMainService;

	private ISysNotifyMainCoreService notifyMainCoreService;

	@Override
	protected IKmsShareMainService getServiceImp(HttpServletRequest request) {
		// Only the first call looks up the bean; later calls return the cached reference.
		if (kmsShareMainService == null)
			kmsShareMainService = (IKmsShareMainService) getBean(
					"kmsShareMainService");
		return kmsShareMainService;
	}

	protected ISysNotifyMainCoreService getNotifyMainCoreService(
			HttpServletRequest request) {
		// Lazy lookup, in the same way as getServiceImp, for the notify core service bean.
		if (notifyMainCoreService == null) {
			notifyMainCoreService = (ISysNotifyMainCoreService) getBean(
					"sysNotifyMainCoreService");
		}
		return notifyMainCoreService;
	}

	/**
	 * Writes a JSON object with snsUrl, title, docUrl and callBackUrl straight to the response and
	 * returns null, so no forward is rendered.
	 */
	public ActionForward shareToSNS(
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		TimeCounter.logCurrentTime("Action-update", true, getClass());
		response.setContentType("application/jsonp");
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId"); // 文档ID
			String modelName = request.getParameter("fdModelName"); // 配置name
			// The model name is resolved through the data dictionary to its service bean, which
			// loads the document by fdId; any exception from here on is caught below and answered
			// with status 500.
			String serviceBean = SysDataDict.getInstance().getModel(modelName)
					.getServiceBean();
			IBaseService service = (IBaseService) getBean(serviceBean);

			SysDocBaseInfo docbase = (SysDocBaseInfo) service
					.findByPrimaryKey(fdId);

			String docUrl = ResourceUtil
					.getKmssConfigString("kmss.urlPrefix") +
					ModelUtil.getModelUrl(docbase);

			String snsUrl = ResourceUtil.getKmssConfigString(
					"sns.urlPrefix");
			// The callback carries the document id as fdModelId and the model name back to
			// saveSNSRecord, which needs both to reload the document.
			String callBackUrl = ResourceUtil.getKmssConfigString(
					"kmss.urlPrefix")
					+ "/kms/common/kms_share/kmsShareMain.do?method=saveSNSRecord&fdModelId="
					+ fdId + "&fdModelName=" + modelName;

			JSONObject json = new JSONObject();
			// The trailing "?" lets the client append the share query string directly to the API
			// path.
			json.element("snsUrl", snsUrl + "/index.php/Api/share?");
			json.element("title", docbase.getDocSubject());
			json.element("docUrl", docUrl);
			json.element("callBackUrl", callBackUrl);
			// toString(1) pretty-prints the object with an indent of one space.
			out.println(json.toString(1));

			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
			UserOperHelper.setOperSuccess(false);
		}
		// On error the message text goes to the same writer after any partial output, under HTTP
		// 500; both paths return null because the response is already written.
		if (messages.hasError()) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			out.println(messages);
			return null;
		}
		return null;
	}

	/**
	 * Callback target of the URL built in shareToSNS; the document is looked up the same way and
	 * the share is stored through the service.
	 */
	public ActionForward saveSNSRecord(
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdModelId"); // 文档ID
			String modelName = request.getParameter("fdModelName"); // 配置name
			String ret = request.getParameter("ret");
			String titleProName = request.getParameter("titleProName");
			// "0" 表示SNS分享成功，此时才记录分享
			if ("0".equals(ret)) {
				String serviceBean = SysDataDict.getInstance()
						.getModel(modelName)
						.getServiceBean();
				IBaseService service = (IBaseService) getBean(serviceBean);
				SysDocBaseInfo docbase = (SysDocBaseInfo) service
						.findByPrimaryKey(fdId);
				// The literal "sns" is passed as the share channel, and titleProName is passed to
				// the service unchanged.
				getServiceImp(request).addShareRecord(docbase, titleProName,
						new RequestContext(request), "sns");
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

	/**
	 * 去共享到个人
	 */
	public ActionForward shareToPerson(
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-shareToPerson", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelId = request.getParameter("fdModelId");
			String modelName = request.getParameter("fdModelName");
			// If either id is missing the service is skipped, but the response still reports flag
			// true.
			if (StringUtil.isNotNull(fdModelId) &&
					StringUtil.isNotNull(modelName)) {
				getServiceImp(request).updateShareToPerson(fdModelId, modelName,
						new RequestContext(request));
			}
			JSONObject json = new JSONObject();
			json.element("flag", true);
			// The lui-source forward renders this attribute, so the JSON must be set before the
			// forward is chosen.
			request.setAttribute("lui-source", json);
			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
			UserOperHelper.setOperSuccess(false);
		}
		TimeCounter.logCurrentTime("Action-shareToPerson", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("lui-failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}

	/**
	 * 去共享到群组
	 */
	public ActionForward shareToGroup(
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-shareToGroup", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelId = request.getParameter("fdModelId");
			String modelName = request.getParameter("fdModelName");
			if (StringUtil.isNotNull(fdModelId) &&
					StringUtil.isNotNull(modelName)) {
				// Mirrors shareToPerson but calls the group variant of the service update.
				getServiceImp(request).updateShareToGroup(fdModelId, modelName,
						new RequestContext(request));
			}
			JSONObject json = new JSONObject();
			json.element("flag", true);
			request.setAttribute("lui-source", json);
			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
			UserOperHelper.setOperSuccess(false);
		}
		TimeCounter.logCurrentTime("Action-shareToGroup", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("lui-failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping,
					form, request, response);
		}
	}

	/**
	 * 查看所有共享记录
	 */
	public ActionForward viewAll(
			ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String modelId = request.getParameter("fdModelId");
			String modelName = request.getParameter("fdModelName");
			// Both keys are required because they scope the query to a single document.
			if (StringUtil.isNull(modelId) || StringUtil.isNull(modelName)) {
				// 参数不完整
				throw new KmssException(
						new KmssMessage("kms-common:kmsShareReadLog.error" +
								".modelIdAndModelName"));
			}
			// A missing or non-numeric fdShareMode throws here and leads to the failure forward.
			Integer fdShareMode = Integer
					.valueOf(request.getParameter("fdShareMode"));

			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;

			// Only "down", in any case, turns on descending order; any other value keeps the
			// default.
			if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
				isReserve = true;
			}
			// If pageno and rowsize are absent, the defaults are page 0 and the system-wide row
			// size; a non-numeric value throws and leads to failure.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// 排序字段直接拼入HQL，只接受属性名列表
			if (orderby != null && !orderby.trim().matches(
					"[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*")) {
				// For example, "fdCreateTime desc, fdId" matches and is kept, while anything
				// containing parentheses, quotes or semicolons is dropped, so the query runs
				// unordered.
				orderby = null;
			}
			// For example, orderby "fdCreateTime" with ordertype "down" becomes "fdCreateTime
			// desc"; with no orderby, ordertype has no effect.
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			String where = "1=1";
			where += " and kmsShareMain.fdModelId=:fdModelId" +
					" and kmsShareMain.fdModelName=:fdModelName";
			// The Integer is unboxed for the comparison. Mode 1 also matches rows whose
			// fdShareMode is null, so records without a mode count as mode 1, while any other mode
			// matches exactly.
			if (fdShareMode == 1) {
				where += " and (kmsShareMain.fdShareMode is null" +
						" or kmsShareMain.fdShareMode=:fdShareMode)";

			} else {
				where +=
						" and (kmsShareMain.fdShareMode=:fdShareMode) ";
			}
			hqlInfo.setParameter("fdModelId", modelId);
			hqlInfo.setParameter("fdModelName", modelName);
			// Both where branches reference :fdShareMode, so it is bound either way.
			hqlInfo.setParameter("fdShareMode", fdShareMode);
			hqlInfo.setWhereBlock(where);
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// The Page is exposed as queryPage for the listLog view and its rows are passed to the
			// operation log.
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return mapping.findForward("failure");
		} else {
			return getActionForward("listLog", mapping, form, request, response);
		}
	}

	/**
	 * 列出可共享的模块
	 */
	public ActionForward listShareModules(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listShareModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String modelName = request.getParameter("fdModelName");
			String fdModelId = request.getParameter("fdModelId");
			String fdCategoryId = request.getParameter("fdCategoryId");
			// Share points are looked up by model name; if the map has no entry for it, the loop
			// below throws on the null list and the request goes to failure.
			Map<String, List> shareMap =
					PluginUtil.getShareMap(modelName);
			List<KmsSharePoint> shareList = shareMap.get(modelName);
			JSONArray shareJson = new JSONArray();
			for (KmsSharePoint sharePoint : shareList) {
				JSONObject shareInfo = new JSONObject();
				String pageUrl = sharePoint.getPage();
				String shareModelName = sharePoint.getModelName();
				// The configured key is turned into display text here, so the page receives text,
				// not a key.
				String shareMessageKey =
						ResourceUtil.getString(sharePoint.getShareMessageKey());
				String categoryModelName =
						sharePoint.getCategoryModelName();
				// accumulate on a fresh object sets single values, and every entry carries the
				// same fdModelId and fdCategoryId taken from the request.
				shareInfo.accumulate("pageUrl", pageUrl);
				shareInfo.accumulate("shareModelName", shareModelName);
				shareInfo.accumulate("shareModelId", fdModelId);
				shareInfo.accumulate("categoryModelName", categoryModelName);
				shareInfo.accumulate("fdCategoryId", fdCategoryId);
				shareInfo.accumulate("shareMessageKey", shareMessageKey);
				shareJson.add(shareInfo);
			}
			// The listShareModules view reads this array to show one choice per share point; an
			// empty list gives an empty array.
			request.setAttribute("shareJson", shareJson);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listShareModules", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("listShareModules", mapping, form, request,
					response);
		}
	}
}
