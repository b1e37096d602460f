/*
 * Lists asset cards with ordering and where clauses built from request parameters, and serves a
 * fixed count for a UI data source. changeFindPageHQLInfo grows one HQL string clause by clause
 * and stores it in the HQLInfo each time a filter applies. The filters cover the responsible
 * person, status, excluded values, category subtree, generic criteria, parent card and address.
 * Category filtering loads the category through a lazily cached service so it can prefix-match its
 * hierarchy id. buildHomeZoneHql holds separate "my documents" filtering on the apply-base alias.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import edu.emory.mathcs.backport.java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class KmAssetCardIndexAction extends DataAction {
    protected IKmAssetCardService kmAssetCardService;
	protected IBaseService kmAssetCategoryService;

	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		if (kmAssetCategoryService == null) {
			kmAssetCategoryService = (IBaseService) getBean("kmAssetCategoryService");
		}
		return kmAssetCategoryService;
	}
	@Override
    protected IKmAssetCardService getServiceImp(HttpServletRequest request) {
        if(kmAssetCardService == null){
            kmAssetCardService = (IKmAssetCardService)getBean("kmAssetCardService");    
        }
        return kmAssetCardService;
    }
    
	protected String getParentProperty() {
		return "fdAssetCategory";
	}
	
	/**
	 * curOrderBy is ignored; ordering comes only from the request. A column must match [\w.]+, and
	 * card id is added as a tie-breaker in the same direction. For example,
	 * orderby=fdName&ordertype=down gives "fdName desc,kmAssetCard.fdId desc", and without down it
	 * gives "fdName,kmAssetCard.fdId". Without a valid column, rows are ordered by newest creation
	 * time.
	 */
	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		String orderBy = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down"))
			isReserve = true;
		String orderById = ",kmAssetCard.fdId";
		if (StringUtil.isNotNull(orderBy) && orderBy.matches("[\\w.]+")) {
			String orderbyDesc = orderBy + " desc" + orderById + " desc";
			return isReserve ? orderbyDesc : (orderBy + orderById);
		}
		return " kmAssetCard.docCreateTime desc" + orderById + " desc ";
	}

	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// 加入默认的排序逻辑
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		// The builder starts at " 1=1 " and is not seeded from any existing where block. So the
		// first filter that applies replaces what was there.
		StringBuilder hql = new StringBuilder(" 1=1 ");
		CriteriaValue cv = new CriteriaValue(request);
		String mycard = cv.poll("mycard");
		// The value is compared after trimming and lower-casing, so "Responsible " also restricts
		// to the current user's cards.
		if (StringUtil.isNotNull(mycard)) {
			mycard = mycard.trim().toLowerCase();
			if ("responsible".equals(mycard)) {
				hql.append(" and kmAssetCard.fdResponsiblePerson.fdId=:fdResponsiblePerson");
				hqlInfo.setParameter("fdResponsiblePerson", UserUtil.getUser()
						.getFdId());
				hqlInfo.setWhereBlock(hql.toString());
			}
		}

		String fdAssetStatus = request.getParameter("fdAssetStatus");
		if (StringUtil.isNotNull(fdAssetStatus)) {
			hql.append(" and kmAssetCard.fdAssetStatus = :fdAssetStatus");
			hqlInfo.setParameter("fdAssetStatus", fdAssetStatus);
			hqlInfo.setWhereBlock(hql.toString());
		}
		
		String[] fdResponsiblePerson = cv.polls("fdResponsiblePerson");
		if (fdResponsiblePerson != null) {
			// Several ids become a prepared IN clause whose parameter names use the
			// "kmAssetCard0_" prefix, while a single id uses plain equality.
			if (fdResponsiblePerson.length > 1) {
				HQLWrapper hqlW = HQLUtil
						.buildPreparedLogicIN(" and kmAssetCard.fdResponsiblePerson.fdId",
								"kmAssetCard0_", Arrays.asList(fdResponsiblePerson));
				hql.append(hqlW.getHql());
				hqlInfo.setParameter(hqlW.getParameterList());
			} else {
				hql.append(" and kmAssetCard.fdResponsiblePerson.fdId = :fdResponsiblePerson");
				hqlInfo.setParameter("fdResponsiblePerson",
						fdResponsiblePerson[0]);
			}
			hqlInfo.setWhereBlock(hql.toString());
		}
		// except has the form "property:value" or "property:v1_v2". For example,
		// "fdAssetStatus:1_2" appends "!= :exceptValue0" and "!= :exceptValue1" for the two
		// values. The property part must match word(.word)*, since it is concatenated into the HQL
		// text.
		String except = request.getParameter("except");// 去除无用的查询
		String[] exceptValue = null;
		if (StringUtil.isNotNull(except) && except.indexOf(":") > -1) {
			exceptValue = except.split(":");
		}
		String whereBlock = "";
		if (exceptValue != null && exceptValue[0].matches("\\w+(\\.\\w+)*")) {
			if (exceptValue[1].indexOf("_") > -1) {
				String[] _exceptValue = exceptValue[1].split("_");
				for (int i = 0; i < _exceptValue.length; i++) {
					if (i == 0) {
						whereBlock += " and kmAssetCard." + exceptValue[0]
								+ " != :exceptValue" + i;
					} else {
						whereBlock += " and kmAssetCard." + exceptValue[0]
								+ " != :exceptValue" + i;
					}
					hqlInfo.setParameter("exceptValue" + i, _exceptValue[i]);
				}
			} else {
				whereBlock += " and kmAssetCard." + exceptValue[0] + " != "
						+ ":exceptValue";
				hqlInfo.setParameter("exceptValue", exceptValue[1]);
			}
			hql.append(whereBlock);
			if (StringUtil.isNotNull(whereBlock)) {
				hqlInfo.setWhereBlock(hql.toString());
			}
		}
		// 按照分类查询
		String fdAssetCategory = cv.poll("fdAssetCategory");
		// The hierarchy id is matched as a prefix with like, so cards in the category and in all
		// its subcategories are returned.
		if (StringUtil.isNotNull(fdAssetCategory)) {
			KmAssetCategory category = (KmAssetCategory) getCategoryServiceImp(
					request).findByPrimaryKey(fdAssetCategory, null, true);
			hql.append(" and kmAssetCard.fdAssetCategory.fdHierarchyId like :category");
			hqlInfo.setParameter("category", category.getFdHierarchyId() + "%");
			hqlInfo.setWhereBlock(hql.toString());
		}
		// Generic criteria for KmAssetCard are applied to hqlInfo after the hand-built filters
		// above.
		CriteriaUtil.buildHql(cv, hqlInfo, KmAssetCard.class);
		// 按照上级卡片查询
		String parentId = request.getParameter("parentId");
		// The existing where block, including anything buildHql added, is wrapped in parentheses
		// before the parent condition is ANDed on. An empty block falls back to the accumulated
		// builder text.
		if (StringUtil.isNotNull(parentId)) {
			hql.append(" and kmAssetCard.fdParent.fdId=:parentId");
			String whereStr = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.isNull(whereStr) ? hql.toString()
					: "(" + whereStr + ") and kmAssetCard.fdParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		}

		String fdAddress = cv.poll("fdAddress");
		// 按照资产地址查询
		if (StringUtil.isNotNull(fdAddress)) {
			// The current where block is re-appended to the builder after " and ", and the address
			// condition follows it. The result is stored as the new block, and the address is
			// matched as a substring on both sides.
			String temp = hqlInfo.getWhereBlock().equals("") ? "" : " and "
					+ hqlInfo.getWhereBlock();
			hql.append(temp
					+ " and kmAssetCard.fdAssetAddress.fdAddress like :fdAddress");
			hqlInfo.setParameter("fdAddress", "%" + fdAddress + "%");
			hqlInfo.setWhereBlock(hql.toString());
		}

	}

    /**
     * selfdoc wins over tadoc. It uses the logged-in user, while tadoc takes the user from the
     * userid parameter. Missing either the user or the mode returns without changes. "create"
     * filters by document creator, but "approved" and "approval" apply only for selfdoc and hand
     * the limit to the workflow helper. Each branch that matches turns off the all-check
     * authorization.
     */
    private void buildHomeZoneHql(CriteriaValue cv, HQLInfo hqlInfo,
                                  HttpServletRequest request) {
        String whereStr = hqlInfo.getWhereBlock();
        StringBuilder where = new StringBuilder(StringUtil.isNull(whereStr) ? "1=1 " : whereStr);
        String self = cv.poll("selfdoc");
        String tadoc = cv.poll("tadoc");
        boolean isSelfDoc = StringUtil.isNotNull(self);
        String mydoc = isSelfDoc ? self : tadoc;
        String userId = isSelfDoc ? UserUtil.getUser().getFdId() : request
                .getParameter("userid");
        if (StringUtil.isNull(userId) || StringUtil.isNull(mydoc))
            return;
        if (StringUtil.isNotNull(mydoc)) {
            mydoc = mydoc.trim().toLowerCase();
            if ("create".equals(mydoc)) {
                where.append(" and kmAssetApplyBase.docCreator.fdId=:docCreator");
                hqlInfo.setParameter("docCreator", userId);
                hqlInfo
                        .setCheckParam(SysAuthConstant.CheckType.AllCheck,
                                SysAuthConstant.AllCheck.NO);
                hqlInfo.setWhereBlock(where.toString());
            } else if ("approved".equals(mydoc) && isSelfDoc) {
                SysFlowUtil.buildLimitBlockForMyApproved(
                        "kmAssetApplyBase", hqlInfo);
                hqlInfo
                        .setCheckParam(SysAuthConstant.CheckType.AllCheck,
                                SysAuthConstant.AllCheck.NO);
            } else if ("approval".equals(mydoc) && isSelfDoc) {
                SysFlowUtil.buildLimitBlockForMyApproval(
                        "kmAssetApplyBase", hqlInfo);
                hqlInfo
                        .setCheckParam(SysAuthConstant.CheckType.AllCheck,
                                SysAuthConstant.AllCheck.NO);
            }
        }
    }
	/**
	 * The count is the constant 100 and is not queried. It is placed under "lui-source" for that
	 * forward, with timing logged around the work.
	 */
	public ActionForward count(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-count", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			request.setAttribute("lui-source", new JSONObject().element("count", 100));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-count", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
