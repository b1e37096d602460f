/*
 * Serves the web pages for asset application records of this "deal" kind. New forms are prefilled
 * with one row per requested task detail, copying each detail's asset card data and totalling the
 * cards' first values. On edit, the rows' text is XML-escaped. Save and update first drop rows
 * that have no asset card, then persist through the service and set up the return page.
 * getSubJoinAndSelf answers with a JSON array for a list of card ids. List queries build an HQL
 * where block from the filter criteria, then add "my documents" role filters and keyword criteria.
 * Services are looked up by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyDealForm;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyDealListForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDealService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskDetailService;
import com.selnotix.kmss.km.asset.util.AssetTaskUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * Request actions for application records; the template-related base behaviour is inherited from
 * KmAssetApplyBaseAction.
 */
public class KmAssetApplyDealAction extends KmAssetApplyBaseAction {
	
	/**
	 * Filled lazily by getServiceImp; every other service field below follows the same pattern of
	 * fetching the bean once and reusing it.
	 */
	protected IKmAssetApplyDealService kmAssetApplyDealService;

	private ICoreOuterService dispatchCoreService;
	private ISysOrgElementService sysOrgElementService;

	/**
	 * On the first call the "kmAssetApplyDealService" bean is fetched and stored. Later calls
	 * return the same instance, so the casts elsewhere to IKmAssetApplyDealService rely on this
	 * bean.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmAssetApplyDealService == null) {
			kmAssetApplyDealService = (IKmAssetApplyDealService) getBean("kmAssetApplyDealService");
		}
		return kmAssetApplyDealService;
	}
	
	/**
	 * Used by createNewForm to initialise form settings from the template key.
	 */
	@Override
	public ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");
		}
		return dispatchCoreService;
	}
	
	/**
	 * Used only by the list query, to turn a department id into its hierarchy id for a prefix
	 * match.
	 */
	protected IBaseService getSysOrgElementServiceImp(HttpServletRequest request){
		if(sysOrgElementService == null){
			sysOrgElementService = (ISysOrgElementService)getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}
	
	/**
	 * Names the property that links a record to its template; changeFindPageHQLInfo polls a filter
	 * under the same name.
	 */
	@Override
	protected String getParentProperty() {
		return "fdApplyTemplate";
	}
	
	/**
	 * Used by the list query to resolve a category id to its hierarchy id.
	 */
	private ISysCategoryMainService categoryMainService;
	protected IBaseService getCategoryServiceImp(HttpServletRequest request){
		if(categoryMainService == null){
			categoryMainService = (ISysCategoryMainService) getBean("sysCategoryMainService");
		}
		return categoryMainService;
	}
	
	/**
	 * Used by createNewForm to load each requested task detail by id.
	 */
	private IKmAssetApplyTaskDetailService kmAssetApplyTaskDetailService;
	public IKmAssetApplyTaskDetailService getKmAssetApplyTaskDetailService() {
		if (kmAssetApplyTaskDetailService == null) {
			kmAssetApplyTaskDetailService = (IKmAssetApplyTaskDetailService) getBean(
					"kmAssetApplyTaskDetailService");
		}
		return kmAssetApplyTaskDetailService;
	}
	
	/**
	 * Builds the blank form, applies template settings, and when detail ids are passed, adds one
	 * row per detail plus money totals.
	 */
	@Override
    protected ActionForm createNewForm(ActionMapping mapping,
                                       ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
   	 		KmAssetApplyDealForm kmAssetApplyDealForm = (KmAssetApplyDealForm) super.createNewForm(mapping, form, request, response);
			// 默认不处理附属资产
   	 		kmAssetApplyDealForm.setFdIsDealSubjoin("false");
			// Reads the inherited kmAssetApplyTemplate, so it must already be set here or this
			// call throws a NullPointerException.
			getDispatchCoreService().initFormSetting(kmAssetApplyDealForm,
					kmAssetApplyTemplate.getFdTempKey(), kmAssetApplyTemplate,
					kmAssetApplyTemplate.getFdTempKey(), new RequestContext(
							request));
			// 获取申请任务id
			String fdTaskId = request.getParameter("fdTaskId");

			// The parameter holds semicolon-separated detail ids, so "a;b" yields two rows.
			// Without it the form returns with only the defaults above and no rows, task or
			// totals.
			String fdDetailIds = request.getParameter("fdDetailId");
			if (StringUtil.isNotNull(fdDetailIds)) {
				String[] detailIds = fdDetailIds.split(";");
				AutoArrayList fdApplyDealListForms = new AutoArrayList(
						KmAssetApplyDealListForm.class);
				// Running total of the cards' first values; a row whose card or first value is
				// null adds nothing to it.
				Double fdFirstValue = new Double(0); 
				// The task id and name are only filled inside this branch, so a task id without
				// detail ids is ignored.
				if (StringUtil.isNotNull(fdTaskId)) {
					Map<String, String> rtnMap = AssetTaskUtil
							.obtainTaskObj(fdTaskId);
					kmAssetApplyDealForm.setFdTaskId(rtnMap.get("id"));
					kmAssetApplyDealForm.setFdTaskName(rtnMap.get("name"));
				}
				for (int i = 0; i < detailIds.length; i++) {
					String detailId = detailIds[i];
					KmAssetApplyDealListForm  applyDealListForm = new KmAssetApplyDealListForm();
					applyDealListForm.setFdTaskDetailRef(detailId);
					KmAssetApplyTaskDetail kmAssetApplyTaskDetail = (KmAssetApplyTaskDetail) getKmAssetApplyTaskDetailService().findByPrimaryKey(detailId);
					KmAssetCard card = kmAssetApplyTaskDetail.getFdAssetCard();
					// A detail with no card still produces a row that holds only the task detail
					// reference. filterLists later drops such rows on save and update because
					// their card id is empty.
					if (card != null) {
						applyDealListForm.setFdCode(card.getFdCode());
						applyDealListForm.setFdAssetCardId(card.getFdId());
						applyDealListForm.setFdAssetCardName(card.getFdName());
						applyDealListForm.setFdAssetCategoryId((card.getFdAssetCategory().getFdId()));
						applyDealListForm.setFdAssetCategoryName((card.getFdAssetCategory().getFdName()));
						applyDealListForm.setFdStandard(card.getFdStandard());
						// The buy date is formatted as a date-only string in the request's locale.
						applyDealListForm.setFdBuyDate(DateUtil.convertDateToString(card.getFdBuyDate(),"date",request.getLocale()));
						SysOrgElement responsiblePerson = card.getFdResponsiblePerson();
						if (responsiblePerson != null) {
							applyDealListForm.setFdResponsiblePersonId(responsiblePerson.getFdId());
							applyDealListForm.setFdResponsiblePersonName(responsiblePerson.getFdName());
						}
						KmAssetAddress assetAddress = card.getFdAssetAddress();
						if (assetAddress != null) {
							applyDealListForm.setFdAssetAddressId(assetAddress.getFdId());
							applyDealListForm.setFdAssetAddressName(assetAddress.getFdAddress());
						}
						if (card.getFdFirstValue() != null) {
							fdFirstValue = fdFirstValue + card.getFdFirstValue();
							applyDealListForm.setFdFirstValue(card.getFdFirstValue() + "");
						}
					}
					// Row i matches the i-th id, so rows keep the order of the parameter.
					fdApplyDealListForms.set(i, applyDealListForm);
				}
				kmAssetApplyDealForm.setFdApplyDealListForms(fdApplyDealListForms);
				// The old total is the double's string form, which is "0.0" when no card had a
				// value; the new total always starts at "0.0".
				kmAssetApplyDealForm.setFdOldTotalMoney(fdFirstValue + "");
				kmAssetApplyDealForm.setFdNewTotalMoney("0.0");
				return kmAssetApplyDealForm;
			}
			return kmAssetApplyDealForm;
    }
	
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The base load runs first so the row list exists; the escaping below only applies when
		// the GET method is "edit".
		super.loadActionForm(mapping, form, request, response);
		// 编辑时对明细中的文本做XML转义
		if (((KmAssetApplyDealForm)form).getMethod_GET().equals("edit")) {
			List<KmAssetApplyDealListForm> lists = ((KmAssetApplyDealForm)form).getFdApplyDealListForms();
			for(KmAssetApplyDealListForm kmAssetApplyDealListForm : lists) {
				kmAssetApplyDealListForm.setFdCode(StringUtil.XMLEscape(kmAssetApplyDealListForm.getFdCode()));
				kmAssetApplyDealListForm.setFdAssetCardName(StringUtil.XMLEscape(kmAssetApplyDealListForm.getFdAssetCardName()));
				kmAssetApplyDealListForm.setFdAssetCategoryName(StringUtil.XMLEscape(kmAssetApplyDealListForm.getFdAssetCategoryName()));
				kmAssetApplyDealListForm.setFdStandard(StringUtil.XMLEscape(kmAssetApplyDealListForm.getFdStandard()));
				kmAssetApplyDealListForm.setFdAssetAddressName(StringUtil.XMLEscape(kmAssetApplyDealListForm.getFdAssetAddressName()));
			}
		}
	}

	/**
	 * 删除明细表中未选择资产卡片的行
	 */
	public KmAssetApplyDealForm filterLists(
			KmAssetApplyDealForm dealForm) {
		// Rows to drop are collected first and removed afterwards. Removing inside the for-each
		// loop would throw ConcurrentModificationException.
		List<KmAssetApplyDealListForm> dealFormLists = dealForm
				.getFdApplyDealListForms();
		List<KmAssetApplyDealListForm> dealFormListsForDel = new ArrayList<KmAssetApplyDealListForm>();
		for (KmAssetApplyDealListForm listForm : dealFormLists) {
			if (StringUtil.isNull(listForm.getFdAssetCardId())) {
				dealFormListsForDel.add(listForm);
			}
		}
		dealForm.getFdApplyDealListForms().removeAll(dealFormListsForDel);
		return dealForm;
	}

    /**
     * Rows are filtered before the POST check, so even the form shown again after an error lacks
     * empty rows.
     */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        KmAssetApplyDealForm dealForm = (KmAssetApplyDealForm) form;
        dealForm = filterLists(dealForm);
        String fdId = null;
        try {
            if (!"POST".equals(request.getMethod())) {
                // A non-POST request fails through the catch below like any other error and ends
                // on the edit forward.
                throw new UnexpectedRequestException();
            }
            // The service returns the new record's id, which the draft back button and the lookup
            // after success both use.
            fdId = getServiceImp(request).add(dealForm, new RequestContext(request));
            if (dealForm.getDocStatus().equals("10")) {
                // 当保存为草稿时,必须有返回地址
                KmssReturnPage.getInstance(request).addMessages(messages).addButton("button.back",
                        "kmAssetApplyDeal.do?method=edit&fdId=" + fdId, false).save(request);
            }
        } catch (Exception e) {
            // Any failure is turned into a message rather than propagated, so the user sees the
            // form again with the errors.
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            // On error the form is re-rendered through "edit"; update instead uses "failure".
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            KmAssetApplyDeal kmAssetApplyDeal = (KmAssetApplyDeal) getServiceImp(request).findByPrimaryKey(fdId);
            
            return getActionForward("success", mapping, form, request, response);
        }
    }

    public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        KmAssetApplyDealForm dealForm = (KmAssetApplyDealForm) form;
        dealForm = filterLists(dealForm);
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }

            // beforeUpdate runs before the service update, so its changes to the form are included
            // in what is saved.
            beforeUpdate(form, request);
            getServiceImp(request).update(dealForm, new RequestContext(request));

            // 草稿状态下提供返回编辑页的按钮
            if (((KmAssetApplyDealForm) form).getDocStatus().equals("10"))
                KmssReturnPage.getInstance(request).addMessages(messages).addButton("button.back",
                        "kmAssetApplyDeal.do?method=edit&fdId=" + request.getParameter("fdId")+"&fdApplyTemplateId="+dealForm.getFdApplyTemplateId()
                        , false).save(request);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }

    
	/**
	 * Splits the comma-separated "cardIds" parameter and writes the service's JSON array as UTF-8
	 * straight to the response. Returning null means no page forward; an empty parameter writes
	 * nothing.
	 */
	public ActionForward getSubJoinAndSelf(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		String cardIds = request.getParameter("cardIds");
		if (StringUtil.isNotNull(cardIds)) {
			String[] ids = cardIds.split(",");
			JSONArray jsonArr = ((IKmAssetApplyDealService)getServiceImp(request)).loadAssetCardsAndSelf(ids);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(jsonArr.toString());
		}

		return null;
	}

    /**
     * 分页查询条件处理
     *
     * @param request
     * @param hqlInfo
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));

        // Starting with " 1=1 " lets every condition below begin with " and".
        StringBuilder hql = new StringBuilder(" 1=1 ");
        CriteriaValue cv = new CriteriaValue(request);
        String categoryId = cv.poll("fdApplyTemplate");// 分类Id
        // The template key comes from the raw request parameter, not from the criteria.
        String fdTempKey = request.getParameter("fdTempKey");// 模板key
        String docStatus = cv.poll("docStatus");// 文档状态
        String fdCreator = cv.poll("fdCreator");// 申请人
        String fdDept = cv.poll("fdDept");// 部门
        // Expected form is "property:value" or "property:v1_v2". Only the first two
        // colon-separated parts are used. Because \w accepts underscores, "p:1_2" passes the check
        // and becomes " and kmAssetApplyDeal.p != 1 and kmAssetApplyDeal.p != 2".
        String except = cv.poll("except");
        String[] exceptValue = null;
        if (StringUtil.isNotNull(except) && except.indexOf(":") > -1) {
            exceptValue = except.split(":");
            // 属性名和取值会直接拼入HQL,只接受简单标识符
            if (exceptValue.length < 2 || !exceptValue[0].matches("[\\w.]+")
                    || !exceptValue[1].matches("[\\w.]+")) {
                exceptValue = null;
            }
        }

        String whereBlock = "";
        if (exceptValue != null) {
            // Each underscore-separated value adds its own "!=" condition on the same property,
            // and the values are written into the HQL without quotes.
            if (exceptValue[1].indexOf("_") > -1) {
                String[] _exceptValue = exceptValue[1].split("_");
                for (int i = 0; i < _exceptValue.length; i++) {
                    if (i == 0) {
                        whereBlock = " and kmAssetApplyDeal." + exceptValue[0] + " != " + _exceptValue[i];
                    } else {
                        whereBlock = whereBlock + " and kmAssetApplyDeal." + exceptValue[0] + " != " + _exceptValue[i];
                    }
                }
            } else {
                whereBlock = " and kmAssetApplyDeal." + exceptValue[0] + " != " + exceptValue[1];
            }
            hql.append(whereBlock);
        }

        // A matching category restricts results to templates whose category hierarchy id starts
        // with it, which includes subcategories. If no category has that id, the value is treated
        // as a template id.
        if (StringUtil.isNotNull(categoryId)) {
            SysCategoryMain category = (SysCategoryMain) getCategoryServiceImp(request).findByPrimaryKey(categoryId,
                    null, true);
            if (category != null) {
                hql.append(" and kmAssetApplyDeal.fdApplyTemplate.docCategory.fdHierarchyId like :category");
                hqlInfo.setParameter("category", category.getFdHierarchyId() + "%");
            } else {
                hql.append(" and kmAssetApplyDeal.fdApplyTemplate.fdId = :template");
                hqlInfo.setParameter("template", categoryId);
            }
        }

        if (StringUtil.isNotNull(fdTempKey)) {
            // A prefix match, so key "abc" also matches "abcd".
            hql.append(" and kmAssetApplyDeal.fdApplyTemplate.fdTempKey like :fdTempKey");
            hqlInfo.setParameter("fdTempKey",
                    fdTempKey + "%");
        }

        // 申请人
        if (StringUtil.isNotNull(fdCreator)) {
            hql.append(" and kmAssetApplyDeal.fdCreator.fdId = :fdCreator");
            hqlInfo.setParameter("fdCreator", fdCreator);
        }

        // 部门
        if (StringUtil.isNotNull(fdDept)) {
        	// A prefix match on the department's hierarchy id, so records of sub-departments are
        	// included as well.
        	hql.append(" and kmAssetApplyDeal.fdDept.fdHierarchyId like :fdDept");
        	SysOrgElement sysOrgElemet = (SysOrgElement) getSysOrgElementServiceImp(request).findByPrimaryKey(fdDept);
            hqlInfo.setParameter("fdDept", sysOrgElemet.getFdHierarchyId() + "%");
        }
        
        // 文档状态
        if (StringUtil.isNotNull(docStatus)) {
            hql.append(" and kmAssetApplyDeal.docStatus = :docStatus");
            hqlInfo.setParameter("docStatus", docStatus);
        }

        // The where block must be stored before buildHomeZoneHql, which reads it back and extends
        // it.
        hqlInfo.setWhereBlock(hql.toString());

        buildHomeZoneHql(cv, hqlInfo, request);
    }


    /**
     * 首页分页查询HQL
     *
     * @param cv
     * @param hqlInfo
     */
    private void buildHomeZoneHql(CriteriaValue cv, HQLInfo hqlInfo, HttpServletRequest request) throws Exception {
        String whereStr = hqlInfo.getWhereBlock();
        // Falls back to "1=1 " so the " and" clause below stays valid when no where block was set.
        StringBuilder where = new StringBuilder(StringUtil.isNull(whereStr) ? "1=1 " : whereStr);

        /************ 角色和类型过滤 ************/
        String mydoc = cv.poll("mydoc");

        if (StringUtil.isNotNull(mydoc)) {
            mydoc = mydoc.trim().toLowerCase();
            if ("create".equals(mydoc)) {
                where.append(" and kmAssetApplyDeal.docCreator.fdId=:docCreator");
                hqlInfo.setParameter("docCreator", UserUtil.getUser().getFdId());
                // Each of the three mydoc cases switches off the all-check, so these lists are
                // limited by their own conditions.
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
                // Only this branch writes the local builder back. The approved and approval
                // branches let SysFlowUtil change hqlInfo directly, and there the builder is
                // discarded.
                hqlInfo.setWhereBlock(where.toString());
            } else if ("approved".equals(mydoc)) {
                SysFlowUtil.buildLimitBlockForMyApproved("kmAssetApplyDeal", hqlInfo);
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
            } else if ("approval".equals(mydoc)) {
                SysFlowUtil.buildLimitBlockForMyApproval("kmAssetApplyDeal", hqlInfo);
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
            }
        }

        /************ 关键字模糊搜索条件 ************/
		CriteriaUtil.buildHql(cv, hqlInfo, KmAssetApplyDeal.class);
    }

}
