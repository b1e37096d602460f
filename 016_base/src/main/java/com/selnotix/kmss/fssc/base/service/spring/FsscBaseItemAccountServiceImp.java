/*
 * Manages expense-item account records, each of which references a company, an expense item and
 * two FsscBaseAccountsCom values, fdAmortize and fdAccruals. Saving stamps the edit time and
 * editor, and new records start available with the current user and time as creator and editor.
 * Form setup fills in the company from the fdCompanyId request parameter. Four finders list
 * records by company, expense item, fdAmortize or fdAccruals. Two lookups take an expense item id
 * and return the fdAmortize or fdAccruals account of the first available matching record.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseItemAccountForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemAccount;
import com.selnotix.kmss.fssc.base.service.IFsscBaseItemAccountService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 费用项播账接口实现
 * 
 */
public class FsscBaseItemAccountServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseItemAccountService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
                                            ConvertorContext context) throws Exception {
		// The superclass conversion runs first, so the edit time and editor set here override the
		// form. Models of other types pass through untouched.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseItemAccount) {
			FsscBaseItemAccount fsscBaseItemAccount = (FsscBaseItemAccount) model;
			fsscBaseItemAccount.setDocAlterTime(new Date());
			fsscBaseItemAccount.setDocAlteror(UserUtil.getUser());

		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form,
                                       RequestContext requestContext) throws Exception {
		FsscBaseItemAccountForm mainForm = (FsscBaseItemAccountForm) super.initFormSetting(
				form, requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// If the id does not resolve to a company, the company fields are not set here and the
		// form is returned as the superclass built it.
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
		FsscBaseItemAccount fsscBaseItemAccount = new FsscBaseItemAccount();
		// New records start available, and the current user is recorded as both creator and
		// editor.
		fsscBaseItemAccount.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseItemAccount.setDocCreateTime(new Date());
		fsscBaseItemAccount.setDocAlterTime(new Date());
		fsscBaseItemAccount.setDocCreator(UserUtil.getUser());
		fsscBaseItemAccount.setDocAlteror(UserUtil.getUser());
		// This is applied after the defaults above, so any value it takes from the request comes
		// last.
		FsscBaseUtil.initModelFromRequest(fsscBaseItemAccount, requestContext);
		return fsscBaseItemAccount;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
                                           RequestContext requestContext) throws Exception {
		FsscBaseItemAccount fsscBaseItemAccount = (FsscBaseItemAccount) model;

	}

	@Override
	public List<FsscBaseItemAccount> findByFdCompany(FsscBaseCompany fdCompany)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// There is no availability filter, so disabled records for the company are returned as
		// well. fdCompany must be non-null since its id is read directly.
		hqlInfo.setWhereBlock("fsscBaseItemAccount.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseItemAccount> findByFdExpenseItem(
			FsscBaseExpenseItem fdExpenseItem) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// This returns every record for the expense item, available or not.
		hqlInfo.setWhereBlock(
				"fsscBaseItemAccount.fdExpenseItem.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdExpenseItem.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseItemAccount> findByFdAmortize(FsscBaseAccountsCom fdAmortize)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// This matches records whose fdAmortize account has the given id, with no availability
		// filter.
		hqlInfo.setWhereBlock(
				"fsscBaseItemAccount.fdAmortize.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdAmortize.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseItemAccount> findByFdAccruals(FsscBaseAccountsCom fdAccruals)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// This matches records whose fdAccruals account has the given id, again without an
		// availability filter.
		hqlInfo.setWhereBlock(
				"fsscBaseItemAccount.fdAccruals.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdAccruals.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public FsscBaseAccountsCom getFsscBaseAccountsCom(
			String fdExpenseItemId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The query selects the referenced fdAmortize object rather than the row itself, so
		// findList yields FsscBaseAccountsCom values.
		hqlInfo.setSelectBlock(" fsscBaseItemAccount.fdAmortize ");
		hqlInfo.setWhereBlock(
				"fsscBaseItemAccount.fdExpenseItem.fdId=:fdExpenseItemId and fsscBaseItemAccount.fdIsAvailable = :fdIsAvailable ");
		hqlInfo.setParameter("fdExpenseItemId", fdExpenseItemId);
		hqlInfo.setParameter("fdIsAvailable",true);
		List<FsscBaseAccountsCom> list = findList(hqlInfo);
		// If several available rows share the expense item, the first one returned wins, and no
		// ordering is set. An empty result gives null.
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public FsscBaseAccountsCom getFsscAccrualsAccounts(String fdExpenseItemId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// This uses the same filter as getFsscBaseAccountsCom but selects fdAccruals. Both methods
		// take the expense item id as a plain string, not an entity.
		hqlInfo.setSelectBlock(" fsscBaseItemAccount.fdAccruals ");
		hqlInfo.setWhereBlock(
				"fsscBaseItemAccount.fdExpenseItem.fdId=:fdExpenseItemId and fsscBaseItemAccount.fdIsAvailable = :fdIsAvailable ");
		hqlInfo.setParameter("fdExpenseItemId", fdExpenseItemId);
		hqlInfo.setParameter("fdIsAvailable",true);
		List<FsscBaseAccountsCom> list = findList(hqlInfo);
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * The service is looked up by bean name on the first call and cached in the field afterwards.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

}
