/*
 * Serves the web requests for votes: a new-vote form prefilled from a linked source record,
 * casting a ballot, viewing with or without results, terminating, reminding, filtered listing,
 * deletion, drafts and editing the voter list. The getter methods fetch Spring beans on first use
 * and keep them in fields for later calls, and getServiceImp supplies the vote service that most
 * handlers call. The query filters built in changeFindPageHQLInfo are reused by the inherited list
 * paging, by moreVoting and by portlet. A handler ends with a named forward, a redirect or, in
 * editVoterRes, a JSON line written straight to the response, and it leaves state in request and
 * session attributes.
 */
package com.selnotix.kmss.km.vote.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.vote.constant.VoteConstant;
import com.selnotix.kmss.km.vote.forms.KmVoteMainForm;
import com.selnotix.kmss.km.vote.forms.KmVoteMainItemForm;
import com.selnotix.kmss.km.vote.model.KmVoteCategory;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.km.vote.service.IKmVoteCommentService;
import com.selnotix.kmss.km.vote.service.IKmVoteMainItemService;
import com.selnotix.kmss.km.vote.service.IKmVoteMainService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.actions.SysDocBaseInfoAction;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.sys.vote.model.IVoteMainModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * The service fields below start as null and are filled on first use by their getters, so code
 * should go through a getter rather than read a field directly, unless that getter has already run
 * in the same call.
 */
public class KmVoteMainAction extends SysDocBaseInfoAction implements VoteConstant{
	/**
	 * Only participatedVote writes to this logger, when casting a vote throws.
	 */
	private Log kmVoteMainLogger = LogFactory.getLog(this.getClass());

	protected IKmVoteCommentService kmVoteCommentService;

	protected IKmVoteCategoryService kmVoteCategoryService;
	
	protected IKmVoteMainItemService kmVoteMainItemService;

	protected ISysOrgCoreService sysOrgCoreService;

	protected ISysNotifyMainCoreService sysNotifyMainCoreService;

	protected ISysNotifyTodoService sysNotifyTodoService;

	/**
	 * The request argument is not read. The first call looks up the bean and caches it, and later
	 * calls return the cached instance.
	 */
	protected ISysOrgCoreService getSysOrgCoreServiceImp(
			HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected ISysNotifyMainCoreService getSysNotifyMainCoreServiceImp(
			HttpServletRequest request) {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	/**
	 * Lazy lookup like the other getters; the request argument is not read.
	 */
	protected ISysNotifyTodoService getSysNotifyTodoServiceImp(
			HttpServletRequest request) {
		if (sysNotifyTodoService == null) {
			sysNotifyTodoService = (ISysNotifyTodoService) getBean("sysNotifyTodoService");
		}
		return sysNotifyTodoService;
	}
	
	/**
	 * Called by loadActionForm for each option to find the option's image attachment id.
	 */
	public IKmVoteMainItemService getKmVoteMainItemService()
	{
		if (this.kmVoteMainItemService == null) {
			this.kmVoteMainItemService = 
				(IKmVoteMainItemService)getBean("kmVoteMainItemService");
		}
		return this.kmVoteMainItemService; 
	}

	/**
	 * Supplies the comment service to the inherited comment handling, caching the bean after the
	 * first lookup.
	 */
	protected IBaseService getCommentServiceImp(HttpServletRequest request) {
		if (kmVoteCommentService == null) {
			kmVoteCommentService = (IKmVoteCommentService) getBean("kmVoteCommentService");
		}
		return kmVoteCommentService;
	}

	/**
	 * The request argument is not read, which is why isVoter can pass null. The result is the same
	 * IKmVoteMainService that the handlers cast back to get the vote-specific methods.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmVoteMainService == null) {
			kmVoteMainService = (IKmVoteMainService) getBean("kmVoteMainService");
		}
		return kmVoteMainService;
	}

	/**
	 * Category service used as the tree service; getSysSimpleCategoryService casts the same bean.
	 */
	protected IBaseService getTreeServiceImp() {
		if (kmVoteCategoryService == null) {
			kmVoteCategoryService = (IKmVoteCategoryService) getBean("kmVoteCategoryService");
		}
		return kmVoteCategoryService;
	}

	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		// The cast only succeeds if the category service bean also implements
		// ISysSimpleCategoryService; otherwise a ClassCastException is thrown here.
		return (ISysSimpleCategoryService) this.getTreeServiceImp();
	}

	/**
	 * Filled by getServiceImp. editVoterRes reads it directly only after getServiceImp has run.
	 */
	protected IKmVoteMainService kmVoteMainService;

	/**
	 * Resolves the record a vote was started from: the model name looks up a data-dictionary
	 * entry, that entry names a service bean, and the bean loads the record by id. It returns null
	 * when either argument is empty, the model name is unknown, no record is found, or the record
	 * does not implement IVoteMainModel.
	 */
	private IVoteMainModel getVoteSource(String fdModelId, String fdModelName)
			throws Exception {
		if (!StringUtil.isNull(fdModelId) && !StringUtil.isNull(fdModelName)) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					fdModelName);
			if (dictModel != null) {
				IBaseService baseService = (IBaseService) SpringBeanUtil
						.getBean(dictModel.getServiceBean());
				IBaseModel sModel = baseService.findByPrimaryKey(fdModelId);
				if (sModel != null && sModel instanceof IVoteMainModel) {
					return (IVoteMainModel) sModel;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Prepares the form for a new vote, taking its defaults from the current user and, when
	 * modelId and modelName are given, from the source record those two name.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmVoteMainForm kmVoteMainForm = (KmVoteMainForm) form;
		// The reset comes first so that the defaults set below are not cleared again.
		kmVoteMainForm.reset(mapping, request);
		kmVoteMainForm.setFdIsRadio("true");
		// 设置认证域
		if (form instanceof ISysAuthAreaForm) {
			ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm) form;
			KMSSUser user = UserUtil.getKMSSUser();
			sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
			sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
		}
		String fdModelId = request.getParameter("modelId");
		String fdModelName = request.getParameter("modelName");
		String templateId = request.getParameter("fdCategoryId");
		// Both ids must be present; with only one, the form keeps no link to a source and the
		// category stays as requested.
		if (StringUtil.isNotNull(fdModelId)
				&& StringUtil.isNotNull(fdModelName)) {
			kmVoteMainForm.setFdModelId(fdModelId);
			kmVoteMainForm.setFdModelName(fdModelName);
			IVoteMainModel voteModel = getVoteSource(fdModelId, fdModelName);
			if (voteModel != null) {
				// A category set on the source record overrides the fdCategoryId request
				// parameter.
				if (StringUtil.isNotNull(voteModel.getFdVoteCategoryId())) {
					templateId = voteModel.getFdVoteCategoryId();
				}
				// The subject becomes the source subject followed by a localized suffix from the
				// km-vote resource bundle.
				kmVoteMainForm
						.setDocSubject(voteModel.getDocSubject()
								+ ResourceUtil
										.getString(
												"kmVoteMain.mechanism.suffix",
												"km-vote"));

				List<SysOrgElement> fdVoters = voteModel.getFdVoters();
				// Voters are deduplicated by fdId and then split into parallel strings: two
				// elements with ids o1 and o2 and names N1 and N2 give fdVoterIds "o1;o2" and
				// fdVoterNames "N1;N2".
				if (fdVoters != null && !fdVoters.isEmpty()) {
					fdVoters = this.distinctElement(fdVoters);
					String[] properties = ArrayUtil.joinProperty(fdVoters,
							"fdId:fdName", ";");
					kmVoteMainForm.setFdVoterIds(properties[0]);
					kmVoteMainForm.setFdVoterNames(properties[1]);
				}

				// 公开阅读范围
				List<SysOrgElement> fdViewer = voteModel.getfdViewer();
				// A non-empty reader list from the source also sets fdOtherViewFlag to "true",
				// which the form uses alongside the viewer ids and names.
				if (fdViewer != null && !fdViewer.isEmpty()) {
					fdViewer = this.distinctElement(fdViewer);
					String[] properties = ArrayUtil.joinProperty(fdViewer,
							"fdId:fdName", ";");
					kmVoteMainForm.setFdViewerIds(properties[0]);
					kmVoteMainForm.setFdViewerNames(properties[1]);
					kmVoteMainForm.setFdOtherViewFlag("true");
				}
			}
		}
		// Set even when no category was found, so a new vote without one carries an empty category
		// id into the form.
		kmVoteMainForm.setFdCategoryId(templateId);
		// 分类名称
		IKmVoteCategoryService kmVoteCategoryService = (IKmVoteCategoryService) SpringBeanUtil
				.getBean("kmVoteCategoryService");
		// The category is loaded again only to build its full path name for display.
		KmVoteCategory kmVoteCategory = (KmVoteCategory) kmVoteCategoryService
				.findByPrimaryKey(templateId);
		kmVoteMainForm.setFdCategoryName(SimpleCategoryUtil
				.getCategoryPathName(kmVoteCategory));
		kmVoteMainForm.setFdStyle("1");
		return form;
	}

	/**
	 * 排除相同的组织对象
	 * 
	 * @param elements
	 * @return
	 */
	private List<SysOrgElement> distinctElement(List<SysOrgElement> elements) {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		for (int i = 0; i < elements.size(); i++) {
			SysOrgElement ele = elements.get(i);
			if (!this.exists(list, ele.getFdId())) {
				list.add(ele);
			}
		}
		return list;
	}

	/**
	 * Linear search comparing fdId with equals; returns false on an empty list.
	 */
	private boolean exists(List<SysOrgElement> elements, String fdId) {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).getFdId().equals(fdId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 参与投票
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward participatedVote(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String docContent = request.getParameter("docContent");
		String fdId = request.getParameter("fdId"); // 投票ID
		String[] fdVoteItemIds = request.getParameterValues("fdVoteItemIds");
		String type = request.getParameter("type");
		int clientType = MobileUtil.getClientType(request);
		IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
		KmssMessages messages = new KmssMessages();
		// Declared outside the try so that the session flag below can report whether the user had
		// voted before this request.
		Boolean hasVoted = false;
		try {
			KmVoteMain kmVoteMain = (KmVoteMain) kmVoteMainService
					.findByPrimaryKey(fdId);
			// When this is true, nothing is recorded and the request falls through to the normal
			// success path.
			hasVoted = kmVoteMainService.checkHasVoted(kmVoteMain);
			if (!hasVoted) {
				int sleep = StringUtil.getIntFromString(request
						.getParameter("sleep"), 0);
				// A positive sleep parameter makes the vote update run without the lock. Otherwise
				// the update is synchronized on this action instance, so concurrent votes through
				// this instance are handled one at a time.
				if (sleep > 0) {
					kmVoteMainService.updateVote(fdId, fdVoteItemIds,
							new RequestContext(request));
				} else {
					synchronized (this) {
						kmVoteMainService.updateVote(fdId, fdVoteItemIds,
								new RequestContext(request));
					}
				}
			}
		} catch (Exception e) {
			kmVoteMainLogger.error("投票失败", e);
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// Votes cast from the portlet re-render the latest-vote portlet instead of leaving the
			// page.
			if (StringUtil.isNotNull(type) && type.equals("portlet")) {
				return getLatestVote(mapping, form, request, response);

			} else {
				// _hasVoted_ is "true" only when the user had voted before this request, that is,
				// when this request recorded nothing.
				request.getSession().setAttribute("_voting_", "true");
				request.getSession().setAttribute("_hasVoted_", hasVoted ? "true" : "");
				// Mobile clients, whose client type is above -1, get the success forward; other
				// clients get a redirect to the vote's view page, so reloading that page repeats
				// the view and not the vote.
				if (clientType > -1) {
					return getActionForward("success", mapping, form, request, response);
				}
				return new ActionForward(
						"kmVoteMain.do?method=view&" + "fdId=" + fdId, true);
			}

		}
	}

	/**
	 * 查看投票信息
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,	HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		IBaseService baseService = getServiceImp(request);
		((IKmVoteMainService) baseService).setVotingTip(request);
		if (StringUtil.isNull(fdId)) {
			throw new UnexpectedRequestException();
		} else {
			IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
			KmVoteMain kmVoteMain = (KmVoteMain) kmVoteMainService
					.findByPrimaryKey(fdId);
			kmVoteMainService.deleteVoteStatusEndTodo(kmVoteMain);
			Boolean hasVoted = kmVoteMainService.checkHasVoted(kmVoteMain);
			// absentNum is the number of persons the voters expand to, minus the vote count: 10
			// persons and 4 votes give 6. It is only set when the vote has named voters.
			if (!kmVoteMain.getFdVoters().isEmpty()) {
				ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
				List orgIds = sysOrgCoreService.expandToPersonIds(kmVoteMain.getFdVoters());
				request.setAttribute("absentNum", orgIds.size()-kmVoteMain.getFdVoteNum());
			}
			if(hasVoted||"2".equals(kmVoteMain.getFdVoteStatus())){
				return viewResult(mapping, form, request, response);
			}else{
				return super.view(mapping, form, request, response);
			}
			
		}
	}

	/**
	 * Enriches the form that the base class stored under the form name: source subject and link,
	 * when the source record still resolves, and each option's image attachment id.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		KmVoteMainForm kmVoteMainForm = (KmVoteMainForm) request
				.getAttribute(this.getFormName(form, request));
		IVoteMainModel voteModel = getVoteSource(kmVoteMainForm.getFdModelId(),
				kmVoteMainForm.getFdModelName());
		if (voteModel != null) {
			kmVoteMainForm.setFdSourceSubject(voteModel.getDocSubject());
			kmVoteMainForm.setFdSourceUrl(ModelUtil.getModelUrl(voteModel));
		}
		// 查看详细中图片显示
		List <KmVoteMainItemForm>items = (List<KmVoteMainItemForm>)kmVoteMainForm.getFdVoteItems();
		for(KmVoteMainItemForm item : items)
		{
			// The image lookup runs once per option, so a vote with n options makes n service
			// calls.
			item.setFdAttId(this.getKmVoteMainItemService().findOptionImage(item.getFdId()));
		}
	}

	/**
	 * 查看结果详细
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward viewResult(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		request.setAttribute("showResult", "true");
		return super.view(mapping, form, request, response);
	}

	/**
	 * 查看投票明细
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward viewitem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward forward = viewResult(mapping, form, request, response);
		if ("failure".equals(forward.getName())) {
			return forward;
		} else {
			KmVoteMainForm kmVoteMainForm = (KmVoteMainForm) form;
			List items = kmVoteMainForm.getFdVoteItems();

			request.setAttribute("list", items);
			return getActionForward("viewitem", mapping, form, request, response);
		}
	}

	/**
	 * 终止投票
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward terminateVote(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String[] ids = new String[] {};
		String fdId = request.getParameter("fdId");
		String[] fdIds = request.getParameterValues("List_Selected");
		if (!StringUtil.isNotNull(fdId)) {
			if (fdIds != null && fdIds.length >= 0) {
				ids = fdIds;
			} else {
				throw new UnexpectedRequestException();
			}
		} else {
			ids = new String[] { fdId };
		}
		IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
		KmssMessages messages = new KmssMessages();
		try {
			// The String[] overload of updateVote is the terminate operation, while remindVote
			// calls the single-String overload.
			kmVoteMainService.updateVote(ids);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The return page is saved before the outcome is checked, so both the success and the
		// failure pages show the collected messages.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 催办投票
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward remindVote(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fdId = request.getParameter("fdId");
		IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
		KmssMessages messages = new KmssMessages();
		try {
			kmVoteMainService.updateVote(fdId);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 最近投票
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getLatestVote(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fdCategoryId = request.getParameter("fdCategoryId");
		KmVoteMainForm kmVoteMainForm = null;
		form.reset(mapping, request);
		IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
		KmVoteMain kmVoteMain = null;
		List kmVoteMains = null;
		String current = request.getParameter("current");
		int currentNum = 0;
		// A non-numeric current throws NumberFormatException, which is not caught here.
		if (StringUtil.isNull(current)) {
			currentNum = 0;
		} else {
			currentNum = Integer.parseInt(current);
		}
		kmVoteMains = kmVoteMainService.getLatestVote(fdCategoryId);
		if (kmVoteMains != null && !kmVoteMains.isEmpty()) {
			// With 5 votes: current 2 shows index 2 with both arrows; 0 shows index 0 with next
			// only; 4 shows index 4 with previous only; 7 is clamped to 4 with previous. With a
			// single vote, 0 or 3 both show index 0 with no arrows. A negative index matches no
			// branch, so no vote is shown.
			if (currentNum > 0 && currentNum < kmVoteMains.size() - 1) {
				kmVoteMain = (KmVoteMain) kmVoteMains.get(currentNum);
				request.setAttribute("previous", "previous");
				request.setAttribute("next", "next");
			} else if (currentNum == 0 && kmVoteMains.size() > 1) {
				kmVoteMain = (KmVoteMain) kmVoteMains.get((currentNum));
				request.setAttribute("next", "next");
			} else if (currentNum == kmVoteMains.size() - 1
					&& kmVoteMains.size() != 1) {
				kmVoteMain = (KmVoteMain) kmVoteMains.get(currentNum);
				request.setAttribute("previous", "previous");
			} else if (currentNum == 0 && kmVoteMains.size() == 1) {
				kmVoteMain = (KmVoteMain) kmVoteMains.get((currentNum));
			} else if (currentNum > kmVoteMains.size() - 1
					&& kmVoteMains.size() > 1) {
				kmVoteMain = (KmVoteMain) kmVoteMains.get(kmVoteMains.size() - 1);
				request.setAttribute("previous", "previous");
				currentNum = kmVoteMains.size() - 1;
			} else if (currentNum > kmVoteMains.size() - 1
					&& kmVoteMains.size() == 1) {
				kmVoteMain = (KmVoteMain) kmVoteMains.get(0);
				currentNum = 0;
			}
			request.setAttribute("currentNum", currentNum);
		}
		// The voting count is stored in the session, not the request, so it is still available
		// after this page.
		Long votingCount = kmVoteMainService.getVotingCount(fdCategoryId);
		request.getSession().setAttribute("votingCount", votingCount);
		if (kmVoteMain != null) {
			List<String> list = kmVoteMainService.getKmVoteRecord(kmVoteMain);
			// Ids from the vote's records are joined with ';' for the page.
			String ids = ArrayUtil.concat(list.toArray(new String[0]),';');
			request.setAttribute("ids", ids);
			// The chosen vote is converted into the reset form and registered under the form name,
			// which is where the page expects it.
			kmVoteMainForm = (KmVoteMainForm) kmVoteMainService
					.convertModelToForm((KmVoteMainForm) form, kmVoteMain,
							new RequestContext(request));
			request.setAttribute(this.getFormName(kmVoteMainForm, request),
					kmVoteMainForm);
			Boolean hasVoted = kmVoteMainService.checkHasVoted(kmVoteMain);
			Boolean isNotAuthVoteButCanView = kmVoteMainService.checkIsNotAuthVoteButCanView(kmVoteMain);
			// Results are shown when the vote status is "2", the user has voted, or the user may
			// view but not vote.
			if("2".equals(kmVoteMain.getFdVoteStatus()) || hasVoted || isNotAuthVoteButCanView){
				request.setAttribute("showResult", "true");
			}
		}
		return getActionForward("lasterVote", mapping, form, request, response);
	}

	/**
	 * Appends filters from the request to the where block that the base class built. Parameters
	 * are bound by name instead of concatenated, except the fixed docStatus literal.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		// The " 1=1 " seed lets each filter below start with " and " even when the base class set
		// no condition.
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = " 1=1 ";
		}
		String myVote = request.getParameter("myVote");
		if (StringUtil.isNotNull(myVote)) {
			// myVote "0" matches votes the user created or whose fdVotedIds contain the user's id,
			// "1" only created, and "2" only voted. The voted test is a LIKE with the id wrapped
			// in %.
			if ("0".equals(myVote)) {  // 我参与的
				whereBlock += " and (kmVoteMain.docCreator.fdId = :fdId or kmVoteMain.fdVotedIds like :fdId2)";
				hqlInfo.setParameter("fdId", UserUtil.getUser().getFdId());
				hqlInfo.setParameter("fdId2", "%"+UserUtil.getUser().getFdId()+"%");
			} else if ("1".equals(myVote)) {  // 我发起的
				whereBlock += " and  kmVoteMain.docCreator.fdId = :fdId";
				hqlInfo.setParameter("fdId", UserUtil.getUser().getFdId());
			} else if ("2".equals(myVote)) {  // 我已投的
				whereBlock += " and kmVoteMain.fdVotedIds like :fdId2";
				hqlInfo.setParameter("fdId2", "%"+UserUtil.getUser().getFdId()+"%");
			}
		}
		String fdCategoryId = request.getParameter("fdCategoryId");
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock += " and  kmVoteMain.fdVoteCategory.fdId = :fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}
		String voteStatus = request.getParameter("voteStatus");
		if (StringUtil.isNotNull(voteStatus)) {
			Date nowDate = new Date();
			// For "0" the three linkString calls produce "... and kmVoteMain.fdEffectTime <=
			// :effectTime and (kmVoteMain.fdExpireTime >= :expireTime or kmVoteMain.fdExpireTime =
			// null)". The parenthesis is opened in the second piece and closed in the third, so
			// the pieces must stay together and in this order.
			if ("0".equals(voteStatus)) {  // 进行中
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmVoteMain.fdEffectTime <= :effectTime");
				whereBlock = StringUtil
						.linkString(whereBlock, " and ",
								"(kmVoteMain.fdExpireTime >= :expireTime");

				whereBlock = StringUtil.linkString(whereBlock, " or ",
						"kmVoteMain.fdExpireTime = null)");

				// effectTime and expireTime are both bound to the same instant taken once above.
				hqlInfo.setParameter("effectTime", nowDate);
				hqlInfo.setParameter("expireTime", nowDate);
			} else if ("1".equals(voteStatus)) {  // 未启动
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmVoteMain.fdEffectTime >= :effectTime");
				hqlInfo.setParameter("effectTime", nowDate);
			} else if ("2".equals(voteStatus)) {  //已终止
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmVoteMain.fdExpireTime <= :expireTime");
				hqlInfo.setParameter("expireTime", nowDate);
			}
		}
		String docStatus = request.getParameter("docStatus");
		// docStatus "10" returns only rows with that status. Any other value, or none, excludes
		// them but keeps rows whose status is null.
		if(StringUtil.isNotNull(docStatus) && "10".equals(docStatus)){
			whereBlock = StringUtil.linkString(whereBlock, " and ",
			"kmVoteMain.docStatus = '10'");
		}else{
			whereBlock = StringUtil.linkString(whereBlock, " and ",
			"(kmVoteMain.docStatus <> '10' or kmVoteMain.docStatus is null)");
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		// An empty sort falls back to newest-created first.
		if (StringUtil.isNull(curOrderBy)) {
			curOrderBy = "kmVoteMain.docCreateTime desc";
		}
		return curOrderBy;
	}

	/**
	 * Lists up to 5 votes matching the same filters as the main list, leaving out the vote
	 * currently open, for a "more votes" panel.
	 */
	public ActionForward moreVoting(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-moreVoting", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdCurVoteId = request.getParameter("fdCurVoteId");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setRowSize(5);
			// The filters are applied first and the exclusion is appended after them, so the fdId
			// condition joins the finished where block.
			changeFindPageHQLInfo(request, hqlInfo);
			String whereBlock = hqlInfo.getWhereBlock();
			// 排除当前投票
			if (StringUtil.isNotNull(fdCurVoteId)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmVoteMain.fdId != :fdCurVoteId");
				hqlInfo.setParameter("fdCurVoteId", fdCurVoteId);
			}
			hqlInfo.setWhereBlock(whereBlock);
			Page page = getServiceImp(request).findPage(hqlInfo);
			// The operation log gets a copy of the page's rows, trimmed to 4: with 5 rows, the
			// fifth is removed from the copy only, so the displayed page keeps all 5.
			if (UserOperHelper.allowLogOper("Action_Find", getServiceImp(request).getModelName())) {
				List list = new ArrayList();
				list.addAll(page.getList());
				if (list.size() > 4) {
					list.remove(4);
				}
				UserOperContentHelper.putFinds(list);
			}
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-moreVoting", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("moreVoting", mapping, form, request, response);
		}
	}

	/**
	 * Accepts only GET and deletes the single vote fdId through deleteComment; an empty fdId adds
	 * a NoRecordException message instead of throwing.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			} else {
				String id = request.getParameter("fdId");
				if (StringUtil.isNull(id)) {
					messages.addError(new NoRecordException());
				} else {
					IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
					kmVoteMainService.deleteComment(id);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Accepts only POST and deletes the votes selected in List_Selected through deleteCommentAll.
	 */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			} else {
				String[] ids = request.getParameterValues("List_Selected");
				// With authorization areas enabled, ids the user has no delete right for are
				// dropped and counted: 5 selected and 3 allowed shows a message with 2, and only
				// the 3 are deleted.
				if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
					String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids,
							request, "method=delete&fdId=${id}");
					int noAuthIdNum = ids.length - authIds.length;
					if (noAuthIdNum > 0) {
						messages.addMsg(new KmssMessage(
								"sys-authorization:area.batch.operation.info",
								noAuthIdNum));
					}
					// When every id was dropped, no delete call is made and only the message is
					// shown.
					if (!ArrayUtils.isEmpty(authIds)) {
						IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
						kmVoteMainService.deleteCommentAll(authIds);
					}
				} else if (ids != null) {
					IKmVoteMainService kmVoteMainService = (IKmVoteMainService) getServiceImp(request);
					kmVoteMainService.deleteCommentAll(ids);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 保存草稿
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmVoteMainForm mainForm=(KmVoteMainForm)form;
		KmssMessages messages = new KmssMessages();
		try {
			String fdId=getServiceImp(request).add(mainForm,
					new RequestContext(request));
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton("button.back",
					"kmVoteMain.do?method=edit&fdId="
							+fdId, false).addButton(
					0).save(request);
			return mapping.findForward("success");
		} catch (Exception e) {
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
	}
	
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,	HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	    // fdAuthVoteFlag is "true" exactly when no voter ids were chosen; the base save then
	    // persists the form.
	    KmVoteMainForm mainForm=(KmVoteMainForm)form;
		if (mainForm.getFdVoterIds().isEmpty()) {
			mainForm.setFdAuthVoteFlag("true");
		} else {
			mainForm.setFdAuthVoteFlag("false");
		}
		return super.save(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		KmVoteMainForm mainForm=(KmVoteMainForm)form;
		try {
			// Recomputes the same flag as save before updating, so clearing all voters opens the
			// vote again.
			if (mainForm.getFdVoterIds().isEmpty()) {
				mainForm.setFdAuthVoteFlag("true");
			} else {
				mainForm.setFdAuthVoteFlag("false");
			}
			getServiceImp(request).update((KmVoteMainForm) form,
					new RequestContext(request));
			// For docStatus "10" a back button to the edit page is saved on the return page before
			// the common success page is saved.
			if("10".equals(mainForm.getDocStatus())){
				KmssReturnPage.getInstance(request)
				.addButton("button.back",
						"kmVoteMain.do?method=edit&fdId="
								+((KmVoteMainForm) form).getFdId(), false)
				.save(request);
			}
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return mapping.findForward("success");
		} catch (Exception e) {
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}

	}

	/**
	 * 我的调查门户
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward portlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-list", true, getClass());

		KmssMessages messages = new KmssMessages();
		String orderby = request.getParameter("orderby");
		String para = request.getParameter("rowsize");
		// Defaults to 6 rows; a non-numeric rowsize throws NumberFormatException here, outside the
		// try.
		int rowSize = 6;
		if (!StringUtil.isNull(para)) {
			rowSize = Integer.parseInt(para);
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setRowSize(rowSize);
		// A caller-supplied orderby is used only if it passes isOrderByExpression; anything else
		// falls back to newest first.
		if (StringUtil.isNull(orderby) || !isOrderByExpression(orderby)) {
			hqlInfo.setOrderBy("kmVoteMain.docCreateTime desc");
		} else {
			hqlInfo.setOrderBy(orderby);
		}

		try {
			changeFindPageHQLInfo(request, hqlInfo);
			Page page = this.getServiceImp(request).findPage(hqlInfo);
			List kmVoteMainList = page.getList();
			UserOperHelper.logFindAll(kmVoteMainList, this.getServiceImp(
					request).getModelName());
			for (int i = 0; i < kmVoteMainList.size(); i++) {
				KmVoteMain kmVoteMain = (KmVoteMain) kmVoteMainList.get(i);
				// The flag is set on the loaded entities for the page to read; a vote with no
				// named voters counts as open to everyone.
				if (isVoter(kmVoteMain)) {
					kmVoteMain.setFdAuthVoteFlag(true);
				} else {
					kmVoteMain.setFdAuthVoteFlag(false);
				}
			}
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("data", mapping, form, request, response);
		}
	}

	/**
	 * Accepts a comma-separated list of items, each made of word characters and dots with an
	 * optional case-insensitive asc or desc. "kmVoteMain.docCreateTime desc, fdId" matches, while
	 * input containing parentheses, quotes or semicolons does not.
	 */
	private boolean isOrderByExpression(String orderby) {
		String item = "\\s*[\\w.]+(\\s+(?i:asc|desc))?\\s*";
		return orderby.matches(item + "(," + item + ")*");
	}

	/**
	 * True when the vote names no voters. Otherwise it runs a native SQL query on the voter join
	 * table for a row pairing this vote with the current user's own id; membership through a group
	 * or department listed as voter is not expanded here.
	 */
	private boolean isVoter(KmVoteMain kmVoteMain) throws Exception {
		if (kmVoteMain.getFdVoters().isEmpty()) {
			return true;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select fd_voter_id from km_vote_main_voter vote");
		sb.append(" where vote.fd_main_id=:fdMainId and vote.fd_voter_id=:fdVoterId");
		Session session = this.getServiceImp(null).getBaseDao()
				.getHibernateSession();
		Query query = session.createSQLQuery(sb.toString());
		query.setString("fdMainId", kmVoteMain.getFdId());
		query.setString("fdVoterId", UserUtil.getUser().getFdId());
		List orgIds = query.list();
		if (orgIds.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * 开启编辑投票人员界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward editVoter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		KmVoteMain vote = (KmVoteMain) getServiceImp(request).findByPrimaryKey(
				fdId);
		List<SysOrgElement> voters = vote.getFdVoters();
		StringBuffer fdVoterIds = new StringBuffer();
		StringBuffer fdVoterNames = new StringBuffer();
		// The separator depends on the index, not on whether the entry was null, so ids and names
		// stay aligned position by position.
		for (int i = 0; i < voters.size(); i++) {
			if (voters.get(i) != null) {
				fdVoterIds.append(voters.get(i).getFdId());
				fdVoterNames.append(voters.get(i).getFdName());
				if (i != (voters.size() - 1)) {
					fdVoterIds.append(";");
					fdVoterNames.append(";");
				}
			}
		}
		request.setAttribute("fdVoterIds", fdVoterIds);
		request.setAttribute("fdVoterNames", fdVoterNames);

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("editVoter", mapping, form, request, response);
		}
	}

	/**
	 * 编辑投票人员结果
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward editVoterRes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String deletedIds = request.getParameter("deletedIds");
			String fdId = request.getParameter("fdId");
			String voterIds = request.getParameter("voters");
			String addIds = request.getParameter("addedIds");
			String authFlag = request.getParameter("authFlag");
			KmVoteMain vote = (KmVoteMain) getServiceImp(request)
					.findByPrimaryKey(fdId);
			// 清除代办
			if (StringUtil.isNotNull(deletedIds)) {
				List<SysOrgElement> orgList = getSysOrgCoreServiceImp(request)
						.findByPrimaryKeys(deletedIds.split(";"));
				List<SysOrgPerson> personList = getSysOrgCoreServiceImp(request)
						.expandToPerson(orgList);
				getSysNotifyMainCoreServiceImp(request).getTodoProvider()
						.removePersons(vote, "participatedVote", personList);
			}
			// 更新投票人员，添加代办
			String[] votersArr = null;
			if (StringUtil.isNotNull(voterIds)) {
				votersArr = voterIds.split(";");
				List<SysOrgElement> votersList = getSysOrgCoreServiceImp(request)
						.findByPrimaryKeys(votersArr);
				if (StringUtil.isNotNull(addIds)) {
					String[] arr = addIds.split(";");
					if (StringUtil.isNotNull(authFlag)
							&& authFlag.equals("false")) {
						vote.setFdAuthVoteFlag(false);
						vote.setFdNotifyType("todo");
					}
					List<SysOrgElement> addPersons = getSysOrgCoreServiceImp(request)
							.findByPrimaryKeys(arr);
					// Reading the field directly works because getServiceImp was already called
					// above to load the vote.
					kmVoteMainService.updateVoterSendTodo(vote, 1, addPersons);
				}
				// The full submitted list replaces the stored voters, not just the added ones.
				vote.setFdVoters(votersList);
				getServiceImp(request).update(vote);
			} else {
				// An empty voter list reopens the vote to everyone and clears the notify type.
				vote.setFdAuthVoteFlag(true);
				vote.setFdVoters(new ArrayList<SysOrgElement>());
				vote.setFdNotifyType("");
				getServiceImp(request).update(vote);
			}
			JSONObject deIds = new JSONObject();
			// The reply only echoes the vote id under "names", for example {"names":"id1"} for
			// vote id1.
			deIds.accumulate("names", fdId);
			response.getWriter().println(deIds.toString());
			return null;

		} catch (Exception e) {
			messages.addError(e);
		}

		// Reached only when an exception was caught, because the success path has already
		// returned.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return null;
		}
	}
	@Override
	protected String getParentProperty() {
		return "fdVoteCategory";
	}
}
