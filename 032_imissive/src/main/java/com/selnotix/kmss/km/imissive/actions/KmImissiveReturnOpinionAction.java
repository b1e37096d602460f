/*
 * Builds, saves, lists and shows return opinions tied to a registration detail record. The add
 * handlers and createNewForm load that detail by the "fddetaiId" request parameter and copy its
 * main document id, unit and registration type into a KmImissiveReturnOpinionForm. Each builder
 * stamps its own deliver type: "6" in addSignOpinion, "7" in addAdviceOpinion, and "4" or "5" in
 * createNewForm. Services are looked up from the bean container on first use and cached in fields.
 * Every handler except loadOpinionById catches its exceptions into KmssMessages and forwards to
 * "failure" or "edit" instead of throwing.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReturnOpinionForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Action 实现类
 */
public class KmImissiveReturnOpinionAction extends ExtendAction {

	/**
	 * Null until the first getServiceImp call, then reused by later calls; the request argument
	 * plays no part in the lookup.
	 */
	protected IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;

	@Override
	protected IKmImissiveReturnOpinionService getServiceImp(
			HttpServletRequest request) {
		if (kmImissiveReturnOpinionService == null) {
			kmImissiveReturnOpinionService = (IKmImissiveReturnOpinionService) getBean("kmImissiveReturnOpinionService");
		}
		return kmImissiveReturnOpinionService;
	}

	protected IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	/**
	 * Resolves the detail service on first call and caches it like getServiceImp; every form
	 * builder here uses it to load the detail record.
	 */
	protected IKmImissiveRegDetailListService getKmImissiveRegDetailListServiceImp(
			HttpServletRequest request) {
		if (kmImissiveRegDetailListService == null) {
			kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) getBean("kmImissiveRegDetailListService");
		}
		return kmImissiveRegDetailListService;
	}

	protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;

	protected IKmImissiveRegDetailListOuterService getKmImissiveRegDetailListOuterServiceImp(
			HttpServletRequest request) {
		if (kmImissiveRegDetailListOuterService == null) {
			kmImissiveRegDetailListOuterService = (IKmImissiveRegDetailListOuterService) getBean("kmImissiveRegDetailListOuterService");
		}
		return kmImissiveRegDetailListOuterService;
	}

	// 添加签字意见
	public ActionForward addSignOpinion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-addSignOpinion", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {

			// Clears the incoming form before it is filled, so no values left from an earlier
			// request reach the sign opinion page.
			form.reset(mapping, request);
			KmImissiveReturnOpinionForm kmImissiveReturnOpinionForm = (KmImissiveReturnOpinionForm) form;
			String fddetaiId = request.getParameter("fddetaiId");
			// Every later step dereferences this record and its unit and reg, so an id that finds
			// nothing ends up in the catch block and the failure page.
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) getKmImissiveRegDetailListServiceImp(
					request).findByPrimaryKey(fddetaiId);

			kmImissiveReturnOpinionForm.setFdDetailId(fddetaiId);
			// Unlike the other two builders, the main document id comes only from the detail's
			// receive id, with no request parameter or reg-type fallback.
			kmImissiveReturnOpinionForm.setFdImissiveId(kmImissiveRegDetailList
					.getFdReceiveId());
			kmImissiveReturnOpinionForm.setFdUnitId(kmImissiveRegDetailList
					.getFdUnit().getFdId());
			kmImissiveReturnOpinionForm
					.setFdRegType(kmImissiveRegDetailList.getFdReg()
							.getFdRegType());
			// "6" is the deliver type that marks forms built here, separate from "7" in
			// addAdviceOpinion and "4"/"5" in createNewForm.
			kmImissiveReturnOpinionForm.setFdDeliverType("6");
			kmImissiveReturnOpinionForm
					.setFdUnitName(kmImissiveRegDetailList.getFdUnit()
							.getFdName());

			// Marks the form for the "add" method, so the page submits it as a new record.
			kmImissiveReturnOpinionForm.setMethod_GET("add");
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-addSignOpinion", false, getClass());
		if (messages.hasError()) {
			// One return button is offered, and the failure page reads the messages saved here.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("addSignOpinion", mapping, form, request,
				response);
	}

	// 添加拟办意见
	public ActionForward addAdviceOpinion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-addAdviceOpinion", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Calls the base class's createNewForm directly rather than this class's override, so
			// the "4"/"5" deliver type logic there does not apply and the fields are filled again
			// below.
			KmImissiveReturnOpinionForm kmImissiveReturnOpinionForm = (KmImissiveReturnOpinionForm) super
					.createNewForm(mapping, form, request, response);
			kmImissiveReturnOpinionForm.setMethod_GET("add");
			String fddetaiId = request.getParameter("fddetaiId");
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) getKmImissiveRegDetailListServiceImp(
					request).findByPrimaryKey(fddetaiId);
			kmImissiveReturnOpinionForm.setFdDetailId(fddetaiId);
			String fdImissiveId = request.getParameter("fdImissiveId");
			String fdUnitId = request.getParameter("fdReceiveUnitId");
			String fdUnitName = request.getParameter("fdReceiveUnitName");
			// The main document id is chosen in order: the fdImissiveId parameter, else the
			// receive main when reg type is "2", else the send main.
			if (StringUtil.isNotNull(fdImissiveId)) {
				kmImissiveReturnOpinionForm.setFdImissiveId(fdImissiveId);
			} else if ("2".equals(kmImissiveRegDetailList.getFdReg()
					.getFdRegType())) {
				kmImissiveReturnOpinionForm
						.setFdImissiveId(kmImissiveRegDetailList.getFdReg()
								.getFdReceiveMain().getFdId());
			} else {
				kmImissiveReturnOpinionForm
						.setFdImissiveId(kmImissiveRegDetailList.getFdReg()
								.getFdSendMain().getFdId());
			}
			// Runs after the choice above and overrides it whenever the detail has a receive id.
			// For example, fdImissiveId=A with detail receive id B gives B.
			if (StringUtil
					.isNotNull(kmImissiveRegDetailList.getFdReceiveId())) {
				kmImissiveReturnOpinionForm
						.setFdImissiveId(kmImissiveRegDetailList
								.getFdReceiveId());
			}
			kmImissiveReturnOpinionForm.setFdDeliverType("7");
			kmImissiveReturnOpinionForm.setFdRegType(kmImissiveRegDetailList
					.getFdReg().getFdRegType());
			// When fdReceiveUnitId is given, fdReceiveUnitName is copied as sent, even if empty;
			// otherwise both unit fields come from the detail's unit.
			if (StringUtil.isNotNull(fdUnitId)) {
				kmImissiveReturnOpinionForm.setFdUnitId(fdUnitId);
				kmImissiveReturnOpinionForm.setFdUnitName(fdUnitName);
			} else {
				kmImissiveReturnOpinionForm.setFdUnitId(kmImissiveRegDetailList
						.getFdUnit().getFdId());
				kmImissiveReturnOpinionForm
						.setFdUnitName(kmImissiveRegDetailList.getFdUnit()
								.getFdName());
			}

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter
				.logCurrentTime("Action-addAdviceOpinion", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("addAdviceOpinion", mapping, form, request,
				response);
	}

	public ActionForward saveOuter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST may save; any other method raises UnexpectedRequestException, which is
			// caught below like a save failure.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			// The service creates the record from the submitted form fields, including the deliver
			// type set by whichever builder produced the form.
			getServiceImp(request).add((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			// On error the user returns to "edit" with the messages and no return button, so the
			// entered form can be fixed and resent.
			return getActionForward("edit", mapping, form, request, response);
		}
		// The success page is only reached when add returned without throwing.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}


	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Overrides form creation with the same main-id and unit resolution as addAdviceOpinion.
		// Unlike the handlers it does not catch, so a missing detail record throws to the caller.
		KmImissiveReturnOpinionForm kmImissiveReturnOpinionForm = (KmImissiveReturnOpinionForm) super
				.createNewForm(mapping, form, request, response);

		String fddetaiId = request.getParameter("fddetaiId");
		KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) getKmImissiveRegDetailListServiceImp(
				request).findByPrimaryKey(fddetaiId);
		kmImissiveReturnOpinionForm.setFdDetailId(fddetaiId);
		String fdImissiveId = request.getParameter("fdImissiveId");
		String fdUnitId = request.getParameter("fdReceiveUnitId");
		String fdUnitName = request.getParameter("fdReceiveUnitName");
		if (StringUtil.isNotNull(fdImissiveId)) {
			kmImissiveReturnOpinionForm.setFdImissiveId(fdImissiveId);
		} else if ("2".equals(kmImissiveRegDetailList.getFdReg().getFdRegType())) {
			//接收
			kmImissiveReturnOpinionForm
					.setFdImissiveId(kmImissiveRegDetailList.getFdReg()
							.getFdReceiveMain().getFdId());
		} else {
			// 发文存Id
			kmImissiveReturnOpinionForm
					.setFdImissiveId(kmImissiveRegDetailList.getFdReg()
							.getFdSendMain().getFdId());
		}

		// The receive id both overrides the main document id and picks the deliver type: present
		// gives "5", absent gives "4".
		if (StringUtil.isNotNull(kmImissiveRegDetailList.getFdReceiveId())) {
			kmImissiveReturnOpinionForm.setFdImissiveId(kmImissiveRegDetailList
					.getFdReceiveId());
			kmImissiveReturnOpinionForm.setFdDeliverType("5");
		} else {
			kmImissiveReturnOpinionForm.setFdDeliverType("4");
		}
		kmImissiveReturnOpinionForm.setFdRegType(kmImissiveRegDetailList
				.getFdReg().getFdRegType());
		if (StringUtil.isNotNull(fdUnitId)) {
			kmImissiveReturnOpinionForm.setFdUnitId(fdUnitId);
			kmImissiveReturnOpinionForm.setFdUnitName(fdUnitName);
		} else {
			kmImissiveReturnOpinionForm.setFdUnitId(kmImissiveRegDetailList
					.getFdUnit().getFdId());
			kmImissiveReturnOpinionForm
					.setFdUnitName(kmImissiveRegDetailList.getFdUnit()
							.getFdName());
		}

		return kmImissiveReturnOpinionForm;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String fdMainId = request.getParameter("fdMainId");
		String whereBlock = hqlInfo.getWhereBlock();
		// Restricts the page query to opinions of one main document only when fdMainId is given.
		// The condition is joined with " and " to any where block the base class already set.
		if (StringUtil.isNotNull(fdMainId)) {
			whereBlock = StringUtil.linkString(
					"kmImissiveReturnOpinion.fdImissiveId=:fdMainId", " and ",
					whereBlock);
			hqlInfo.setParameter("fdMainId", fdMainId);
		}
		// Written back even when no filter was added, which leaves the base where block unchanged.
		hqlInfo.setWhereBlock(whereBlock);
	}

	// 按主文档和类型列出意见
	public ActionForward listOpinionByType(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdMainId = request.getParameter("fdMainId");
			String fdRegType = request.getParameter("fdRegType");
			String fdDeliverType = request.getParameter("fdDeliverType");
			// The service returns the detail ids that match the main document, reg type and
			// deliver type. These ids are what the opinion query filters on.
			List l = getServiceImp(request).getRegDetailByMainAndType(fdMainId,
					fdRegType, fdDeliverType);

			HQLInfo hqlInfo = new HQLInfo();
			// "1=2" is never true, so no matching details gives an empty result rather than an
			// empty IN clause.
			String whereBlock = "1=2";
			if (l.size() > 0) {
				// With details present, the filter matches opinions whose fdDetailId is any of the
				// returned ids.
				whereBlock = HQLUtil.buildLogicIN(
						"kmImissiveReturnOpinion.fdDetailId", l);
			}
			hqlInfo.setWhereBlock(whereBlock);
			// Newest opinions come first.
			hqlInfo.setOrderBy("kmImissiveReturnOpinion.docCreateTime desc");
			List queryList = getServiceImp(request).findList(hqlInfo);
			// The "listOpinion" page reads the rows from the request attribute "queryList".
			request.setAttribute("queryList", queryList);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listOpinion", mapping, form, request, response);
	}

	// 查看意见
	public ActionForward loadOpinionById(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// No try/catch here, so a failing lookup propagates to the caller instead of reaching a
		// failure page.
		String fdDetailId = request.getParameter("fdDetailId");
		JSONObject jsonObj = getServiceImp(request).loadOpinionById(fdDetailId);
		// The encoding must be set before getWriter is called, or the servlet container ignores it
		// for the JSON text.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonObj.toString());
		// Returning null means no forward; the JSON written above is the whole response.
		return null;
	}

	// 查看意见
	public ActionForward viewByDetailId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdDetailId = request.getParameter("fdDetailId");
			String fdDeliverType = request.getParameter("fdDeliverType");
			// Reset before conversion, so fields not set by the loaded model are not left over
			// from the request.
			form.reset(mapping, request);
			IExtendForm rtnForm = null;
			// An empty fdDetailId skips the lookup, leaves rtnForm null and so ends in
			// NoRecordException.
			if (!StringUtil.isNull(fdDetailId)) {
				List<KmImissiveReturnOpinion> l = getServiceImp(request)
						.findByDetailAndType(fdDetailId, fdDeliverType);
				// If several opinions match the detail and deliver type, only the first in the
				// service's order is shown.
				if (l.size() > 0) {
					IBaseModel model = (IBaseModel) l.get(0);
					if (model != null) {
						rtnForm = getServiceImp(request).convertModelToForm(
								(IExtendForm) form, model,
								new RequestContext(request));
						// The read is logged only after a model was found and converted.
						UserOperHelper.logFind(model);
					}
				}
			}
			if (rtnForm == null) {
				throw new NoRecordException();
			}
			// Stored under the form name for this form, which is where the "viewByDetail" page
			// reads it.
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("viewByDetail", mapping, form, request, response);
	}

}
