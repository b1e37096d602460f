/*
 * Narrows the paged questionnaire query for list views, based on the request's treeNode, join and
 * categoryId parameters. changeFindPageHQLInfo extends the where block left by the parent class.
 * It may add a join on responses, binds named parameters and picks a permission check. It then
 * hands the same CriteriaValue to CriteriaUtil.buildHql for the remaining criteria. Both service
 * getters fetch their beans on first use and cache them in fields.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 调查问卷数据行为类
 */
public class KmPindagateDataAction extends DataAction {
	private static final Log logger = LogFactory.getLog(KmPindagateDataAction.class);

	protected IKmPindagateMainService kmPindagateMainService;

	private ISysCategoryMainService categoryMainService;

	/**
	 * Looks up the questionnaire service bean on the first call and reuses it afterwards.
	 */
	@Override
	protected IKmPindagateMainService getServiceImp(
			HttpServletRequest request) {
		if (kmPindagateMainService == null) {
			kmPindagateMainService = (IKmPindagateMainService) getBean(
					"kmPindagateMainService");
		}
		return kmPindagateMainService;
	}

	/**
	 * Resolves the category service that turns categoryId into a category, cached like the
	 * questionnaire service.
	 */
	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		if (categoryMainService == null) {
			categoryMainService = (ISysCategoryMainService) getBean(
					"sysCategoryMainService");
		}
		return categoryMainService;
	}

	/**
	 * Names the questionnaire property that points to its template, the same kmPindagateTemplate
	 * path the category filter below navigates.
	 */
	protected String getParentProperty() {
		return "kmPindagateTemplate";
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String treeNode = request.getParameter("treeNode");
		String whereBlock = hqlInfo.getWhereBlock();
		// A neutral " 1=1 " lets every later clause be appended with " and ", even when the parent
		// left no condition.
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = " 1=1 ";
		}
		CriteriaValue cv = new CriteriaValue(request);
		String categoryId = cv.poll("categoryId");
		// 未选择树节点或选择参与调查时：已参与的按回复人过滤，否则只显示已发布的和已结束的调查问卷
		if (StringUtil.isNull(treeNode)
				|| "participate".equals(treeNode)) {
			String join = cv.poll("join");
			// The response join keeps questionnaires whose response creator is any of the user's
			// auth org ids. A questionnaire can come back once per matching response, which is why
			// distinct is set below.
			if ("mine".equals(join)) { // 已参与的
				List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
						.getAuthOrgIds();
				hqlInfo.setJoinBlock(
						", com.selnotix.kmss.km.pindagate.model.KmPindagateResponse kmPindagateResponse");
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmPindagateMain.fdId = kmPindagateResponse.fdQuetionair.fdId and "
								+ HQLUtil.buildLogicIN(
								"kmPindagateResponse.docCreator.fdId",
								authOrgIds));
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmPindagateMain.docStatus in('31','32') ");
			}
			// An empty or "participate" node checks the read-questionnaire right, while "result"
			// below checks the read-result right. Any other node value adds neither a status
			// filter nor a check here.
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,"readpindagate");
		}
		if ("result".equals(treeNode)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmPindagateMain.docStatus in('31','32') ");
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,"readresult");
		}
		if (StringUtil.isNotNull(categoryId)) {
			SysCategoryMain category = (SysCategoryMain) getCategoryServiceImp(
					request)
					.findByPrimaryKey(categoryId, null, true);
			// A real category is matched by hierarchy prefix: hierarchy id H is bound as "H%", so
			// the category and everything beneath it match. An id that is not a category is
			// treated as a template id and matched exactly.
			if (category != null) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmPindagateMain.kmPindagateTemplate.docCategory.fdHierarchyId like :category ");
				hqlInfo.setParameter("category", category.getFdHierarchyId()
						+ "%");
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmPindagateMain.kmPindagateTemplate.fdId = :template ");
				hqlInfo.setParameter("template", categoryId);
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Collapses the duplicate rows that the response join can produce.
		hqlInfo.setDistinctType(1);
		/**
		 * 构建HQL(HQL辅助类)
		 */
		CriteriaUtil.buildHql(cv, hqlInfo, KmPindagateMain.class);
	}

}
