/*
 * Turns list-page criteria into HQL where blocks on sysTaskMain, binding request values as named
 * parameters on the same HQLInfo. buildHql reads each criterion, builds one block per criterion
 * through the private helpers, and appends the result, joined with and, to the where block already
 * on the HQLInfo. buildHomeZoneHql builds a similar block for a personal page, for the logged-in
 * user or the userid request parameter, and returns it without attaching it, although its
 * parameters are already set on the HQLInfo. Several helpers look up organization services and
 * users' authorized org ids.
 */
package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TaskCriteriaUtil {

	/**
	 * 任务列表查询条件构造类
	 * 
	 * @param cv
	 * @param hqlInfo
	 * @throws Exception
	 */
	public static void buildHql(CriteriaValue cv, HQLInfo hqlInfo)
			throws Exception {
		String[] flags = cv.polls("flag");
		String[] taskStatuses = cv.polls("taskStatus");
		String[] performs = cv.polls("perform.personId");
		String[] taskCategorys = cv.polls("taskCategory");
		String[] taskApproves = cv.polls("taskApproves");// 绩效评分
		String evaluateStatus = cv.poll("evaluateStatus");// 是否评价
		String performdeptId = cv.poll("perform.deptId");// 根据部门过滤执行人
		String appointdeptId = cv.poll("appoint.deptId"); // 根据部门过滤交办人
		String whereBlock = "";

		// Each flag adds its own condition and they are joined with and, all for the logged-in
		// user, so flags 0 and 2 together need a task that is both watched by and performed by one
		// of the user's orgs.
		if (flags != null && flags.length > 0) {
			for (String flag : flags) {
				if ("0".equals(flag)) {
					whereBlock = StringUtil.linkString(whereBlock, " and ",
							getFindPageAttentionWhereBlock(UserUtil.getUser()
									.getFdId()));
				}
				if ("1".equals(flag)) {
					whereBlock = StringUtil.linkString(whereBlock, " and ",
							getFindPageAppoint_CreatorWhereBlock(hqlInfo,
									UserUtil.getUser().getFdId()));
				}
				if ("2".equals(flag)) {
					whereBlock = StringUtil.linkString(whereBlock, " and ",
							getFindPagePerformWhereBlock(UserUtil.getUser()
									.getFdId()));
				}
				if ("3".equals(flag)) {
					whereBlock = StringUtil.linkString(whereBlock, " and ",
							getFindPageCopyWhereBlock());
				}
			}
			// The flag conditions are wrapped in parentheses so that later conditions attach to
			// the group as a whole.
			whereBlock = new StringBuilder("(").append(whereBlock).append(")")
					.toString();
		}

		if (taskStatuses != null && taskStatuses.length > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					getFindPageStatusWhereBlock(taskStatuses, hqlInfo));
		}
		if (taskApproves != null && taskApproves.length > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					getFindPageApproveWhereBlock(taskApproves, hqlInfo));
		}
		// Evaluation status 0 means not evaluated; any other non-null value means evaluated.
		if (evaluateStatus != null) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					getFindPageEvaluatedWhereBlock(evaluateStatus));
		}

		// 执行人
		if (performs != null && performs.length > 0) {
			// The performer ids are copied into a list, the form buildLogicIN takes.
			List<String> item = new ArrayList<String>();
			for (String perform : performs) {
				item.add(perform);
			}
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					HQLUtil.buildLogicIN(
							"sysTaskMain.toSysOrgPerform.fdId", item));
		}

		if (taskCategorys != null && taskCategorys.length > 0) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					getFindPageCategoryWhereBlock(taskCategorys, hqlInfo));
		}
		
		//执行人-部门
		if(performdeptId != null){
			ISysOrgElementService service = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
			SysOrgElement deptOrg = (SysOrgElement) service
					.findByPrimaryKey(performdeptId);
			// The department's hierarchy id is wrapped in % on both sides, so a performer matches
			// when that id appears anywhere in its own hierarchy id. The name fdHierarchyId is
			// bound on the shared HQLInfo, so no other block on it may use that name.
			String fdHierarchyId = deptOrg.getFdHierarchyId();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.toSysOrgPerform.fdHierarchyId like :fdHierarchyId");
			hqlInfo.setParameter("fdHierarchyId","%" + fdHierarchyId + "%");
		}

		//交办人-部门
		if(appointdeptId != null){
			ISysOrgElementService service = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
			SysOrgElement deptOrg = (SysOrgElement) service
					.findByPrimaryKey(appointdeptId);
			// Child elements of types 2 and 1 are collected together. A task matches when its
			// appointer's parent is the department itself or one of them.
			List childDeptList = service.findAllChildElement(deptOrg, 2);  //查找下级部门
			childDeptList.addAll(service.findAllChildElement(deptOrg, 1));  //查找下级岗位
			// The department's own id goes first, followed by the ids of both kinds of children.
			List orgIdLists = new ArrayList();
			orgIdLists.add(deptOrg.getFdId());
			for (int i = 0; i < childDeptList.size(); i++) {
				IBaseModel baseModel = (IBaseModel) childDeptList.get(i);
				orgIdLists.add(baseModel.getFdId());
			}
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					HQLUtil.buildLogicIN("sysTaskMain.fdAppoint.hbmParent.fdId",orgIdLists));
		}

		// Conditions already on the HQLInfo are kept, and the new block is appended with and.
		String hqlWhereBlock = StringUtil.linkString(
				hqlInfo.getWhereBlock(), " and ", whereBlock);
		hqlInfo.setWhereBlock(hqlWhereBlock);
	}

	/**
	 * 构造个人空间任务列表的查询条件
	 * 
	 * @param cv
	 * @param hqlInfo
	 * @param request
	 * @return
	 */
	public static String buildHomeZoneHql(CriteriaValue cv, HQLInfo hqlInfo,
			HttpServletRequest request) throws Exception {
		String tmpWhereBlock = "";
		String[] selftask = cv.polls("selftask");
		String[] tatask = cv.polls("tatask");
		String[] taskStatuses = cv.polls("taskStatus");

		// selftask wins when present and uses the logged-in user; otherwise tatask is used with
		// the userid request parameter. With neither, mydocs is null and only status conditions
		// are built.
		boolean isSelfDoc = selftask != null;
		String[] mydocs = isSelfDoc ? selftask : tatask;
		String userId = isSelfDoc ? UserUtil.getUser().getFdId() : request
				.getParameter("userid");
		if (mydocs != null) {
			// Only codes 0, 1 and 2 are handled here, joined with and; unlike in buildHql, the
			// block is not wrapped in parentheses.
			for (String mydoc : mydocs) {
				if ("0".equals(mydoc)) {
					tmpWhereBlock = StringUtil.linkString(tmpWhereBlock,
							" and ", getFindPageAttentionWhereBlock(userId));
				}
				if ("1".equals(mydoc)) {
					tmpWhereBlock = StringUtil.linkString(tmpWhereBlock,
							" and ", getFindPageAppoint_CreatorWhereBlock(
									hqlInfo, userId));
				}
				if ("2".equals(mydoc)) {
					tmpWhereBlock = StringUtil.linkString(tmpWhereBlock,
							" and ", getFindPagePerformWhereBlock(userId));
				}
			}
		}

		if (taskStatuses != null && taskStatuses.length > 0) {
			tmpWhereBlock = StringUtil.linkString(tmpWhereBlock, " and ",
					getFindPageStatusWhereBlock(taskStatuses, hqlInfo));
		}

		return tmpWhereBlock;
	}

	private static String getFindPageStatusWhereBlock(String[] taskStatuses,
			HQLInfo hqlInfo) {
		String tmpWhereBlock = "";
		// 参数名使用序号，避免请求值拼入HQL
		for (int i = 0; i < taskStatuses.length; i++) {
			String taskStatus = taskStatuses[i];
			// Status 11 is matched on fdPastDue = 1 and binds nothing; other values become
			// numbered parameters. For example, [1, 11, 3] gives (fdStatus = :fdStatus0 or
			// fdPastDue = 1 or fdStatus = :fdStatus2) with fdStatus0=1 and fdStatus2=3. The index
			// is kept even for a slot that binds nothing, so names never repeat.
			if ("11".equals(taskStatus)) {
				tmpWhereBlock = StringUtil.linkString(tmpWhereBlock, " or ",
						"sysTaskMain.fdPastDue = 1");
			} else {
				tmpWhereBlock = StringUtil.linkString(tmpWhereBlock, " or ",
						new StringBuilder("sysTaskMain.fdStatus = :fdStatus")
								.append(i).toString());
				hqlInfo.setParameter(new StringBuilder("fdStatus").append(
						i).toString(), taskStatus);
			}
		}

		tmpWhereBlock = new StringBuilder("(").append(tmpWhereBlock).append(")")
				.toString();

		return tmpWhereBlock;
	}

	private static String getFindPageCategoryWhereBlock(String[] taskCategorys,
			HQLInfo hqlInfo) {
		String tmpWhereBlock = "";
		// 参数名使用序号，避免请求值拼入HQL
		for (int i = 0; i < taskCategorys.length; i++) {
			// Categories are joined with or, so a task in any listed category matches; categories
			// [a, b] bind taskCategory0=a and taskCategory1=b.
			String taskCategory = taskCategorys[i];
			tmpWhereBlock = StringUtil
					.linkString(
							tmpWhereBlock,
							" or ",
							new StringBuilder(
									"sysTaskMain.sysTaskCategory.fdId = :taskCategory")
									.append(i).toString());
			hqlInfo.setParameter(new StringBuilder("taskCategory").append(
					i).toString(), taskCategory);
		}
		tmpWhereBlock = new StringBuilder("(").append(tmpWhereBlock)
				.append(")").toString();

		return tmpWhereBlock;
	}

	private static String getFindPageApproveWhereBlock(String[] taskApproves,
			HQLInfo hqlInfo) {
		String tmpWhereBlock = "";
		// 参数名使用序号，避免请求值拼入HQL
		for (int i = 0; i < taskApproves.length; i++) {
			String taskApprove = taskApproves[i];
			// Approval -1 selects tasks with no evaluation; other values match the evaluation's
			// approve id through numbered parameters.
			if ("-1".equals(taskApprove)) {
				tmpWhereBlock = StringUtil.linkString(tmpWhereBlock, " or ",
						"sysTaskMain.sysTaskEvaluate = null");
			} else {
				tmpWhereBlock = StringUtil
						.linkString(
								tmpWhereBlock,
								" or ",
								new StringBuilder(
										"sysTaskMain.sysTaskEvaluate.sysTaskApprove.fdId = :taskApprove")
										.append(i).toString());
				hqlInfo.setParameter(new StringBuilder("taskApprove").append(
						i).toString(), taskApprove);
			}
		}
		tmpWhereBlock = new StringBuilder("(").append(tmpWhereBlock)
				.append(")").toString();

		return tmpWhereBlock;
	}

	private static String getFindPageEvaluatedWhereBlock(String status) {
		String tmpWhereBlock = "";
		if ("0".equals(status)) {
			tmpWhereBlock = StringUtil.linkString(tmpWhereBlock, "and",
					"sysTaskMain.sysTaskEvaluate = null");
		} else {
			tmpWhereBlock = StringUtil.linkString(tmpWhereBlock, "and",
					"sysTaskMain.sysTaskEvaluate != null");
		}

		return tmpWhereBlock;
	}

	/**
	 * 获得我的关注的where语句块
	 */
	private static String getFindPageAttentionWhereBlock(String userId)
			throws Exception {
		List authOrgIds = new ArrayList();
		// When userId is the logged-in user's id, the session's authorized org ids are reused; for
		// anyone else, the element is loaded and its auth info is computed by the core service. A
		// task matches when one of its attention orgs is in that list.
		if (userId.equals(UserUtil.getKMSSUser().getUserId())) {
			// 是否为个人视图过来的我的关注
			authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthOrgIds();
		} else {
			SysOrgElement p = ((ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService")).findByPrimaryKey(userId);
			authOrgIds = ((ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService")).getOrgsUserAuthInfo(p)
					.getAuthOrgIds();
		}
		return HQLUtil.buildLogicIN(
				"sysTaskMain.toSysOrgAttention.fdId", authOrgIds);
	}

	/**
	 * 获得交办人或创建人的where语句块
	 */
	private static String getFindPageAppoint_CreatorWhereBlock(
			HQLInfo hqlInfo, String userId) {
		// Both ids get the same value, with a blank userId falling back to the logged-in user;
		// because the parameter names are fixed, a second call on the same HQLInfo rebinds them.
		String rtnWhereBlock = "( sysTaskMain.fdAppoint.fdId = :fdAppointFdId or sysTaskMain.docCreator.fdId = :docCreatorFdId)";
		hqlInfo.setParameter("fdAppointFdId",
				StringUtil.isNotNull(userId) ? userId : UserUtil.getUser()
						.getFdId());
		hqlInfo.setParameter("docCreatorFdId",
				StringUtil.isNotNull(userId) ? userId : UserUtil.getUser()
						.getFdId());
		return rtnWhereBlock;
	}

	/**
	 * 获得抄送箱的where语句块
	 */
	private static String getFindPageCopyWhereBlock() throws Exception {
		// Uses only the logged-in user's authorized org ids, matched against the task's copy
		// recipients.
		List authOrgIds = new ArrayList();
		authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		return HQLUtil.buildLogicIN(
				"sysTaskMain.toSysOrgCc.fdId", authOrgIds);
	}

	/**
	 * 获得执行箱的where语句块
	 */
	private static String getFindPagePerformWhereBlock(String userId)
			throws Exception {
		List authOrgIds = new ArrayList();
		// Same user check as the attention block, but the ids are matched against the task's
		// performers.
		if (userId.equals(UserUtil.getKMSSUser().getUserId())) {
			// 是否为个人视图过来的执行中
			authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthOrgIds();
		} else {
			SysOrgElement p = ((ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService")).findByPrimaryKey(userId);
			authOrgIds = ((ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService")).getOrgsUserAuthInfo(p)
					.getAuthOrgIds();
		}
		return HQLUtil.buildLogicIN(
				"sysTaskMain.toSysOrgPerform.fdId", authOrgIds);
	}

}
