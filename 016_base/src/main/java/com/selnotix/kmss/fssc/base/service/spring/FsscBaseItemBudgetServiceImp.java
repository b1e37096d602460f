/*
 * Manages expense-item budget records, each of which references a company, a budget scheme through
 * fdCategory, and an expense item through fdItems. Saving stamps the edit time and editor. New
 * records get the current user and time as creator and editor before request values are applied.
 * Form setup fills in the company from the fdCompanyId request parameter. Three finders list
 * records by company, budget scheme or expense item, none of them filtering on availability.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseItemBudgetForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemBudget;
import com.selnotix.kmss.fssc.base.service.IFsscBaseItemBudgetService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 费用项配置预算信息接口实现
 * 
 */
public class FsscBaseItemBudgetServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseItemBudgetService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
                                            ConvertorContext context) throws Exception {
		// The audit fields are set after the superclass copies the form, so the form cannot
		// override them. Models of other types are returned unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseItemBudget) {
			FsscBaseItemBudget fsscBaseItemBudget = (FsscBaseItemBudget) model;
			fsscBaseItemBudget.setDocAlterTime(new Date());
			fsscBaseItemBudget.setDocAlteror(UserUtil.getUser());

		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form,
                                       RequestContext requestContext) throws Exception {
		FsscBaseItemBudgetForm mainForm = (FsscBaseItemBudgetForm) super.initFormSetting(
				form, requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The company id comes from the request. When no company matches, the form keeps whatever
		// the superclass set.
		FsscBaseCompany comp = (FsscBaseCompany)findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
		if(comp!=null) {
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return mainForm;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscBaseItemBudget fsscBaseItemBudget = new FsscBaseItemBudget();
		// No availability flag is set for new budget records. Only the creation and editing user
		// and time are filled.
		fsscBaseItemBudget.setDocCreateTime(new Date());
		fsscBaseItemBudget.setDocAlterTime(new Date());
		fsscBaseItemBudget.setDocCreator(UserUtil.getUser());
		fsscBaseItemBudget.setDocAlteror(UserUtil.getUser());
		// Request values are applied after the defaults above.
		FsscBaseUtil.initModelFromRequest(fsscBaseItemBudget, requestContext);
		return fsscBaseItemBudget;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
                                           RequestContext requestContext) throws Exception {
		FsscBaseItemBudget fsscBaseItemBudget = (FsscBaseItemBudget) model;

	}

	@Override
	public List<FsscBaseItemBudget> findByFdCompany(FsscBaseCompany fdCompany)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// This returns every budget record of the company. The argument must be non-null because
		// its id is read directly.
		hqlInfo.setWhereBlock("fsscBaseItemBudget.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseItemBudget> findByFdCategory(
			FsscBaseBudgetScheme fdCategory) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The budget scheme is matched through the fdCategory association by its id.
		hqlInfo.setWhereBlock(
				"fsscBaseItemBudget.fdCategory.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCategory.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseItemBudget> findByFdItems(
			FsscBaseExpenseItem fdItems) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The expense item is matched through the fdItems association by its id, with no
		// availability filter.
		hqlInfo.setWhereBlock(
				"fsscBaseItemBudget.fdItems.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdItems.getFdId());
		return findList(hqlInfo);
	}

}
