/*
 * Serves the web requests for business authorization records: filtered listing, preparing new and
 * edit forms, save, clone, a pre-save overlap check, and batch status changes with a conflict
 * report beforehand. Form loading and clone both look up each detail row's category name from its
 * referenced authorization, then sort the rows by authorizer name and number. The overlap check
 * goes through the service's validateAuthorizedPersonAndPost, both for a single candidate posted
 * by the page and, in checkUpdateStatus, for each selected record before updateStatus is called.
 * The JSON and boolean endpoints write straight to the response, and the others return named
 * forwards.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthDetailForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthInfoForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfoCate;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthInfoCateService;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthInfoService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class LbpmExtBusinessAuthInfoAction extends ExtendAction {

	/**
	 * Cached service bean, looked up by name on the first getServiceImp call and reused by every
	 * later call on this action instance; the request argument plays no part in choosing it.
	 */
	private ILbpmExtBusinessAuthInfoService lbpmExtBusinessAuthInfoService;

	@Override
	protected ILbpmExtBusinessAuthInfoService getServiceImp(
			HttpServletRequest request) {
		if (lbpmExtBusinessAuthInfoService == null) {
			lbpmExtBusinessAuthInfoService = (ILbpmExtBusinessAuthInfoService) getBean(
					"lbpmExtBusinessAuthInfoService");
		}
		return lbpmExtBusinessAuthInfoService;
	}

	/**
	 * Category service, cached the same lazy way; in this class it resolves the category passed on
	 * a new-form request.
	 */
	private ILbpmExtBusinessAuthInfoCateService lbpmExtBusinessAuthInfoCateService;

	public ILbpmExtBusinessAuthInfoCateService getLbpmExtBusinessAuthInfoCateService() {
		if (lbpmExtBusinessAuthInfoCateService == null) {
			lbpmExtBusinessAuthInfoCateService = (ILbpmExtBusinessAuthInfoCateService) getBean(
					"lbpmExtBusinessAuthInfoCateService");
		}
		return lbpmExtBusinessAuthInfoCateService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The base form is built first and then adjusted. The category is preset only when the
		// "category" parameter names an existing category, so an unknown id leaves both category
		// fields as the base left them.
		super.createNewForm(mapping, form, request, response);
		LbpmExtBusinessAuthInfoForm authInfoForm = (LbpmExtBusinessAuthInfoForm) form;
		String categoryId = request.getParameter("category");
		if (StringUtil.isNotNull(categoryId)) {
			LbpmExtBusinessAuthInfoCate cate = (LbpmExtBusinessAuthInfoCate) getLbpmExtBusinessAuthInfoCateService()
					.findByPrimaryKey(categoryId);
			if (cate != null) {
				authInfoForm.setFdCategoryId(cate.getFdId());
				authInfoForm.setFdCategoryName(cate.getFdName());
			}
		}
		// System admins and holders of ROLE_SYSLBPMEXTAUTH_ADMIN get the flag set to "true"; for
		// anyone else it is left untouched rather than set to "false".
		if (UserUtil.getKMSSUser().isAdmin()
				|| UserUtil.checkRole("ROLE_SYSLBPMEXTAUTH_ADMIN")) {
			authInfoForm.setCanChangeAuthorizerAuth("true");
		}
		// Every new record starts at status "10". Clone builds its form through this method, so
		// cloned records start there too.
		authInfoForm.setDocStatus("10");
		return authInfoForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The base load fills the details, but each row carries only the referenced authorization
		// id, so its category name is looked up here. Rows whose authorization is not found keep
		// whatever category name they already had.
		super.loadActionForm(mapping, form, request, response);
		LbpmExtBusinessAuthInfoForm authInfoForm = (LbpmExtBusinessAuthInfoForm) form;
		for (Object detil : authInfoForm.getFdAuthDetails()) {
			LbpmExtBusinessAuthDetailForm detailAuthForm = (LbpmExtBusinessAuthDetailForm) detil;
			String fdAuthId = detailAuthForm.getFdAuthId();
			LbpmExtBusinessAuth model = (LbpmExtBusinessAuth) getServiceImp(request)
					.findByPrimaryKey(
							fdAuthId,
							LbpmExtBusinessAuth.class,
							true);
			if (model != null) {
				detailAuthForm.setFdCateName(
						model.getFdCategroy().getFdName());
			}
		}
		// Same admin rule as createNewForm, applied on every load, so both edit and view pages get
		// it.
		if (UserUtil.getKMSSUser().isAdmin()
				|| UserUtil.checkRole("ROLE_SYSLBPMEXTAUTH_ADMIN")) {
			authInfoForm.setCanChangeAuthorizerAuth("true");
		}
		// Sorting comes last, so rows appear by authorizer name and then number whatever their
		// stored order.
		sortDetailList(authInfoForm);
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Each filter below is added only when its value is present and is joined with " and "
		// after the clause the base method left. The multi-valued filters bind lists for their in
		// (...) clauses. For example, category=c1 with docStatus values 20 and 30 appends
		// "fdCategroy.fdId = :fdCategroyId and docStatus in (:docStatus)", with docStatus bound to
		// [20, 30].
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		String[] fdAuthorizedPersons = cv.polls("fdAuthorizedPerson");
		String whereBlock = hqlInfo.getWhereBlock();
		String fdCategroyId = request.getParameter("category");
		if (StringUtil.isNotNull(fdCategroyId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdCategroy.fdId = :fdCategroyId");
			hqlInfo.setParameter("fdCategroyId", fdCategroyId);
		}
		if (fdAuthorizedPersons != null && fdAuthorizedPersons.length > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdAuthorizedPerson.fdId in (:fdAuthorizedPerson)");
			hqlInfo.setParameter("fdAuthorizedPerson",
					Arrays.asList(fdAuthorizedPersons));
		}
		String[] fdAuthorizedPosts = cv.polls("fdAuthorizedPost");
		if (fdAuthorizedPosts != null && fdAuthorizedPosts.length > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdAuthorizedPost.fdId in (:fdAuthorizedPost)");
			hqlInfo.setParameter("fdAuthorizedPost",
					Arrays.asList(fdAuthorizedPosts));
		}
		String[] docStatus = cv.polls("docStatus");
		if (docStatus != null && docStatus.length > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"docStatus in (:docStatus)");
			hqlInfo.setParameter("docStatus", Arrays.asList(docStatus));
		}
		// The built clause is written back only when it is non-empty, so a request without filters
		// leaves the base where block as it was.
		if (StringUtil.isNotNull(whereBlock)) {
			hqlInfo.setWhereBlock(whereBlock.toString());
		}
		// Once the clauses above are in place, the remaining request criteria in cv are handed to
		// CriteriaUtil against the record class.
		CriteriaUtil.buildHql(cv, hqlInfo, LbpmExtBusinessAuthInfo.class);
	}

	/**
	 * 校验被授权人与岗位是否已经存在授权>>>>根据参数名收集
	 */
	public void validateAuthorizedPersonAndPost(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Writes the service's verdict as the text "true" or "false" in the response body. The
		// parameters are passed on unchanged, so fdId is null when the request omits it.
		String fdAuthorizedPersonId = request
				.getParameter("fdAuthorizedPersonId");
		String fdAuthorizedPostId = request.getParameter("fdAuthorizedPostId");
		String fdStartTime = request.getParameter("fdStartTime");
		String fdEndTime = request.getParameter("fdEndTime");
		String fdId = request.getParameter("fdId");
		boolean bool = getServiceImp(request)
				.validateAuthorizedPersonAndPost(fdAuthorizedPersonId,
						fdAuthorizedPostId, fdStartTime, fdEndTime,fdId);
		response.getWriter().print(bool);
	}

	/**
	 * Reports which of the semicolon-separated ids would conflict, as a JSON array of rows with
	 * id, names, status and formatted times; with no ids the output is "[]".
	 */
	public void checkUpdateStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		List<Map<String, Object>> results = new ArrayList<>();
		String ids = request.getParameter("ids");
		String[] _ids = null;
		if (StringUtil.isNotNull(ids)) {
			_ids = ids.split(";");
			// 收集授权人和岗位相同的
			MultiValueMap map = new LinkedMultiValueMap();
			List lists = getServiceImp(request).findByPrimaryKeys(_ids);
			for (Object object : lists) {
				LbpmExtBusinessAuthInfo authInfo = (LbpmExtBusinessAuthInfo) object;
				// A missing person or post becomes "", so the record still forms a grouping key.
				String fdAuthorizedPersonId = authInfo.getFdAuthorizedPerson() == null ? ""
						: authInfo.getFdAuthorizedPerson().getFdId();
				String fdAuthorizedPostId = authInfo.getFdAuthorizedPost() == null ? ""
						: authInfo.getFdAuthorizedPost().getFdId();
				// Each stored record is checked using its own person and post, with its times
				// formatted as datetime in the user's locale, and with an empty record id.
				boolean validate = getServiceImp(request)
						.validateAuthorizedPersonAndPost(fdAuthorizedPersonId,
								fdAuthorizedPostId,
								DateUtil.convertDateToString(
										authInfo.getFdStartTime(),
										"datetime",
										ResourceUtil.getLocaleByUser()),
								DateUtil.convertDateToString(
										authInfo.getFdEndTime(),
										"datetime",
										ResourceUtil.getLocaleByUser()),
										"");
				// 校验通过或草稿状态的按授权人和岗位归类，否则直接记为冲突
				if (validate || "10".equals(authInfo.getDocStatus())) {
					// Records kept here are grouped by "personId#postId"; for example, person P1
					// with no post gives the key "P1#".
					String key = fdAuthorizedPersonId + "#"
							+ fdAuthorizedPostId;
					map.add(key, authInfo);
				} else {
					// A record that fails the check and is not at status "10" is reported at once,
					// ahead of all grouped rows.
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("fdId", authInfo.getFdId());
					map1.put("fdAuthorizedPersonName",
							authInfo.getFdAuthorizedPerson() == null ? ""
									: authInfo.getFdAuthorizedPerson()
											.getFdName());
					map1.put("fdAuthorizedPostName",
							authInfo.getFdAuthorizedPost() == null ? ""
									: authInfo.getFdAuthorizedPost()
											.getFdName());
					map1.put("docStatus", authInfo.getDocStatus());
					map1.put("fdStartTime", DateUtil.convertDateToString(
							authInfo.getFdStartTime(),
							DateUtil.PATTERN_DATETIME));
					map1.put("fdEndTime", DateUtil.convertDateToString(
							authInfo.getFdEndTime(),
							DateUtil.PATTERN_DATETIME));
					results.add(map1);
				}
			}

			// 遍历大于1时，表示相冲突
			if (map.size() > 0) {
				Iterator<String> keyIterator = map.keySet().iterator();
				while (keyIterator.hasNext()) {
					List<LbpmExtBusinessAuthInfo> authInfos = (List) map
							.get(keyIterator.next());
					// Only groups holding two or more selected records are reported, with each
					// member listed once; a record alone in its group passes. For example, with
					// ids a;b;c, where a and b share the key "P1#" and c fails its check, the
					// output is c followed by a and b.
					if (authInfos.size() > 1) {
						for (LbpmExtBusinessAuthInfo authInfo : authInfos) {
							Map<String, Object> map1 = new HashMap<String, Object>();
							map1.put("fdId", authInfo.getFdId());
							map1.put("fdAuthorizedPersonName",
									authInfo.getFdAuthorizedPerson() == null
											? ""
											: authInfo.getFdAuthorizedPerson()
													.getFdName());
							map1.put("fdAuthorizedPostName",
									authInfo.getFdAuthorizedPost() == null ? ""
											: authInfo.getFdAuthorizedPost()
													.getFdName());
							map1.put("docStatus", authInfo.getDocStatus());
							map1.put("fdStartTime",
									DateUtil.convertDateToString(
											authInfo.getFdStartTime(),
											DateUtil.PATTERN_DATETIME));
							map1.put("fdEndTime",
									DateUtil.convertDateToString(
											authInfo.getFdEndTime(),
											DateUtil.PATTERN_DATETIME));
							results.add(map1);
						}
					}
				}
			}
		}
		// The encoding must be set before getWriter is called, or it does not apply to the JSON
		// text.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(JSONObject.toJSONString(results));
	}

	public ActionForward updateStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A non-POST request throws here; the catch turns that into an error message and the
			// "fail" forward, and no record is changed.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String status = request.getParameter("status");
			String ids = request.getParameter("ids");
			// Any status other than "20", including a missing one, is stored as "30"; for example,
			// status=10 becomes "30".
			if (!"20".equals(status)) {
				status = "30";
			}
			String[] _ids = null;
			if (StringUtil.isNotNull(ids)) {
				_ids = ids.split(";");
			}
			// With no ids the service is not called, and the request still goes to "success".
			if (_ids != null) {
				getServiceImp(request).updateStatus(_ids, status);
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}

		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("fail", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}


	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Each detail row's id is cleared before the base save, so the details reach it without
		// the ids they were posted with.
		LbpmExtBusinessAuthInfoForm targetForm = (LbpmExtBusinessAuthInfoForm) form;
		for (Object fdAuthDetail : targetForm.getFdAuthDetails()) {
			LbpmExtBusinessAuthDetailForm detailForm = (LbpmExtBusinessAuthDetailForm) fdAuthDetail;
			detailForm.setFdId(null);
			detailForm.getFdId();
		}
		return super.save(mapping, form, request, response);
	}

	/**
	 * Opens the edit page prefilled from the record named by cloneModelId. Identity, audit fields
	 * and the authorized person and post are left empty for the user to choose.
	 */
	public ActionForward clone(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-clone", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String cloneModelId = request.getParameter("cloneModelId");
			// 实例化Form
			LbpmExtBusinessAuthInfoForm newForm = (LbpmExtBusinessAuthInfoForm) createNewForm(
					mapping, form, request, response);
			// 查询被克隆的文档
			IBaseModel cloneModel = getServiceImp(request)
					.findByPrimaryKey(cloneModelId);
			UserOperHelper.logFind(cloneModel);
			// 构建参数上下文
			RequestContext requestContext = new RequestContext(request);
			// 将要被克隆的文档数据赋值到Form
			newForm = (LbpmExtBusinessAuthInfoForm) getServiceImp(request)
					.convertModelToForm(newForm, cloneModel, requestContext);
			// Rows are sorted before the clearing loop, so the edit page shows them by authorizer
			// name and then number.
			sortDetailList(newForm);
			// 标记为克隆动作
			request.setAttribute("isCloneAction", "true");
			// 清空相关信息
			newForm.setFdCreateTime(null);
			newForm.setFdCreatorId(null);
			newForm.setFdCreatorName(null);
			newForm.setFdAlterorId(null);
			newForm.setFdAlterorName(null);
			newForm.setFdAlterTime(null);
			newForm.setFdId(null);
			newForm.setFdAuthorizedPersonId(null);
			newForm.setFdAuthorizedPersonName(null);
			newForm.setFdAuthorizedPostId(null);
			newForm.setFdAuthorizedPostName(null);
			// Detail ids become "" rather than null, and every row is marked editable. Each
			// category name is looked up again from its authorization, as in loadActionForm.
			for (Object fdAuthDetail : newForm.getFdAuthDetails()) {
				LbpmExtBusinessAuthDetailForm authDetailForm = (LbpmExtBusinessAuthDetailForm) fdAuthDetail;
				authDetailForm.setFdId("");
				authDetailForm.setFdAuthInfoId(null);
				authDetailForm.setFdAuthInfoName(null);
				authDetailForm.setFdCreateTime(null);
				authDetailForm.setFdCreatorId(null);
				authDetailForm.setFdCreatorName(null);
				authDetailForm.setFdIsCanEdit("true");
				String fdAuthId = authDetailForm.getFdAuthId();
				LbpmExtBusinessAuth model = (LbpmExtBusinessAuth) getServiceImp(
						request).findByPrimaryKey(fdAuthId,
								LbpmExtBusinessAuth.class, true);
				if (model != null) {
					authDetailForm
							.setFdCateName(model.getFdCategroy().getFdName());
				}
			}
			// The converter may return a different instance from the incoming form. In that case
			// it is stored under the form's request name so the edit page renders the cloned data.
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-clone", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * 将明细表按照授权人名称和顺序号排序
	 *
	 * @param authInfoForm
	 */
	private void sortDetailList(LbpmExtBusinessAuthInfoForm authInfoForm) {
		// Collections.sort is stable, so rows equal on both keys keep their loaded order. For
		// example, rows (B,1), (A,2), (A,1) become (A,1), (A,2), (B,1) under the natural compareTo
		// order of name and then number.
		Collections.sort(authInfoForm.getFdAuthDetails(),
				new Comparator<LbpmExtBusinessAuthDetailForm>() {
					@Override
					public int compare(LbpmExtBusinessAuthDetailForm detail1,
							LbpmExtBusinessAuthDetailForm detail2) {
						int res1 = detail1.getFdAuthorizerName()
								.compareTo(detail2.getFdAuthorizerName());
						if (res1 != 0) {
							return res1;
						}

						return detail1.getFdNumber()
								.compareTo(detail2.getFdNumber());
					}
				});
	}

}
