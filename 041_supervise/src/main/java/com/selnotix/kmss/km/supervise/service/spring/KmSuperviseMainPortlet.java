/*
 * Builds the rows of a supervise-main list portlet. getDataList reads rowsize, type and myFlow
 * from the request and starts from the category and status conditions of getFindPageWhereBlock. It
 * adds fixed filters, plus one branch per type that narrows the records to those linked to the
 * current user, and runs a single page query through the main service. After logging the result,
 * it replaces each model in the returned list with a map. The map's keys depend on whether the
 * request is a cloud request and, if so, on its isNew parameter.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTempletService;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmSuperviseMainPortlet implements IXMLDataBean {
	/**
	 * Each service is set through its setter before getDataList runs; the unit, task and main
	 * services supply the id lists and the page used below.
	 */
	private IKmSuperviseMainService kmSuperviseMainService;
	private IKmSuperviseTempletService kmSuperviseTempletService;
	private IKmImissiveUnitService kmImissiveUnitService;
	private IKmSuperviseTaskService kmSuperviseTaskService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	public void setKmSuperviseTempletService(
			IKmSuperviseTempletService kmSuperviseTempletService) {
		this.kmSuperviseTempletService = kmSuperviseTempletService;
	}

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	public void setKmSuperviseTaskService(
			IKmSuperviseTaskService kmSuperviseTaskService) {
		this.kmSuperviseTaskService = kmSuperviseTaskService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// 返回行数
		String para = requestInfo.getParameter("rowsize");
		String type = requestInfo.getParameter("type");
		String myFlow = requestInfo.getParameter("myFlow");
		// Defaults to 10 rows when rowsize is absent; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = getFindPageWhereBlock(requestInfo, hqlInfo);
		// docStatus is compared as a string in HQL, so for example '50' passes and '20' fails;
		// when type is empty, the helper has already required exactly '30'.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus>='30'");
		// Keeps records whose change flag is false or unset and that are marked as new; both
		// values are bound as named parameters on the same hqlInfo that runs the query.
		whereBlock = StringUtil.linkString(whereBlock, " and ", "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
		whereBlock = StringUtil.linkString(whereBlock, " and ", " kmSuperviseMain.fdIsNew =:fdIsNew ");
		hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
		hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
		String orderBy = "kmSuperviseMain.docCreateTime desc";
		// userId is the person bound as a parameter in every type branch below.
		String userId = UserUtil.getUser().getFdId();
		if (StringUtil.isNotNull(type)) {
			// duty: first finds the units where the user is supervision liaison; if there are any,
			// a record matches when its unit is among them or the user is its sponsor, otherwise
			// only records the user sponsors match.
			if ("duty".equals(type)) {// 所在单位督办联络人或主办人
				HQLInfo info = new HQLInfo();
				info.setSelectBlock("kmImissiveUnit.fdId");
				info.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
				info.setParameter("fdPersonId", userId);
				List list = kmImissiveUnitService.findList(info);
				if (list != null && list.size() > 0) {
					whereBlock = StringUtil.linkString(whereBlock, " and ", "(" + HQLUtil.buildLogicIN("kmSuperviseMain.fdSysUnit.fdId", list) + " or kmSuperviseMain.fdSponsor.fdId=:fdSponsorId )");
					hqlInfo.setParameter("fdSponsorId", userId);
				} else {
					whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdSponsor.fdId=:fdSponsorId");
					whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.docStatus>='30'");
					hqlInfo.setParameter("fdSponsorId", userId);
				}
			} else if ("fenguan".equals(type)) {
				// fenguan keeps records where the user is among fdLeads.
				whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseMain.fdLeads.fdId=:fdPersonId");
				hqlInfo.setParameter("fdPersonId", userId);
				hqlInfo.setWhereBlock(whereBlock);
			} else if ("undertake".equals(type)) {// 承办人员或主办人员
				HQLInfo info = new HQLInfo();
				info.setSelectBlock("kmImissiveUnit.fdId");
				info.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
				info.setParameter("fdPersonId", userId);
				List list = kmImissiveUnitService.findList(info);
				if (list != null && list.size() > 0) {
					HQLInfo taskInfo = new HQLInfo();
					taskInfo.setSelectBlock("distinct kmSuperviseTask.fdSupervise.fdId");
					taskInfo.setWhereBlock("(" + HQLUtil.buildLogicIN("kmSuperviseTask.fdUnit.fdId", list) + "or kmSuperviseTask.fdSponsor.fdId=:fdPersonId) and kmSuperviseTask.fdSupervise.fdId is not null");
					taskInfo.setParameter("fdPersonId", userId);
					List valueList = kmSuperviseTaskService.findList(taskInfo);
					if (valueList != null && valueList.size() > 0) {
						whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
					} else {
						// "1 = 2" can never hold, so an empty id list yields an empty page instead
						// of dropping the filter altogether.
						whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
					}
				} else {
					HQLInfo taskInfo = new HQLInfo();
					taskInfo.setSelectBlock("distinct kmSuperviseTask.fdSupervise.fdId");
					taskInfo.setWhereBlock("kmSuperviseTask.fdSponsor.fdId=:fdPersonId and kmSuperviseTask.fdSupervise.fdId is not null");
					taskInfo.setParameter("fdPersonId", userId);
					List valueList = kmSuperviseTaskService.findList(taskInfo);
					if (valueList != null && valueList.size() > 0) {
						whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
					} else {
						whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
					}
				}
			} else if ("concern".equals(type)) {// 关注事项
				// concern keeps the mains the user has concern records for; the concern service is
				// looked up by bean name on each call.
				IKmSuperviseConcernService kmSuperviseConcernService = (IKmSuperviseConcernService) SpringBeanUtil
						.getBean("kmSuperviseConcernService");
				HQLInfo info = new HQLInfo();
				info.setSelectBlock("kmSuperviseConcern.fdSupervise.fdId");
				info.setWhereBlock("kmSuperviseConcern.fdPerson.fdId=:fdPersonId");
				info.setParameter("fdPersonId", userId);
				List valueList = kmSuperviseConcernService.findList(info);
				if (valueList != null && valueList.size() > 0) {
					whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("kmSuperviseMain.fdId", valueList));
				} else {
					whereBlock = StringUtil.linkString(whereBlock, " and ", "1 = 2");
				}
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		// Always fetches the first page of rowsize rows, with no total-count query.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);
		// myFlow adds a workflow limit: records the user has approved, records awaiting the user's
		// approval, or records the user created.
		if (StringUtil.isNotNull(myFlow)) {
			whereBlock = hqlInfo.getWhereBlock();
			if ("approved".equals(myFlow)) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmSuperviseMain",
						hqlInfo);
			} else if ("approval".equals(myFlow)) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmSuperviseMain",
						hqlInfo);
			} else if ("create".equals(myFlow)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmSuperviseMain.docCreator.fdId=:docCreatorId");
				hqlInfo.setParameter("docCreatorId", UserUtil.getKMSSUser()
						.getUserId());
			}
			hqlInfo.setWhereBlock(whereBlock);
		}
		// The list returned by findPage is reused as the return value.
		List rtnList = kmSuperviseMainService.findPage(hqlInfo).getList();
		// Logging runs while the list still holds KmSuperviseMain objects, because the loop below
		// overwrites each entry with a map.
		UserOperHelper.logFindAll(rtnList, kmSuperviseMainService
				.getModelName());
		if (UserOperHelper.allowLogOper("kmSuperviseMainPortlet", null)) {
			UserOperHelper.setModelNameAndModelDesc(kmSuperviseMainService
					.getModelName());
			UserOperContentHelper.putFinds(rtnList);
			UserOperHelper.setOperSuccess(true);
		}
		for (int i = 0; i < rtnList.size(); i++) {
			KmSuperviseMain superviseMain = (KmSuperviseMain) rtnList.get(i);
			Map map = new HashMap();
			// Every row gets text (the subject), href (the view URL with the record's fdId) and
			// id.
			map.put("text", superviseMain.getDocSubject());
			StringBuffer sb = new StringBuffer();
			sb.append("/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view");
			sb.append("&fdId=" + superviseMain.getFdId());
			map.put("href", sb.toString());
			map.put("id", superviseMain.getFdId());
			if (requestInfo.isCloud()) {
				// For cloud requests, isNew=true wraps values through ListDataUtil.buildIinfo;
				// otherwise plain values go in, with separate statusColor and cateHref keys.
				boolean isNew = "true".equals(requestInfo.getParameter("isNew"));
				if (isNew) {
					map.put("created", ListDataUtil
							.buildIinfo(superviseMain.getDocCreateTime()
									.getTime()));
				} else {
					map.put("created", superviseMain.getDocCreateTime()
							.getTime());
				}
				// fdStatus codes '40', '50' and '10' map to the finish, stop and normal resource
				// strings, with the colours info, weaken and primary; any other code, or null,
				// leaves statusInfo out.
				String fdStatus = superviseMain.getFdStatus();
				if (fdStatus != null) {
					if (fdStatus.equals("40")) {// 结束
						if (isNew) {
							map.put("statusInfo", ListDataUtil.buildIinfo(null,
									ResourceUtil
											.getString("km-supervise:enums.status.finish"),
									null, "info", null));
						} else {
							map.put("statusInfo", ResourceUtil
									.getString("km-supervise:enums.status.finish"));
							map.put("statusColor", "info");
						}
					} else if (fdStatus.equals("50")) {// 终止
						if (isNew) {
							map.put("statusInfo", ListDataUtil.buildIinfo(null,
									ResourceUtil
											.getString("km-supervise:enums.status.stop"),
									null, "weaken", null));
						} else {
							map.put("statusInfo", ResourceUtil
									.getString("km-supervise:enums.status.stop"));
							map.put("statusColor", "weaken");
						}
					} else if (fdStatus.equals("10")) {// 办理中
						if (isNew) {
							map.put("statusInfo", ListDataUtil.buildIinfo(null,
									ResourceUtil
											.getString("km-supervise:enums.status.normal"),
									null, "primary", null));
						} else {
							map.put("statusInfo", ResourceUtil
									.getString("km-supervise:enums.status.normal"));
							map.put("statusColor", "primary");
						}
					}
				}
				map.put("creator", ListDataUtil.buildCreator(superviseMain
						.getDocCreator()));
				if (isNew) {
					map
							.put("cateName", ListDataUtil.buildIinfo(null,
									superviseMain.getDocTemplate().getFdName(),
									"/km/supervise/?categoryId="
											+ superviseMain.getDocTemplate()
													.getFdId(), null, null));
				} else {
					map.put("cateName", superviseMain.getDocTemplate()
							.getFdName());
					map.put("cateHref", "/km/supervise/?categoryId="
							+ superviseMain.getDocTemplate().getFdId());
				}
			} else {
				// Non-cloud rows carry the creation date formatted as a date for the request
				// locale, the creator's name, and lower-case catename and catehref keys, unlike
				// the cloud keys.
				map.put("created", DateUtil.convertDateToString(superviseMain
						.getDocCreateTime(), "date", requestInfo.getLocale()));
				map.put("creator", superviseMain.getDocCreator().getFdName());
				map.put("catename", superviseMain.getDocTemplate().getFdName());
				map.put("catehref", "/km/supervise/?categoryId="
						+ superviseMain.getDocTemplate().getFdId());
			}
			rtnList.set(i, map);
		}
		return rtnList;
	}

	/**
	 * Starts from the existing where block of hqlInfo, or from "1 = 1", so later pieces can always
	 * be appended with " and ".
	 */
	private String getFindPageWhereBlock(RequestContext requestInfo,
			HQLInfo hqlInfo) throws Exception {
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		String type = requestInfo.getParameter("type");
		String whereBlock = StringUtil.isNotNull(hqlInfo.getWhereBlock()) ? hqlInfo
				.getWhereBlock()
				: "1 = 1";
		// Only when no type is given, restricts records to docStatus exactly '30', bound as a
		// parameter.
		if (StringUtil.isNull(type)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseMain.docStatus = :docStatus");
			hqlInfo.setParameter("docStatus", "30");
		}
		// With a category id, CategoryUtil builds the template condition and receives the same
		// hqlInfo that later runs the query.
		if (StringUtil.isNotNull(fdCategoryId)) {
			String templateProperty = "kmSuperviseMain.docTemplate";
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							CategoryUtil
									.buildChildrenWhereBlock(fdCategoryId,
											null, templateProperty, hqlInfo));
		}
		return whereBlock;
	}

}
