/*
 * Prepares, checks and lists finish records attached to a supervise main document, on top of the
 * inherited ExtendAction flow. createNewForm and loadActionForm both look up the main document and
 * put its converted form into the request, so the page can show it beside the finish record. add
 * builds a new form and refuses to open the editor when the main document already has a finish
 * record whose status is neither '30' nor '00'. changeFindPageHQLInfo narrows list queries from
 * request criteria, and publishDraft saves a record with status '20' through the inherited update.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockerVersionException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainFinishForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmSuperviseMainFinishAction extends ExtendAction {

	/**
	 * Each service is looked up by bean name on first use and cached on this action instance;
	 * every getter below repeats the same null check.
	 */
	private IKmSuperviseMainFinishService kmSuperviseMainFinishService;

	private IKmSuperviseMainService kmSuperviseMainService;
	private ICoreOuterService dispatchCoreService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (kmSuperviseMainFinishService == null) {
			kmSuperviseMainFinishService = ((IKmSuperviseMainFinishService) getBean(
					"kmSuperviseMainFinishService"));
		}
		return kmSuperviseMainFinishService;
	}

	public IKmSuperviseMainService getKmSuperviseMainService() {
		if (kmSuperviseMainService == null) {
			kmSuperviseMainService = ((IKmSuperviseMainService) getBean(
					"kmSuperviseMainService"));
		}
		return kmSuperviseMainService;
	}

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = ((ICoreOuterService) getBean(
					"dispatchCoreService"));
		}
		return dispatchCoreService;
	}

	/**
	 * Adds defaults to the inherited blank form: the current user as operator, and the current
	 * time as real finish time, formatted as "datetime" in the request locale. Main-document data
	 * is added only when the fdMainId parameter names an existing record; otherwise only these
	 * defaults are set.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmSuperviseMainFinishForm kmSuperviseMainFinishForm = (KmSuperviseMainFinishForm) super.createNewForm(
				mapping, form, request, response);
		SysOrgPerson user = UserUtil.getUser();
		kmSuperviseMainFinishForm.setFdOperatorId(user.getFdId());
		kmSuperviseMainFinishForm.setFdOperatorName(user.getFdName());
		kmSuperviseMainFinishForm
				.setFdRealFinishTime(DateUtil.convertDateToString(new Date(),
						"datetime", request.getLocale()));
		String fdMainId = request.getParameter("fdMainId");
		if (StringUtil.isNotNull(fdMainId)) {
			KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
					.findByPrimaryKey(fdMainId);
			KmSuperviseMainForm mainForm = new KmSuperviseMainForm();
			if (main != null) {
				mainForm = (KmSuperviseMainForm) getKmSuperviseMainService()
						.convertModelToForm(mainForm, main,
								new RequestContext());
				kmSuperviseMainFinishForm.setFdMainId(main.getFdId());
				// The subject is derived by wrapping the main document's subject in fixed text
				// before and after it.
				kmSuperviseMainFinishForm
						.setDocSubject("关于" + main.getDocSubject() + "督办事项的办结");

				// 初始化表单
				getDispatchCoreService().initFormSetting(
						kmSuperviseMainFinishForm, "kmSuperviseSetup",
						main.getDocTemplate().getFdSetup(), "kmSuperviseSetup",
						new RequestContext(request));
				// 将督办主文档表单放入请求
				request.setAttribute(getFormName(mainForm, request), mainForm);
			}
		}
		return kmSuperviseMainFinishForm;
	}

	/**
	 * Any exception from building the form or from the duplicate check is collected into messages
	 * rather than thrown. It then leads to the failure page with a single button; otherwise the
	 * edit forward is returned.
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ActionForm newForm = createNewForm(mapping, form, request, response);
			// createNewForm may return a different instance from the incoming form; only in that
			// case is it stored under its form name, so the edit page reads the new one.
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request),
						newForm);
			}
			// 督办主文档已存在非草稿的未发布办结文档时提示
			String fdMainId = request.getParameter("fdMainId");
			List list = null;
			if (StringUtil.isNotNull(fdMainId)) {
				// The query drops status '30' records, and the loop lets '00' through, so only
				// other statuses count as a duplicate. For example, existing records in '00' and
				// '20' raise the repeat error on the '20' one, while records only in '00' or '30'
				// let the editor open. Without fdMainId the list stays null and no check runs.
				HQLInfo finishHqlInfo = new HQLInfo();
				finishHqlInfo.setWhereBlock(
						"kmSuperviseMainFinish.kmSuperviseMain.fdId=:fdMainId "
								+ "and kmSuperviseMainFinish.docStatus != '30'");
				finishHqlInfo.setParameter("fdMainId", fdMainId);
				list = getServiceImp(request).findList(finishHqlInfo);
			}
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					KmSuperviseMainFinish finish = (KmSuperviseMainFinish) list
							.get(i);
					if (!"00".equals(finish.getDocStatus())) {
						throw new KmssException(new KmssMessage(
								"km-supervise:kmSuperviseMainFinish.repeat"));
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * After the inherited loading fills the form, the main document is fetched by the form's
	 * fdMainId. If it exists, its converted form is placed in the request under its own form name;
	 * otherwise nothing is added.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		KmSuperviseMainFinishForm finishForm = (KmSuperviseMainFinishForm) form;
		String fdMainId = finishForm.getFdMainId();
		KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
				.findByPrimaryKey(fdMainId, KmSuperviseMain.class, true);
		KmSuperviseMainForm mainForm = new KmSuperviseMainForm();
		if (main != null) {
			mainForm = (KmSuperviseMainForm) getKmSuperviseMainService()
					.convertModelToForm(mainForm, main, new RequestContext());
			request.setAttribute(getFormName(mainForm, request), mainForm);
		}
	}

	/**
	 * Each filter appends a condition with a named parameter to the existing where block using "
	 * and ", so all given filters must hold together. fdMainId comes from the raw request
	 * parameter, while template, operator, subject and mydoc come from the CriteriaValue that is
	 * later passed to CriteriaUtil.buildHql.
	 */
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {

		String whereBlock = hqlInfo.getWhereBlock();

		String fdMainId = request.getParameter("fdMainId");

		if (StringUtil.isNotNull(fdMainId)) {

			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseMainFinish.kmSuperviseMain.fdId=:fdMainId");

			hqlInfo.setParameter("fdMainId", fdMainId);

		}

		CriteriaValue cv = new CriteriaValue(request);
		// 所属模板
		String fdTemplate = cv.poll("fdTemplate");
		if (StringUtil.isNotNull(fdTemplate)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseMainFinish.kmSuperviseMain.docTemplate.fdId=:fdTemplate");
			hqlInfo.setParameter("fdTemplate", fdTemplate);
		}

		// 办理人
		String fdOperator = cv.poll("fdOperator");

		if (StringUtil.isNotNull(fdOperator)) {

			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseMainFinish.fdOperator.fdId=:fdOperator");
			hqlInfo.setParameter("fdOperator", fdOperator);
		}

		// 主题
		String docSubject = cv.poll("docSubject");
		if (StringUtil.isNotNull(docSubject)) {

			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseMainFinish.kmSuperviseMain.docSubject like :docSubject");

			// Wrapped in % on both sides for a substring match: input "report" becomes "%report%".
			hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
		}
		// 设置where查询语句
		hqlInfo.setWhereBlock(whereBlock);
		
		// The block is already stored on hqlInfo here because the approval and approved branches
		// hand hqlInfo itself to SysFlowUtil rather than the local whereBlock. The create branch
		// extends the local string, limiting rows to the current user as operator, and stores it
		// again. Any other mydoc value, or none, adds nothing.
		String type = cv.poll("mydoc");
		if("create".equals(type)){
			whereBlock = StringUtil.linkString(
					whereBlock, " and ",
					"kmSuperviseMainFinish.fdOperator.fdId=:fdCurrentOperator");
			hqlInfo.setParameter("fdCurrentOperator", UserUtil.getUser().getFdId());
			// 设置where查询语句
			hqlInfo.setWhereBlock(whereBlock);
		}else if("approval".equals(type)){
			SysFlowUtil.buildLimitBlockForMyApproval("kmSuperviseMainFinish", hqlInfo);
			// Both approval-based branches also set the AllCheck parameter to NO on the query.
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		}else if("approved".equals(type)){
			SysFlowUtil.buildLimitBlockForMyApproved("kmSuperviseMainFinish", hqlInfo);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		}
		// Runs after all hand-built conditions, using the same cv and the finish model class.
		CriteriaUtil.buildHql(cv, hqlInfo, KmSuperviseMainFinish.class);

	}
	


	/**
	 * Sets status '20' on the submitted form, saves it through the inherited update, then reads
	 * the return page that update leaves in the KMSS_RETURNPAGE request attribute. Only the first
	 * message is examined. If its throwable is a ComponentLockerVersionException, the stored
	 * record is reloaded by the fdId parameter, the submitted values are applied to it and
	 * converted back into the same form, and the view forward replaces update's forward. Every
	 * other outcome returns update's forward unchanged.
	 */
	public ActionForward publishDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmSuperviseMainFinishForm finishForm = (KmSuperviseMainFinishForm) form;
		finishForm.setDocStatus("20");
		ActionForward af = super.update(mapping, form, request, response);
		KmssReturnPage returnPage = (KmssReturnPage) request.getAttribute("KMSS_RETURNPAGE");
		KmssMessages kmssMessages = returnPage.getMessages();
		if (kmssMessages != null && kmssMessages.hasError()) {
			List<KmssMessage> msgs = kmssMessages.getMessages();
			if (msgs != null && msgs.size() > 0) {
				KmssMessage msg = msgs.get(0);
				Throwable t = msg.getThrowable();
				if (t != null && t instanceof ComponentLockerVersionException) {
					String id = request.getParameter("fdId");

					if (!StringUtil.isNull(id)) {
						IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
						if (model != null) {
							// Converting form to model and then model back to form leaves the form
							// holding the stored record merged with the submitted values, which
							// the view page shows.
							getServiceImp(request).convertFormToModel((IExtendForm) form, model, new RequestContext(request));
							getServiceImp(request).convertModelToForm((IExtendForm) form, model, new RequestContext(request));
						}
					}
					af = getActionForward("view", mapping, form, request, response);
				}
			}
		}
		return af;
	}
	
	
}
