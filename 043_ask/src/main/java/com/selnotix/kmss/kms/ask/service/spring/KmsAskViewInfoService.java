/*
 * Serves the question-and-answer view pages as JSON built from topics, answers, their additions,
 * comments, agree records, category chains and the user's money account. Each public method marked
 * @HttpJSONP reads request parameters from a RequestContext, queries the injected services through
 * HQLInfo or where-clause strings, and assembles net.sf.json objects for the caller. Most services
 * arrive through setters; the expert info and expert area services are looked up by bean name on
 * first use and then kept in fields. Permission flags in the output come from
 * UserUtil.checkAuthentication against action URLs built from topic and category ids, together
 * with the private isAgree and isComment checks on the current user.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.constant.KmsAskConstant;
import com.selnotix.kmss.kms.ask.model.KmsAskAddition;
import com.selnotix.kmss.kms.ask.model.KmsAskAgree;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskComment;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.model.KmsKnowledgeMoneyConfig;
import com.selnotix.kmss.kms.ask.service.IKmsAskAdditionService;
import com.selnotix.kmss.kms.ask.service.IKmsAskAgreeService;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.kms.ask.service.IKmsAskCommentService;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.annotations.HttpJSONP;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.KmsAttUrlUtil;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Query;

/**
 * Keeps every collaborator in a protected field so subclasses can reach it; the setters fill all
 * of them except the two expert services.
 */
public class KmsAskViewInfoService extends KmsBaseDataBeanService implements
		KmsAskConstant {

	protected ISysOrgCoreService sysOrgCoreService;
	protected ISysNotifyTodoService sysNotifyTodoService;
	protected IKmsAskPostService kmsAskPostService;
	protected IKmsAskTopicService kmsAskTopicService;
	protected IKmsAskAgreeService kmsAskAgreeService;
	protected IKmsAskCategoryService kmsAskCategoryService;
	protected IKmsAskAdditionService kmsAskAdditionService;
	protected IKmsAskMoneyService kmsAskMoneyService;
	/**
	 * Typed only as IBaseService and never set by a setter, so code should reach it through
	 * getKmsExpertInfoServiceImp rather than the field.
	 */
	protected IBaseService kmsExpertInfoService;
	protected IBaseService kmsExpertAreaService;

	protected IKmsAskCommentService kmsAskCommentService;

	/**
	 * Returns the cached reference and resolves the bean named kmsExpertInfoService only on the
	 * first call; getViewBestPost calls it only when the expert plugin path exists.
	 */
	protected IBaseService getKmsExpertInfoServiceImp() {
		if (kmsExpertInfoService == null) {
			kmsExpertInfoService = (IBaseService) SpringBeanUtil
					.getBean("kmsExpertInfoService");
		}
		return kmsExpertInfoService;
	}

	/**
	 * Same lazy lookup as the expert info getter, for the bean named kmsExpertAreaService, which
	 * getViewBestPost queries once for each expert id.
	 */
	protected IBaseService getKmsExpertAreaServiceImp() {
		if (kmsExpertAreaService == null) {
			kmsExpertAreaService = (IBaseService) SpringBeanUtil
					.getBean("kmsExpertAreaService");
		}
		return kmsExpertAreaService;
	}

	public void setKmsAskMoneyService(IKmsAskMoneyService kmsAskMoneyService) {
		this.kmsAskMoneyService = kmsAskMoneyService;
	}

	public void setKmsAskAdditionService(
			IKmsAskAdditionService kmsAskAdditionService) {
		this.kmsAskAdditionService = kmsAskAdditionService;
	}

	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	public void setKmsAskAgreeService(IKmsAskAgreeService kmsAskAgreeService) {
		this.kmsAskAgreeService = kmsAskAgreeService;
	}

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * 注入服务
	 */
	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	public void setKmsAskPostService(IKmsAskPostService kmsAskPostService) {
		this.kmsAskPostService = kmsAskPostService;
	}

	public void setKmsAskCommentService(
			IKmsAskCommentService kmsAskCommentService) {
		this.kmsAskCommentService = kmsAskCommentService;
	}

	/**
	 * 获取当前登录用户的信息
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getMyInfo(RequestContext requestContext) throws Exception {
		// Puts the current user's id, name and photo URL into the result; totalGrade is always an
		// empty string and askScore is always 0.
		JSONObject object = new JSONObject();
		// The raw expert parameter is passed unchanged as the second argument to
		// KmsAttUrlUtil.getAttUrl.
		String fdExpert = requestContext.getParameter("expert");
		String fdPersonId = "";
		String fdPersonName = "";
		String attUrl = "";

		// 当前积分
		Double askScore = new Double(0);
		// The user object is dereferenced directly, so a user must be available in this request.
		SysOrgPerson user = UserUtil.getUser();
		fdPersonId = user.getFdId();
		fdPersonName = user.getFdName();

		// With an empty id the lookup is skipped, attUrl stays empty and the output URL is just
		// the context path.
		if (StringUtil.isNotNull(fdPersonId)) {
			attUrl = KmsAttUrlUtil.getAttUrl(fdPersonId, fdExpert);
		}
		object.put("fdPersonName", fdPersonName);
		object.put("fdPersonId", fdPersonId);
		object.put("attUrl", requestContext.getContextPath() + attUrl);
		object.put("totalGrade", "");
		object.put("askScore", askScore);
		return object;
	}

	/**
	 * 获取未解决的问题
	 * 
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getUnsolvedAsk(RequestContext requestContext) throws Exception {
		// Lists open topics (fdStatus 0) other than the topic given by fdId, limited to its
		// category when one is passed.
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		String fdId = requestContext.getParameter("fdId");
		// The parameter is read as fdCategoyrId exactly as spelled, so callers must send that
		// name.
		String fdCategoryId = requestContext.getParameter("fdCategoyrId");
		String whereBlock = "kmsAskTopic.fdStatus = 0 and kmsAskTopic.fdId <> :fdId";
		// The category filter is added only when both ids are present; a category id without fdId
		// leaves the list unfiltered by category.
		if (StringUtil.isNotNull(fdCategoryId) && StringUtil.isNotNull(fdId)) {
			whereBlock = whereBlock
					+ " and kmsAskTopic.fdKmsAskCategory.fdId = :fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdId", fdId);
		// fdSetTopTime has no direction, so it sorts ascending, and fdPostTime descending breaks
		// ties.
		hqlInfo.setOrderBy("kmsAskTopic.fdSetTopTime,kmsAskTopic.fdPostTime DESC");
		String s_rowsize = requestContext.getParameter("rowsize");
		// Defaults to 8 rows; a non-numeric rowsize makes Integer.parseInt throw
		// NumberFormatException.
		int rowsize = StringUtil.isNotNull(s_rowsize) ? Integer
				.parseInt(s_rowsize) : 8;
		hqlInfo.setRowSize(rowsize);
		List<KmsAskTopic> kmsAskTopicList = kmsAskTopicService.findPage(hqlInfo)
				.getList();
		if (kmsAskTopicList.size() > 0) {
			for (int i = 0; i < kmsAskTopicList.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				KmsAskTopic kmsAskTopic = kmsAskTopicList.get(i);
				// The category must be non-null for each topic; its name and the subject are
				// XML-escaped, while the topic id is passed through as is.
				jsonObj.put("fdCategoryName", StringUtil.XMLEscape(kmsAskTopic
						.getFdKmsAskCategory().getFdName()));
				jsonObj.put("docSubject", StringUtil.XMLEscape(kmsAskTopic
						.getDocSubject()));
				jsonObj.put("fdTopicId", kmsAskTopic.getFdId());
				jsonArray.add(jsonObj);
			}
		}
		// accumulate on a fresh object stores the array under unsolveAskList.
		json.accumulate("unsolveAskList", jsonArray);
		return json;
	}

	/**
	 * 获取回答列表
	 * 
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON listOtherPosts(RequestContext request) throws Exception {
		// Pages through the answers of one topic that are not marked best and adds per-answer
		// permission flags, additions and poster details.
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		// Page number defaults to 0 and row size to 10; either parameter, if present but not
		// numeric, throws NumberFormatException.
		int pageno = 0;
		int rowsize = 10;
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		HQLInfo hqlInfo = new HQLInfo();
		String fdTopicId = request.getParameter("fdTopicId");
		// The topic must exist, because its category id is read at once and feeds every permission
		// URL below.
		KmsAskTopic topic = (KmsAskTopic) kmsAskTopicService
				.findByPrimaryKey(fdTopicId);
		String kmsAskCateId = topic.getFdKmsAskCategory().getFdId();
		String fdIsOrderByTime = request.getParameter("fdIsOrderByTime");
		String fdIsOrderByAgree = request.getParameter("fdIsOrderByAgree");
		String whereBlock = "kmsAskPost.fdKmsAskTopic.fdId=:fdTopicId and kmsAskPost.fdIsBest = '0'";
		hqlInfo.setParameter("fdTopicId", fdTopicId);
		// The default order is agree count descending with null counted as 0; fdIsOrderByTime=true
		// switches to newest first, but fdIsOrderByAgree=true is checked after it, so when both
		// are "true" the agree order wins.
		String fdOrderBy = "case when kmsAskPost.fdAgreeNum is null then 0 else kmsAskPost.fdAgreeNum end desc";
		if (StringUtil.isNotNull(fdIsOrderByTime)
				&& fdIsOrderByTime.equals("true")) {
			fdOrderBy = "kmsAskPost.fdPostTime desc";
		}
		if (StringUtil.isNotNull(fdIsOrderByAgree)
				&& fdIsOrderByAgree.equals("true")) {
			fdOrderBy = "case when kmsAskPost.fdAgreeNum is null then 0 else kmsAskPost.fdAgreeNum end desc";
		}
		hqlInfo.setOrderBy(fdOrderBy);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock);
		Page page = kmsAskPostService.findPage(hqlInfo);
		List<KmsAskPost> listAnswer = page.getList();
		// The paging list size is set on the page after the query and before it is wrapped in
		// PageBean.
		page.setPagingListSize(6);
		Iterator<KmsAskPost> iterator = listAnswer.iterator();
		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsAskPost post = iterator.next();

			// 问题未解决时，判断是否有选择最佳答案的权限
			boolean flagSetBest = false;
			// The best-answer permission is checked only while the topic status equals 0;
			// otherwise flagSetBest stays false.
			if (topic.getFdStatus().equals(0)) {
				flagSetBest = UserUtil
						.checkAuthentication(
								"/kms/ask/kms_ask_post/kmsAskPost.do?method=best"
										+ "&fdTopicId="
										+ fdTopicId + "&categoryId="
										+ kmsAskCateId, "GET");
			}
			// 获取回答的补充回答内容
			List<KmsAskAddition> kmsAskAdditlionList = kmsAskAdditionService
					.findList("kmsAskAddition.fdKmsAskPost.fdId = '"
							+ post.getFdId() + "'",
							"kmsAskAddition.docCreateTime asc");
			// Each answer triggers its own addition query, ordered by creation time ascending,
			// with dates cut to yyyy-MM-dd.
			JSONArray additionArray = new JSONArray();
			KmsAskAddition kmsAskAddition = null;
			if (kmsAskAdditlionList.size() > 0) {
				for (int i = 0; i < kmsAskAdditlionList.size(); i++) {
					kmsAskAddition = kmsAskAdditlionList
							.get(i);
					JSONObject addtionObj = new JSONObject();
					addtionObj.put("fdId", kmsAskAddition.getFdId());
					addtionObj.put("docContent",
							kmsAskAddition.getDocContent());
					addtionObj.put(
							"fdTime",
							DateUtil.convertDateToString(
									kmsAskAddition.getDocCreateTime(),
									"yyyy-MM-dd"));
					additionArray.add(addtionObj);
				}
			}
			// 判断当前用户是否有点赞的权限，只有不是回答者本人的用户才有权限
			boolean flagAgree = isAgree(post);
			// 判断评论回复权限
			boolean flagComment = isComment(post);
			// 判断当前用户是否能删除回答
			boolean flagOpe = UserUtil
					.checkAuthentication(
							"/kms/ask/kms_ask_post/kmsAskPost.do?method=delete"
									+ "&fdTopicId="
									+ topic.getFdId()
									+ "&categoryId="
									+ kmsAskCateId, "GET");
			// 判断当前用户对补充回答有无删除权限
			boolean flagDeleteAddition = UserUtil
					.checkAuthentication(
							"/kms/ask/kms_ask_addition/kmsAskAddition.do?method=delete"
									+ "&type=post" + "&categoryId="
									+ kmsAskCateId, "GET");
			// 取json数据
			JSONObject datajon = new JSONObject();
			// flagOpe and flagDeleteAddition depend only on the topic and category, so every item
			// in the page carries the same two values.
			datajon.put("additionArray", additionArray);
			datajon.put("fdId", post.getFdId());
			datajon.put("docContent", post.getDocContent());
			datajon.put("fdPosterName", post.getFdPoster().getFdName());
			datajon.put("fdPosterId", post.getFdPoster().getFdId());
			// fdDept is written only when the poster has a parent element; otherwise the key is
			// absent from the item.
			if (post.getFdPoster().getHbmParent() != null) {
				datajon.put("fdDept", post.getFdPoster().getHbmParent()
						.getFdName());
			}
			datajon.put("fdPosterGrade", "");
			// Post time is formatted as datetime in the request's locale, unlike the addition
			// dates above.
			datajon.put("fdPostTime", DateUtil.convertDateToString(
					post.getFdPostTime(), "datetime", request.getLocale()));
			datajon.put("fdAgreeNum", post.getFdAgreeNum());
			datajon.put("flagAgree", flagAgree);
			datajon.put("flagSetBest", flagSetBest);
			datajon.put("flagOpe", flagOpe);
			datajon.put("flagComment", flagComment);
			datajon.put("fdCommentNum", post.getFdCommentNum());
			datajon.put("flagDeleteAddition", flagDeleteAddition);
			// 增加补充权限判断，只能回答者本人，且在问题未解决时才能增加
			boolean flagPostAddition = false;
			// Example: the current user wrote this answer and the topic status is 0, so
			// flagPostAddition is true; the same user on a topic whose status is not 0 gets false.
			if (UserUtil.getUser().getFdId()
					.equals(post.getFdPoster().getFdId())
					&& topic.getFdStatus().equals(0)) {
				flagPostAddition = true;
			}
			datajon.put("flagPostAddition", flagPostAddition);
			itemList.add(datajon);
		}
		// PageBean类用于序列化Page
		PageBean pageBean = new PageBean(page);
		// The JSON items replace the entity list in the bean, so the model objects themselves are
		// not serialized.
		pageBean.setItemList(itemList);
		return pageBean;
	}

	// 判断当前用户是否有点赞的权限，只有不是回答者本人且没点过赞的用户才有权限
	private boolean isAgree(KmsAskPost post) throws Exception {
		// Returns false for an anonymous user, for the answer's own poster, or when the user
		// already has an agree record on this answer; in every other case it returns true.
		boolean flagAgree = true;
		String fdCurUserId = UserUtil.getUser().getFdId();
		if (UserUtil.getUser().isAnonymous()) {
			flagAgree = false;
		} else {
			if (post.getFdPoster().getFdId().equals(fdCurUserId)) {
				flagAgree = false;
			} else {
				// 判断当前用户是否点过赞
				List<KmsAskAgree> listAgree = kmsAskAgreeService.findList(
						"kmsAskAgree.fdKmsAskPost.fdId = '" + post.getFdId()
								+ "'", null);
				// All agree records of the answer are loaded and scanned in order; with three
				// records and the second by the current user, the loop sets false and stops after
				// two checks.
				if (!listAgree.isEmpty()) {
					for (int i = 0; i < listAgree.size(); i++) {
						KmsAskAgree kmsAskAgree = listAgree
								.get(i);
						if (kmsAskAgree.getFdPoster().getFdId()
								.equals(fdCurUserId)) {
							flagAgree = false;
							break;
						}
					}
				}
			}
		}
		return flagAgree;
	}

	/**
	 * 判断当前用户是否可以评论该回答
	 */
	private boolean isComment(KmsAskPost post) {
		// Unlike isAgree, no earlier comments are looked up: any signed-in user other than the
		// poster may comment, however often.
		boolean flagComment = true;
		String fdCurUserId = UserUtil.getUser().getFdId();
		if (UserUtil.getUser().isAnonymous()) {
			flagComment = false;
		} else {
			if (fdCurUserId.equals(post.getFdPoster().getFdId())) {
				flagComment = false;
			}
		}
		return flagComment;
	}

	/**
	 * 用户的待办数量
	 * 
	 */
	private String getMyToDoCount(String fdUserId) throws Exception {
		// Counts the to-do records targeted at the given user with a query on the raw Hibernate
		// session.
		String count = "0";
		StringBuffer hql = new StringBuffer();
		// A count query yields exactly one row, so the first element of the result list is the
		// count, returned as a string.
		hql.append("select count(k.fdId) from SysNotifyTodo k");
		hql.append(" where k.hbmTodoTargets.fdId=:hbmTodoTargets");
		Query queryParent = sysNotifyTodoService.getBaseDao()
				.getHibernateSession().createQuery(hql.toString());
		queryParent.setParameter("hbmTodoTargets", fdUserId);
		count = queryParent.list().get(0).toString();
		return count;
	}

	/**
	 * 获取最佳答案
	 *
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getViewBestPost(RequestContext requestContext) throws Exception {
		// Returns the topic's best answer under bestPost, with its additions, agree state and the
		// poster's expert categories.
		JSONObject object = new JSONObject();
		JSONObject obj = new JSONObject();
		// The topic id is read from the underlying servlet request rather than through
		// requestContext.getParameter.
		String fdTopicId = requestContext.getRequest().getParameter("fdTopicId");
		if (StringUtil.isNotNull(fdTopicId)) {
			HQLInfo hqlInfoPost = new HQLInfo();
			hqlInfoPost.setParameter("fdTopicId", fdTopicId);
			hqlInfoPost
					.setWhereBlock("kmsAskPost.fdKmsAskTopic.fdId = :fdTopicId and kmsAskPost.fdIsBest = 1");
			// Only the first matching post is used if several carry fdIsBest = 1.
			List<KmsAskPost> list = kmsAskPostService.findList(hqlInfoPost);
			if (list.size() > 0) {
				KmsAskPost kmsAskPost = list.get(0);
				String fdCategoryNames = "";
				// 判断是否安装专家库
				if (PluginUtil.isExist("/kms/expert")) {
					HQLInfo hqlInfo = new HQLInfo();
					// Selects only the expert ids of the poster, so the list holds strings rather
					// than entities.
					hqlInfo.setSelectBlock("kmsExpertInfo.fdId");
					hqlInfo
							.setWhereBlock("kmsExpertInfo.fdPerson.fdId=:fdId");
					hqlInfo.setParameter("fdId", kmsAskPost.getFdPoster()
							.getFdId());
					List<String> kmsExpertInfoList = getKmsExpertInfoServiceImp()
							.findList(hqlInfo);
					if (kmsExpertInfoList.size() > 0) {
						for (String fdExpertId : kmsExpertInfoList) {
							HQLInfo hql = new HQLInfo();
							// The model name filter keeps only the expert areas that belong to
							// this question module.
							hql.setWhereBlock("kmsExpertArea.fdExpertId = :fdExpertId and kmsExpertArea.fdModelName = :fdModel");
							hql.setParameter("fdExpertId", fdExpertId);
							hql.setParameter("fdModel",
									"com.selnotix.kmss.kms.ask");
							// 查询专家归属的分类
							List<IBaseModel> kmsExpertAreaList = getKmsExpertAreaServiceImp()
									.findList(hql);
							if (kmsExpertAreaList.size() > 0) {
								for (int j = 0; j < kmsExpertAreaList.size(); j++) {
									// With areas named A and B the result is "A;B"; the j == 0
									// branch restarts the string for each expert id that has
									// areas, so the value kept comes from the last such id.
									fdCategoryNames = j == 0 ? (String) PropertyUtils
											.getProperty(
													kmsExpertAreaList.get(0),
													"fdCategoryName")
											: fdCategoryNames
													+ ";"
													+ (String) PropertyUtils
															.getProperty(
																	kmsExpertAreaList
																			.get(j),
																	"fdCategoryName");
								}
							}
						}
					}
				}
				// Additions of the best answer are built the same way as in listOtherPosts: oldest
				// first, dates as yyyy-MM-dd.
				List<KmsAskAddition> kmsAskAdditlionList = kmsAskAdditionService
						.findList("kmsAskAddition.fdKmsAskPost.fdId = '"
								+ kmsAskPost.getFdId() + "'",
								"kmsAskAddition.docCreateTime ASC");
				JSONArray additionArray = new JSONArray();
				KmsAskAddition kmsAskAddition = null;
				if (kmsAskAdditlionList.size() > 0) {
					for (int i = 0; i < kmsAskAdditlionList.size(); i++) {
						kmsAskAddition = kmsAskAdditlionList
								.get(i);
						JSONObject addtionObj = new JSONObject();
						addtionObj.put("fdId", kmsAskAddition.getFdId());
						addtionObj.put("docContent",
								kmsAskAddition.getDocContent());
						addtionObj.put("fdTime", DateUtil.convertDateToString(
								kmsAskAddition.getDocCreateTime(), "yyyy-MM-dd"));
						additionArray.add(addtionObj);
					}
				}
				object.put("additionArray", additionArray);
				// Category names are XML-escaped here, while the answer content is passed through
				// unchanged.
				object.put("fdCategoryNames", StringUtil
						.XMLEscape(fdCategoryNames));
				object.put("docContent", kmsAskPost.getDocContent());
				object.put("fdId", kmsAskPost.getFdId());
				object.put("fdAgreeNum", kmsAskPost.getFdAgreeNum());
				object.put("flagAgree", isAgree(kmsAskPost));
				object.put("fdCommentNum", kmsAskPost.getFdCommentNum());
				SysOrgElement poster = kmsAskPost.getFdPoster();
				object.put("posterId", poster.getFdId());
				object.put("posterName", poster.getFdName());
				object.put("bestPosterGrade", "");
			}
		}
		// When no topic id is given or no best answer exists, bestPost holds an empty object.
		obj.accumulate("bestPost", object);
		return obj;
	}

	/**
	 * 获取回复中某回答下的评论信息
	 *
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getPosterCommentInfo(RequestContext requestContext)
			throws Exception {
		// Returns every comment under one answer, the comment count as a string and whether the
		// user may delete comments.
		JSONObject object = new JSONObject();
		String fdPostIds = requestContext.getRequest().getParameter("fdPostIds");
		// The formatter is local to the call and prints full date and time, unlike the date-only
		// additions elsewhere.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray commentArray = new JSONArray();
		String queryListSize = "0";
		// Despite the plural name, fdPostIds is used as a single answer id, both in the delete
		// URL's fdId slot and as the equality filter below.
		String url = "/kms/ask/kms_ask_comment/kmsAskComment.do?method=delete&fdId="
				+ fdPostIds;
		boolean checkCanDel = false;
		if (StringUtil.isNotNull(fdPostIds)) {
			// 判断是否有删除评论的权限
			checkCanDel = UserUtil.checkAuthentication(url, "GET");
			String whereBlock = "kmsAskComment.fdKmsAskPost.fdId=:fdPostId";
			HQLInfo commentHqlInfo = new HQLInfo();
			commentHqlInfo.setWhereBlock(whereBlock);
			commentHqlInfo.setParameter("fdPostId", fdPostIds);
			// No direction is given, so comments come oldest first.
			commentHqlInfo.setOrderBy("kmsAskComment.fdCommentTime");
			List<KmsAskComment> commentList = kmsAskCommentService.findList(commentHqlInfo);
			if (commentList != null && !commentList.isEmpty()) {
				for (int i = 0; i < commentList.size(); i++) {
					KmsAskComment kmsAskComment = commentList
							.get(i);
					JSONObject obj = new JSONObject();
					obj.put("fdId", kmsAskComment.getFdId());
					obj.put("docContent", kmsAskComment.getDocContent());
					obj.put("fdCommentaterId", kmsAskComment.getFdPoster()
							.getFdId());
					obj.put("fdCommentaterName", kmsAskComment.getFdPoster()
							.getFdName());
					obj.put("fdCommentTime", sdf.format(kmsAskComment
							.getFdCommentTime()));
					commentArray.add(obj);
				}
				// queryListSize stays "0" when no id is given or the answer has no comments.
				queryListSize = "" + commentList.size();
			}
		}
		object.put("fdPostId", fdPostIds);
		object.put("commentArray", commentArray);
		object.put("queryListSize", queryListSize);
		object.put("checkCanDel", checkCanDel);
		return object;
	}

	/**
	 * 获取路径
	 *
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getSPath(RequestContext requestContext) throws Exception {
		// Builds the category breadcrumb for a topic, from the root category down to the topic's
		// own category.
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		String fdTopicId = requestContext.getParameter("fdId");
		if (StringUtil.isNotNull(fdTopicId)) {
			KmsAskTopic kmsAskTopic = null;
			if (StringUtil.isNotNull(fdTopicId)) {
				kmsAskTopic = (KmsAskTopic) kmsAskTopicService
						.findByPrimaryKey(fdTopicId, null, true);
			}
			// A missing topic gives a null category, so the loop is skipped and fdCategoryList is
			// empty.
			KmsAskCategory kmsAskCategoy = kmsAskTopic == null ? null : kmsAskTopic.getFdKmsAskCategory();
			List<KmsAskCategory> list = new ArrayList<KmsAskCategory>();
			// The walk goes from the topic's category up through its parents and stops only at a
			// category with no parent, so the parent chain must end.
			while (kmsAskCategoy != null) {
				list.add(kmsAskCategoy);
				kmsAskCategoy = (KmsAskCategory) kmsAskCategoy.getFdParent();
			}
			if (list.size() > 0) {
				// The list is read backwards to put the root first: for a chain collected as [C,
				// B, A], the output order is A, B, C.
				for (int i = list.size() - 1; i >= 0; i--) {
					KmsAskCategory kmsAskCategory = list.get(i);
					jsonObj.put("fdId", kmsAskCategory.getFdId());
					jsonObj.put("fdName", StringUtil.XMLEscape(kmsAskCategory
							.getFdName()));
					jsonArray.add(jsonObj);
				}
			}
		}
		json.accumulate("fdCategoryList", jsonArray);
		return json;
	}

	/**
	 * 获取问题的补充内容
	 *
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getAdditionAsk(RequestContext requestContext) throws Exception {
		// Returns the additions made to a question, oldest first, each with a delete-permission
		// flag.
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		String fdKmsAskTopicId = requestContext.getParameter("fdId");
		KmsAskTopic topic = null;
		// A blank id or an unknown topic leaves topic null and returns an empty jsonArray.
		if (StringUtil.isNotNull(fdKmsAskTopicId)) {
			topic = (KmsAskTopic) kmsAskTopicService
					.findByPrimaryKey(fdKmsAskTopicId);
		}
		if (topic != null) {
			// The category id used in the permission URL comes from the loaded topic.
			String kmsAskCateId = topic.getFdKmsAskCategory().getFdId();
			HQLInfo additionHqlInfo = new HQLInfo();
			additionHqlInfo
					.setWhereBlock("kmsAskAddition.fdKmsAskTopic.fdId = :fdKmsAskTopicId");
			additionHqlInfo.setParameter("fdKmsAskTopicId", fdKmsAskTopicId);
			additionHqlInfo.setOrderBy("kmsAskAddition.docCreateTime asc");
			List<KmsAskAddition> kmsAskAdditionList = kmsAskAdditionService
					.findList(additionHqlInfo);
			if (kmsAskAdditionList.size() > 0) {
				for (int i = 0; i < kmsAskAdditionList.size(); i++) {
					KmsAskAddition kmsAskAddition = kmsAskAdditionList
							.get(i);
					// The permission URL depends only on the category, so flag has the same value
					// for every addition in the list.
					boolean flag = UserUtil
							.checkAuthentication(
									"/kms/ask/kms_ask_addition/kmsAskAddition.do?method=delete"
											+ "&type=ask" + "&categoryId="
											+ kmsAskCateId, "GET");
					jsonObj.put("fdId", kmsAskAddition.getFdId());
					jsonObj.put("flag", flag);
					jsonObj.put("docContent", kmsAskAddition.getDocContent());
					jsonObj.put("docCreateTime", DateUtil
							.convertDateToString(kmsAskAddition
									.getDocCreateTime(), "yyyy-MM-dd"));
					jsonArray.add(jsonObj);
				}
			}
		}
		json.accumulate("jsonArray", jsonArray);
		return json;
	}

	/**
	 * 获取积分总数
	 */
	@HttpJSONP
	@SuppressWarnings("unchecked")
	public JSON getKmsAddScore(RequestContext request) throws Exception {
		// Sums the current user's free, spent and won money with the configured initial amount and
		// returns it as fdMoneyTotal.
		JSONObject jsonObj = new JSONObject();
		String userId = UserUtil.getUser().getFdId();
		// The money record is looked up with the user id as its primary key.
		KmsAskMoney kmsAskMoney = (KmsAskMoney) kmsAskMoneyService
				.findByPrimaryKey(userId);
		int fdMoneyFree = 0;
		int fdMoneySpend = 0;
		int fdMoneyWin = 0;
		int fdMoney = 0;
		int fdMoneyTotal = 0;
		// Without a record, or with null parts, those parts count as 0.
		if (kmsAskMoney != null) {
			fdMoneyFree = kmsAskMoney.getFdMoneyFree() == null ? 0 : kmsAskMoney
					.getFdMoneyFree().intValue();
			fdMoneySpend = kmsAskMoney.getFdMoneySpend() == null ? 0 : kmsAskMoney
					.getFdMoneySpend().intValue();
			fdMoneyWin = kmsAskMoney.getFdMoneyWin() == null ? 0 : kmsAskMoney
					.getFdMoneyWin().intValue();
		}
		// Spent money is added, not subtracted: with free 10, spent 5, won 20 and an initial
		// amount of 100, the total is 135.
		fdMoney = fdMoneyFree + fdMoneySpend + fdMoneyWin;
		KmsKnowledgeMoneyConfig kmsKnowledgeMoneyConfig = new KmsKnowledgeMoneyConfig();
		// The initial amount comes from a newly created config object; a non-numeric value makes
		// parseInt throw NumberFormatException.
		int fdMoneyInit = Integer.parseInt(kmsKnowledgeMoneyConfig
				.getFdInitMoney());
		fdMoneyTotal = fdMoney + fdMoneyInit;
		jsonObj.accumulate("fdMoneyTotal", fdMoneyTotal);
		return jsonObj;
	}

}
