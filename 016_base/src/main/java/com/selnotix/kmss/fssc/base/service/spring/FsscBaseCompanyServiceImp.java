/*
 * The form-to-model conversion and the new-model setup both stamp the current user and time into
 * the audit fields. The setup also marks a new company available, then lets the request fill the
 * model through a utility. Each lookup builds an HQLInfo and runs it through the inherited
 * findList. The single-field lookups share one helper that always binds the value under the
 * parameter name fdId.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 公司: the companies of the cost control, with the lookups its callers make (by currency, group,
 * code, and the companies a user keeps as financial staff or manager).
 */
public class FsscBaseCompanyServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseCompanyService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		// The base conversion runs first, and the alteror fields are stamped afterwards. A value
		// for them coming from the form is therefore overwritten by the current user and time.
		model = super.convertBizFormToModel(form, model, context);
		// The stamp applies only when the converted model is a company. Any other model type is
		// returned as converted, with no audit change.
		if (model instanceof FsscBaseCompany) {
			((FsscBaseCompany) model).setDocAlterTime(new Date());
			((FsscBaseCompany) model).setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// A new company starts available, with creator and alteror both set to the current user
		// and both times set to now.
		FsscBaseCompany company = new FsscBaseCompany();
		company.setFdIsAvailable(Boolean.TRUE);
		company.setDocCreateTime(new Date());
		company.setDocAlterTime(new Date());
		company.setDocCreator(UserUtil.getUser());
		company.setDocAlteror(UserUtil.getUser());
		// The request is applied after the defaults, so any value it sets replaces the default set
		// above.
		FsscBaseUtil.initModelFromRequest(company, requestContext);
		return company;
	}

	@Override
	public List<FsscBaseCompany> findByFdBudgetCurrency(FsscBaseCurrency currency) throws Exception {
		// The currency's fdId is read directly, so a null currency throws NullPointerException
		// before any query runs.
		return findBy("fsscBaseCompany.fdBudgetCurrency.fdId=:fdId", currency.getFdId());
	}

	@Override
	public List<FsscBaseCompany> findByFdAccountCurrency(FsscBaseCurrency currency) throws Exception {
		return findBy("fsscBaseCompany.fdAccountCurrency.fdId=:fdId", currency.getFdId());
	}

	@Override
	public List<FsscBaseCompany> findByFdGroup(FsscBaseCompanyGroup group) throws Exception {
		return findBy("fsscBaseCompany.fdGroup.fdId=:fdId", group.getFdId());
	}

	@Override
	public FsscBaseCompany getFsscBaseCompanyByCode(String fdCompanyCode) throws Exception {
		// The code is bound under the parameter name fdId because findBy always uses that name.
		// Returns the first match, or null when no company has that code.
		List<FsscBaseCompany> list = findBy("fsscBaseCompany.fdCode=:fdId", fdCompanyCode);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<FsscBaseCompany> findCompanyByUserId(String personId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Both joins are left joins, so a company with only staff or only a manager can still
		// match. Only available companies pass the where clause.
		hqlInfo.setJoinBlock("left join fsscBaseCompany.fdFinancialStaff staff left join fsscBaseCompany.fdFinancialManager manager");
		hqlInfo.setWhereBlock("fsscBaseCompany.fdIsAvailable=:fdIsAvailable and (staff.fdId=:fdId or manager.fdId=:fdId)");
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setParameter("fdId", personId);
		hqlInfo.setDistinctType(1);
		return findList(hqlInfo);
	}

	/**
	 * Shared by the single-field lookups. The where text must use :fdId as its only parameter,
	 * since that is the one name bound here.
	 */
	private List<FsscBaseCompany> findBy(String where, String value) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where);
		hqlInfo.setParameter("fdId", value);
		return findList(hqlInfo);
	}
}
