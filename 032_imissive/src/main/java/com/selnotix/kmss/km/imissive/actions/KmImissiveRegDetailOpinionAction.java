/*
 * Handles the web requests for sign-off opinions attached to an outer registration detail record.
 * addSignOpinion and addOuter look up the detail record from the "fddetaiId" request parameter and
 * copy its receive id, unit and registration type into the opinion form, along with a deliver type
 * code, before forwarding to an entry page. saveOuter then stores the submitted form. listNote
 * narrows the workflow audit notes to the ids saved on an opinion, and viewByDetailId shows the
 * first opinion that matches a detail id and deliver type. Each service and the note loader are
 * fetched by bean name on first use and then kept in fields.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegDetailOpinionForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailOpinionService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAuditNoteLoader;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登记信息库签批意见 Action
 * 
 */
public class KmImissiveRegDetailOpinionAction extends ExtendAction {

	/**
	 * These fields stay null until their getter first runs, and after that the same bean is reused
	 * for this action instance.
	 */
	protected IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService;
	protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	private LbpmAuditNoteLoader lbpmAuditNoteLoader;

	@Override
	protected IKmImissiveRegDetailOpinionService getServiceImp(
			HttpServletRequest request) {
		// The bean lookup by name happens only on the first call, and later calls return the
		// cached field.
		if (kmImissiveRegDetailOpinionService == null) {
			kmImissiveRegDetailOpinionService = (IKmImissiveRegDetailOpinionService) getBean("kmImissiveRegDetailOpinionService");
		}
		return kmImissiveRegDetailOpinionService;
	}

	protected IKmImissiveRegDetailListOuterService getKmImissiveRegDetailListOuterServiceImp(
			HttpServletRequest request) {
		if (kmImissiveRegDetailListOuterService == null) {
			kmImissiveRegDetailListOuterService = (IKmImissiveRegDetailListOuterService) getBean("kmImissiveRegDetailListOuterService");
		}
		return kmImissiveRegDetailListOuterService;
	}

	/**
	 * Prepares a new opinion form with the deliver type fixed at "6". The receive id is copied
	 * without checking whether it is empty.
	 */
	public ActionForward addSignOpinion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-addSignOpinion", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Reset runs first, so values left from an earlier request do not mix with those
			// copied from the detail record.
			form.reset(mapping, request);
			KmImissiveRegDetailOpinionForm kmImissiveRegDetailOpinionForm = (KmImissiveRegDetailOpinionForm) form;
			String fddetaiId = request.getParameter("fddetaiId");
			// If the lookup yields null, the getter call on the next step throws. The catch then
			// records the error and the method forwards to "failure".
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) getKmImissiveRegDetailListOuterServiceImp(
					request).findByPrimaryKey(fddetaiId);
			kmImissiveRegDetailOpinionForm.setFdDetailId(fddetaiId);
			kmImissiveRegDetailOpinionForm
					.setFdImissiveId(kmImissiveRegDetailListOuter
							.getFdReceiveId());
			kmImissiveRegDetailOpinionForm
					.setFdUnitId(kmImissiveRegDetailListOuter.getFdUnit()
							.getFdId());
			kmImissiveRegDetailOpinionForm
					.setFdRegType(kmImissiveRegDetailListOuter.getFdRegType());
			kmImissiveRegDetailOpinionForm
					.setFdDeliverType("6");
			kmImissiveRegDetailOpinionForm
					.setFdUnitName(kmImissiveRegDetailListOuter.getFdUnit()
							.getFdName());
			kmImissiveRegDetailOpinionForm.setMethod_GET("add");
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-addSignOpinion", false,
				this.getClass());
		// On error, the messages and a return button are saved on the request and the "failure"
		// page is shown. Otherwise the "addSignOpinion" page renders the filled form.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("addSignOpinion", mapping, form, request,
					response);
		}
	}

	public ActionForward addOuter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			KmImissiveRegDetailOpinionForm kmImissiveRegDetailOpinionForm = (KmImissiveRegDetailOpinionForm) form;
			String fddetaiId = request.getParameter("fddetaiId");
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) getKmImissiveRegDetailListOuterServiceImp(
					request).findByPrimaryKey(fddetaiId);
			kmImissiveRegDetailOpinionForm.setFdDetailId(fddetaiId);
			kmImissiveRegDetailOpinionForm
					.setFdRegType(kmImissiveRegDetailListOuter.getFdRegType());
			// The deliver type depends on the receive id. For example, receive id "abc" sets the
			// imissive id and type "5", while a null or empty receive id leaves the imissive id as
			// reset and sets type "4".
			if (StringUtil.isNotNull(kmImissiveRegDetailListOuter
					.getFdReceiveId())) {
				kmImissiveRegDetailOpinionForm
						.setFdImissiveId(kmImissiveRegDetailListOuter
								.getFdReceiveId());
				kmImissiveRegDetailOpinionForm
						.setFdDeliverType("5");
			} else {
				kmImissiveRegDetailOpinionForm
						.setFdDeliverType("4");
			}
			kmImissiveRegDetailOpinionForm
					.setFdUnitId(kmImissiveRegDetailListOuter.getFdUnit()
							.getFdId());
			kmImissiveRegDetailOpinionForm
					.setFdUnitName(kmImissiveRegDetailListOuter.getFdUnit()
							.getFdName());
			// Unlike addSignOpinion, success here forwards to "editOuter".
			kmImissiveRegDetailOpinionForm.setMethod_GET("add");
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("editOuter", mapping, form, request,
					response);
		}
	}

	/**
	 * 非正文意见保存
	 */
	public ActionForward saveOuter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only a POST stores the form. Any other method throws UnexpectedRequestException,
			// which becomes an error message.
			if ("POST".equals(request.getMethod())) {
				getServiceImp(request).add((IExtendForm) form,
						new RequestContext(request));
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, this.getClass());
		// On error the method forwards to "edit" without a return button, so the user sees the
		// form again. On success it forwards to "success" with button 0.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Fetched by bean name only once, like the two service getters.
	 */
	private LbpmAuditNoteLoader getLbpmAuditNoteLoader() {
		if (lbpmAuditNoteLoader == null) {
			lbpmAuditNoteLoader = (LbpmAuditNoteLoader) getBean("lbpmAuditNoteLoader");
		}
		return lbpmAuditNoteLoader;
	}

	/**
	 * 根据设置的审批过程字段匹配意见
	 */
	public ActionForward listNote(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The opinion id is read from the "fdMainId" request attribute, not from a parameter, so
		// an earlier step must have set it.
		String fdId = (String) request.getAttribute("fdMainId");
		KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion = (KmImissiveRegDetailOpinion) getServiceImp(
				request).findByPrimaryKey(fdId);
		if (kmImissiveRegDetailOpinion != null) {
			List<LbpmAuditNote> rtnNotes = new ArrayList<LbpmAuditNote>();
			// The loader's notes for the current request pass through ImissiveUtil.notesFilter
			// before being matched against the saved ids.
			List<LbpmAuditNote> notes = ImissiveUtil
					.notesFilter(getLbpmAuditNoteLoader()
							.listNote(new RequestContext(request)));
			// With no saved ids, rtnNotes stays empty and no attachment info is loaded, but the
			// empty list is still published.
			if (StringUtil.isNotNull(kmImissiveRegDetailOpinion
					.getFdAuditNoteIds())) {
				// The ids are split on commas and matched exactly, without trimming. For example,
				// "n1,n2" keeps notes with ids n1 and n2, but "n1, n2" would not match n2 because
				// of the leading space.
				String[] idArr = kmImissiveRegDetailOpinion.getFdAuditNoteIds()
						.split(",");
				List idList = Arrays.asList(idArr);
				for (LbpmAuditNote note : notes) {
					if (idList.contains(note.getFdId())) {
						rtnNotes.add(note);
					}
				}
				// Attachment info for the receive main record named by the opinion's imissive id
				// is loaded under the form bean name "kmImissiveReceiveMainForm".
				String fdModelId = kmImissiveRegDetailOpinion.getFdImissiveId();
				String fdModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
				String formBeanName = "kmImissiveReceiveMainForm";
				ImissiveUtil.loadMainFormAttachmentInfo(new RequestContext(
						request), fdModelId, fdModelName, formBeanName);
			}
			// The attribute is set only when the opinion exists, so a missing opinion leaves
			// "auditNotes" unset.
			request.setAttribute("auditNotes", rtnNotes);
		}
		// Returning null means no forward is chosen here, and the response is left to the caller.
		return null;
	}

	/**
	 * 查看
	 */
	public ActionForward viewByDetailId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdDetailId = request.getParameter("fdDetailId");
			String fdDeliverType = request.getParameter("fdDeliverType");
			form.reset(mapping, request);
			IExtendForm rtnForm = null;
			// A null or empty detail id skips the lookup, which leaves rtnForm null and leads to
			// NoRecordException.
			if (!StringUtil.isNull(fdDetailId)) {
				List<KmImissiveRegDetailOpinion> l = getServiceImp(request)
						.findByDetailAndType(fdDetailId, fdDeliverType);
				// Only the first matching opinion is shown, and any further matches are ignored.
				if (l.size() > 0) {
					IBaseModel model = l.get(0);
					if (model != null) {
						rtnForm = getServiceImp(request).convertModelToForm(
								(IExtendForm) form, model,
								new RequestContext(request));
						// The successful read is logged only when a model was found and converted.
						UserOperHelper.logFind(model);
					}
				}
			}
			if (rtnForm == null) {
				throw new NoRecordException();
			}
			// The converted form is stored under the name given by getFormName, where the
			// "viewByDetail" page reads it.
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("viewByDetail", mapping, form, request,
					response);
		}
	}
}
