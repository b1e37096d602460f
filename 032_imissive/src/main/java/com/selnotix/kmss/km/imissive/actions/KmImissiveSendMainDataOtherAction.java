/*
 * Extends the general missive list action for outgoing documents: it lazily fetches the
 * outgoing-document service bean and builds the list query's where block from the request. Filters
 * come from CriteriaValue polls and plain request parameters, and cover status, "my documents"
 * views, template or category, main recipient unit, deadline, model name and document type. Most
 * conditions collect in a local builder, while some are written straight into the HQLInfo where
 * block. After HQLHelper adds its own criteria, that where block is appended to the builder, and
 * the combined text replaces it. listChildren swaps the forward for mobile clients that list
 * meeting records.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmImissiveSendMainDataOtherAction extends KmImissiveMainAction {

	private IKmImissiveSendMainService kmImissiveSendMainService;

	@Override
	protected IKmImissiveSendMainService getServiceImp(
			HttpServletRequest request) {
		// Resolved on first use from the Spring context and cached in the field, so later calls
		// reuse the same bean.
		if (kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The parent adjusts hqlInfo first, so its where block becomes the starting text of the
		// builder, with the always-true "1=1 " used when it is empty.
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		String whereStr = hqlInfo.getWhereBlock();
		StringBuilder hql = new StringBuilder(
				StringUtil.isNull(whereStr) ? "1=1 " : whereStr);
		String mydoc = cv.poll("mydoc");
		String docStatus = cv.poll("docStatus");
		// Status "00" adds no status condition here. Non-admin users asking for status "10" also
		// see only documents they created.
		if (StringUtil.isNotNull(docStatus) && !"00".equals(docStatus)) {
			hql.append(" and kmImissiveSendMain.docStatus =:docStatus");
			hqlInfo.setParameter("docStatus", docStatus);
			if ("10".equals(docStatus) && (!UserUtil.getKMSSUser().isAdmin())) {
				hql.append(" and kmImissiveSendMain.docCreator.fdId=:docCreator");
				hqlInfo.setParameter("docCreator", UserUtil.getUser().getFdId());
			} 
		}
		if (StringUtil.isNotNull(mydoc)) {
			// 我的发文 不展示状态为00的文档
			hql.append(" and kmImissiveSendMain.docStatus !='00'");
			mydoc = mydoc.trim().toLowerCase();
			// Only this branch writes the builder into hqlInfo at this point. The later
			// where-block reads in this method therefore see the creator condition, but not the
			// other branches' builder text.
			if ("create".equals(mydoc)) {
				hql.append(" and kmImissiveSendMain.docCreator.fdId=:docCreator");
				hqlInfo.setParameter("docCreator", UserUtil.getUser().getFdId());
				hqlInfo.setWhereBlock(hql.toString());
			} else if ("approval".equals(mydoc)) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSendMain",
						hqlInfo);
				// Both approval views set the AllCheck check parameter to NO after SysFlowUtil
				// adds the workflow limit to hqlInfo.
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
						SysAuthConstant.AllCheck.NO);
			} else if ("approved".equals(mydoc)) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSendMain",
						hqlInfo);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
						SysAuthConstant.AllCheck.NO);
			} else if ("approvalsend".equals(mydoc)) { // 待我阅的文
				// An explicit status replaces the default pair of statuses '20' and '11' for this
				// view.
				if (StringUtil.isNotNull(docStatus)) {
					hql.append(" and kmImissiveSendMain.docStatus =:docStatus");
					hqlInfo.setParameter("docStatus", docStatus);
				} else {
					hql.append(" and (kmImissiveSendMain.docStatus = '20' or kmImissiveSendMain.docStatus = '11')");
				}
			}
		} else {
			if (StringUtil.isNotNull(docStatus)) {
				hql.append(" and kmImissiveSendMain.docStatus =:docStatus");
				hqlInfo.setParameter("docStatus", docStatus);
			} else {
				String flag = cv.poll("flag");
				// The "finished" flag takes a document whose status is '30' or '41', or any
				// document marked as filed, whatever its status.
				if ("finished".equals(flag)) {
					hql.append(" and (kmImissiveSendMain.docStatus = '30' or kmImissiveSendMain.docStatus = '41' or kmImissiveSendMain.fdIsFiling = :fdIsFiling )");
					hqlInfo.setParameter("fdIsFiling", true);
				} else {
					// 拟稿 有关联 时 不过滤废弃 作废 的文档
					if (!"manageList".equals(request.getParameter("method")) &&
							!"true".equals(request.getParameter("hasDisCard"))) {
						hql.append(" and kmImissiveSendMain.docStatus !='00'");
					}
				}
			}
		}
		String categoryId = cv.poll("fdTemplate");
		if (StringUtil.isNotNull(categoryId)) {
			// The fdTemplate value is first tried as a category id. If a category is found, the
			// trailing "%" on its hierarchy id also matches documents in its sub-categories. If
			// none is found, the value is compared with the template id instead.
			SysCategoryMain category = (SysCategoryMain) this
					.getCategoryMainService().findByPrimaryKey(categoryId, null,
							true);
			if (category != null) {
				hql.append(" and kmImissiveSendMain.fdTemplate.docCategory.fdHierarchyId like :category");
				hqlInfo.setParameter("category",
						category.getFdHierarchyId() + "%");
			} else {
				hql.append(" and kmImissiveSendMain.fdTemplate.fdId = :template");
				hqlInfo.setParameter("template", categoryId);
			}
		}
		// 主送机构
		String SendtoUnit = cv.poll("SendtoUnit");
		if (StringUtil.isNotNull(SendtoUnit)) {
			hql.append(" and ( kmImissiveSendMain.fdSendtoUnit.fdName like:SendtoUnit)");
			// The value is trimmed and wrapped as "%value%", so any unit name containing it
			// matches.
			hqlInfo.setParameter("SendtoUnit", new StringBuilder("%").append(
					SendtoUnit.trim()).append("%").toString());
		}
		// 查询时限筛选，应该在状态筛选 不为 空时才起作用
		if (StringUtil.isNotNull(docStatus)) {
			String fdDeadType = cv.poll("fdDeadType");
			if (StringUtil.isNotNull(fdDeadType)) {
				if ("normal".equals(fdDeadType)) {
					// 状态为30或00时 与发布时间 只 比较 年 月 日
					if ("30".equals(docStatus) || "00".equals(docStatus)) {
						// Each date becomes the integer year*10000 + month*100 + day, so comparing
						// integers compares calendar days and ignores time. For example, month 12
						// with day 31 adds 1231, which stays below the 10000 step of one year. A
						// null deadline counts as normal.
						hql.append(" and ( kmImissiveSendMain.fdDeadTime is null or ( YEAR(kmImissiveSendMain.fdDeadTime) * 10000 + MONTH(kmImissiveSendMain.fdDeadTime) * 100 + DAY(kmImissiveSendMain.fdDeadTime) >= YEAR(kmImissiveSendMain.docPublishTime) * 10000 + MONTH(kmImissiveSendMain.docPublishTime) * 100 + DAY(kmImissiveSendMain.docPublishTime) ) )");
					} else {

						// For other statuses the deadline is compared with the current date passed
						// through DateUtil.removeTime, sent as the millisecond value from
						// getTime().
						hql.append(" and ( kmImissiveSendMain.fdDeadTime is null or kmImissiveSendMain.fdDeadTime >=:nowDate)");
						hqlInfo.setParameter("nowDate", DateUtil.removeTime(
								new Date()).getTime());
					}

				} else if ("overdue".equals(fdDeadType)) {
					// 状态为30或00时 与发布时间 只 比较 年 月 日
					if ("30".equals(docStatus) || "00".equals(docStatus)) {
						// Overdue is the exact negation of the normal test, except that documents
						// with no deadline are left out.
						hql.append(" and kmImissiveSendMain.fdDeadTime is not null and   not ( YEAR(kmImissiveSendMain.fdDeadTime) * 10000 + MONTH(kmImissiveSendMain.fdDeadTime) * 100 + DAY(kmImissiveSendMain.fdDeadTime) >= YEAR(kmImissiveSendMain.docPublishTime) * 10000 + MONTH(kmImissiveSendMain.docPublishTime) * 100 + DAY(kmImissiveSendMain.docPublishTime) )");
					} else {
						hql.append(" and kmImissiveSendMain.fdDeadTime is not null and  kmImissiveSendMain.fdDeadTime <:nowDate");
						hqlInfo.setParameter("nowDate", DateUtil.removeTime(
								new Date()).getTime());
					}
				}
			}

		}
		String fdModelName = cv.poll("fdModelName");
		if (StringUtil.isNotNull(fdModelName)) {
			// These model-name conditions are linked onto hqlInfo's where block instead of the
			// builder; they reach the final query when that block is appended later.
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil
					.linkString(whereBlock, " and ",
							"kmImissiveSendMain.fdModelName = :fdModelName");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdModelName", fdModelName);
		}

		String modelName = request.getParameter("modelName");
		if (StringUtil.isNotNull(modelName)) {
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil
					.linkString(whereBlock, " and ",
							"kmImissiveSendMain.fdModelName = :modelName");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("modelName", modelName);
		}
		String docType = cv.poll("docType");
		if (StringUtil.isNotNull(docType)) {
			if ("sendApproval".equals(docType)) {
				// The "sendApproval" document type hands the where block to ImissiveUtil.
				// "sendAll" limits non-admin users to status '30', and admins see all statuses.
				ImissiveUtil.bulidSendApprovalForMeHql(hqlInfo);
			} else if ("sendAll".equals(docType)) {
				String whereBlock = hqlInfo.getWhereBlock();
				if (!UserUtil.getKMSSUser().isAdmin()) {
					whereBlock = StringUtil.linkString(whereBlock, " and ",
							"kmImissiveSendMain.docStatus = '30'");
				}
				hqlInfo.setWhereBlock(whereBlock);
			} else if ("myApproval".equals(docType)) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSendMain",
						hqlInfo);
			} else if ("myApprovaled".equals(docType)) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSendMain",
						hqlInfo);
			} else if ("myDraft".equals(docType)) {
				String whereBlock = hqlInfo.getWhereBlock();
				whereBlock = StringUtil
						.linkString(whereBlock, " and ",
								"kmImissiveSendMain.docCreator.fdId = :draftUserId");
				hqlInfo.setWhereBlock(whereBlock);
				// The draft filter takes the user id from getKMSSUser().getUserId(), while the
				// other creator filters here use getUser().getFdId().
				hqlInfo.setParameter("draftUserId", UserUtil.getKMSSUser()
						.getUserId());
			}
		}

		HQLHelper hqlHelper = HQLHelper.by(request);
		String fdDrafter = request.getParameter("q.fdDrafter");
		// When q.fdDrafter is empty, the fdDrafter criterion is removed from the helper before it
		// writes its conditions into hqlInfo.
		if (StringUtil.isNull(fdDrafter)) {
			hqlHelper = hqlHelper.remove("fdDrafter");
		}
		hqlHelper.buildHQLInfo(hqlInfo, KmImissiveSendMain.class);
		// Whatever where block hqlInfo now holds is appended to the builder after " and ", and the
		// combined text becomes the final where block.
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			hql.append(" and ").append(hqlInfo.getWhereBlock());
		}
		hqlInfo.setWhereBlock(hql.toString());
		// 构建主页区域条件
		buildHomeZoneHql(cv, hqlInfo, request);
		String fdstatus = request.getParameter("q.docStatus");
		// Only the value "30" of q.docStatus is passed on to the view, as the request attribute
		// fdstatus.
		if (StringUtil.isNotNull(fdstatus) && "30".equals(fdstatus)) {
			request.setAttribute("fdstatus", fdstatus);
		}
	}

	@SuppressWarnings("unused")
	private void buildHomeZoneHql(CriteriaValue cv, HQLInfo hqlInfo,
			HttpServletRequest request) {
		String whereStr = hqlInfo.getWhereBlock();
		StringBuilder hql = new StringBuilder(
				StringUtil.isNull(whereStr) ? "1=1 " : whereStr);
		String self = cv.poll("mysend");
		String tadoc = cv.poll("tasend");
		boolean isSelfDoc = StringUtil.isNotNull(self);
		String mydoc = isSelfDoc ? self : tadoc;
		String userId = isSelfDoc ? UserUtil.getUser().getFdId() : request
				.getParameter("userid");

		if (!StringUtil.isNull(userId) && !StringUtil.isNull(mydoc)) {
			return;
		}
	}

	@Override
	public ActionForward listChildren(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward forward = super.listChildren(mapping, form, request,
				response);
		String modelName = request.getParameter("modelName");
		// Any client type above -1 is treated as a mobile request.
		boolean isFromMobile = MobileUtil.getClientType(new RequestContext(request)) > -1;
		if ("com.selnotix.kmss.km.imeeting.model.KmImeetingMain"
				.equals(modelName) && isFromMobile) {
			// A mobile request listing meeting records gets the "imeetingLC.4m" forward in place
			// of the parent's result.
			forward = getActionForward("imeetingLC.4m", mapping, form, request,
					response);
		}
		return forward;
	}
	
}
