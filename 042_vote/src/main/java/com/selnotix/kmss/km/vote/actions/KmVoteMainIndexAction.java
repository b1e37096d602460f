/*
 * Builds the list query for votes. changeFindPageHQLInfo takes the where block the parent
 * DataAction has built and appends filters read from request parameters and criteria values. These
 * filters cover own votes, votes taken or not taken, time-based status, category subtree, linked
 * model, and who may see status-10 documents. It binds each named parameter on the same HQLInfo
 * and then passes the remaining criteria to CriteriaUtil. getSimpleCategoryHQL turns a category
 * record into either an exact-id condition or a hierarchy-prefix condition. The vote and category
 * services are looked up lazily and cached in fields.
 */
package com.selnotix.kmss.km.vote.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.service.IKmVoteCategoryService;
import com.selnotix.kmss.km.vote.service.IKmVoteMainService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class KmVoteMainIndexAction extends DataAction {
	protected IKmVoteMainService kmVoteMainService;
	protected IKmVoteCategoryService kmVoteCategoryService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmVoteMainService == null) {
			kmVoteMainService = (IKmVoteMainService) getBean("kmVoteMainService");
		}
		return kmVoteMainService;
	}

	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		if (kmVoteCategoryService == null) {
			kmVoteCategoryService = (IKmVoteCategoryService) getBean("kmVoteCategoryService");
		}
		return kmVoteCategoryService;
	}

	protected String getParentProperty() {
		return "fdVoteCategory";
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The parent runs first so its where block is kept and extended; an empty block becomes
		// "1=1 " so every clause appended below can begin with " and".
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereStr = hqlInfo.getWhereBlock();
		StringBuilder where = new StringBuilder(StringUtil.isNull(whereStr) ? "1=1 "
				: whereStr);
		CriteriaValue cv = new CriteriaValue(request);
		String myVote = cv.poll("myvote");
		String orderby = request.getParameter("orderby");// 排序字段
		String ordertype = request.getParameter("ordertype");// 排序方向
		String myNotVote = request.getParameter("myNotVote");
		// 排序字段只允许属性名，防止 HQL 注入
		if (orderby != null && !orderby.matches("[\\w.,]+")) {
			orderby = null;
		}
		// Only "down", in any letter case, gives a descending sort; for example
		// orderby=docCreateTime with ordertype=DOWN becomes "docCreateTime desc", while a missing
		// or rejected orderby passes null to setOrderBy.
		boolean isReserve = false;
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);
		String userId = UserUtil.getUser().getFdId();
		// "notstart" limits the list to votes created by the current user, and further down it
		// also switches off the all-check permission filter.
		if (myVote != null && myVote.equals("notstart")) {
			where.append(" and kmVoteMain.docCreator.fdId = :docCreator");
			hqlInfo.setParameter("docCreator", userId);
		}
		// "end" matches the user's id anywhere inside fdVotedIds, the stored text of voter ids, so
		// the test is a substring match.
		if (myVote != null && myVote.equals("end")) {
			where.append(" and kmVoteMain.fdVotedIds like :fdId2");
			hqlInfo.setParameter("fdId2", "%" + UserUtil.getUser().getFdId()
					+ "%");
		}
		// "notvote" drops status-10 documents and every vote whose fdVotedIds already contains the
		// user's id.
		if("notvote".equals(myNotVote)){
			where.append(" and kmVoteMain.docStatus <> '10' and kmVoteMain.fdVotedIds not like :voterIds");
			hqlInfo.setParameter("voterIds", "%" + UserUtil.getUser().getFdId()
							+ "%");
		}
		
		if (StringUtil.isNotNull(myVote) && myVote.equals("notstart")) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
		}
		
		// 投票完成情况查询
		String[] voteStatus = cv.polls("fdVoteStatus");
		// With one status the condition is ANDed directly; for "0" at time T a vote qualifies if
		// fdEffectTime <= T and fdExpireTime is >= T or null.
		if (voteStatus != null && voteStatus.length == 1) {
			Date nowDate = new Date();
			String fdVoteStatus = voteStatus[0];
			if ("0".equals(fdVoteStatus)) {
				where.append(" and kmVoteMain.fdEffectTime <= :effectTime")
						.append(" and (kmVoteMain.fdExpireTime >= :expireTime or kmVoteMain.fdExpireTime = null)");
				hqlInfo.setParameter("effectTime", nowDate);
				hqlInfo.setParameter("expireTime", nowDate);
			} else if ("1".equals(fdVoteStatus)) {
				where.append(" and kmVoteMain.fdEffectTime >= :effectTime");
				hqlInfo.setParameter("effectTime", nowDate);
			} else if ("2".equals(fdVoteStatus)) {
				where.append(" and kmVoteMain.fdExpireTime <= :expireTime");
				hqlInfo.setParameter("expireTime", nowDate);
			}
			// 状态 10 按文档状态查询
			if ("10".equals(fdVoteStatus)) {
				where.append(" and kmVoteMain.docStatus = :docStatus");
				hqlInfo.setParameter("docStatus", fdVoteStatus);
			} else {
				// 其它状态下排除文档状态为 10 的投票
				where
						.append(" and (kmVoteMain.docStatus <> '10' or kmVoteMain.docStatus is null)");
			}
		} else if ((voteStatus != null) && (voteStatus.length > 1)) {
			// With several statuses each one becomes an OR-ed alternative inside one bracket, e.g.
			// ["1","2"] yields "and ( kmVoteMain.fdEffectTime >= :effectTime or
			// kmVoteMain.fdExpireTime <= :expireTime)"; this branch adds no docStatus exclusion. A
			// name that is bound again always gets the same nowDate.
			Date nowDate = new Date();
			where.append(" and (");
			for (int i = 0; i < voteStatus.length; i++) {
				String fdVoteStatus = voteStatus[i];
				String sqlPrefix = i == 0 ? " " : " or ";
				if ("0".equals(fdVoteStatus)) {
					where
							.append(
									sqlPrefix + " (kmVoteMain.fdEffectTime <= :effectTime")
							.append(
									" and (kmVoteMain.fdExpireTime >= :expireTime or kmVoteMain.fdExpireTime = null))");
					hqlInfo.setParameter("effectTime", nowDate);
					hqlInfo.setParameter("expireTime", nowDate);
				}

				if ("1".equals(fdVoteStatus)) {

					where.append(sqlPrefix
							+ "kmVoteMain.fdEffectTime >= :effectTime");
					hqlInfo.setParameter("effectTime", nowDate);

				}

				if ("2".equals(fdVoteStatus)) {
					where.append(sqlPrefix
							+ " kmVoteMain.fdExpireTime <= :expireTime");
					hqlInfo.setParameter("expireTime", nowDate);
				}
				// 状态 10 按文档状态查询
				if ("10".equals(fdVoteStatus)) {
					where.append(sqlPrefix
							+ " kmVoteMain.docStatus = :docStatus");
					hqlInfo.setParameter("docStatus", "10");
				}
			}

			where.append(")");
		}
		String fdVoteCategory = cv.poll("fdVoteCategory");
		// A blank category id adds nothing; otherwise the category is loaded and turned into a
		// condition by getSimpleCategoryHQL.
		if (StringUtils.isNotBlank(fdVoteCategory)) {
			IBaseTreeModel treeModel = (IBaseTreeModel) getCategoryServiceImp(
					request).findByPrimaryKey(fdVoteCategory);
			where
					.append(" and "
							+ getSimpleCategoryHQL(hqlInfo, treeModel,
									"kmVoteMain"));
		}
		String fdModelId = request.getParameter("modelId");
		String fdModelName = request.getParameter("modelName");
		// The linked-model filter applies only when both modelId and modelName are present.
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			where
					.append(" and kmVoteMain.fdModelId=:fdModelId and kmVoteMain.fdModelName=:fdModelName ");
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setParameter("fdModelName", fdModelName);
		}

		// Non-admins see status-10 votes only when they created them; this binds docCreator to the
		// same userId as the "notstart" branch, so reusing the name gives no conflicting values.
		KMSSUser user = UserUtil.getKMSSUser();
		if (!user.isAdmin()) {
			where
					.append(" and (kmVoteMain.docStatus <>'10' or  (kmVoteMain.docStatus='10'");
			where.append(" and kmVoteMain.docCreator.fdId = :docCreator))");
			hqlInfo.setParameter("docCreator", userId);
		}

		hqlInfo.setWhereBlock(where.toString());
		// The where block is stored before buildHql runs, so the remaining criteria are added on
		// top of the filters built here.
		CriteriaUtil.buildHql(cv, hqlInfo, KmVoteMain.class);
	}

	protected String getSimpleCategoryHQL(HQLInfo hqlInfo,
			IBaseTreeModel treeModel, String tableName) {
		String whereBlock;
		// Without a hierarchy id the vote's parent must match the category id exactly; with
		// hierarchy id H the condition becomes "like H%", which takes in every category whose
		// hierarchy id starts with H.
		if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
			whereBlock = tableName + "." + this.getParentProperty()
					+ ".fdId=:_treeFdId_";
			hqlInfo.setParameter("_treeFdId_", treeModel.getFdId());
		} else {
			whereBlock = tableName + "." + this.getParentProperty()
					+ ".fdHierarchyId like :_treeHierarchyId_";
			hqlInfo.setParameter("_treeHierarchyId_", treeModel
					.getFdHierarchyId()
					+ "%");
		}
		return whereBlock;
	}
}
