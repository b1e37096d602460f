/*
 * Manages custom-field records for expense items, each of which references a company and an
 * expense item through fdItems. Saving stamps the edit time and editor. New records get the
 * current user and time as creator and editor before request values are applied. Form setup fills
 * in the company from the fdCompanyId request parameter, and two finders list records by company
 * or by expense item.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseItemFieldForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemField;
import com.selnotix.kmss.fssc.base.service.IFsscBaseItemFieldService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 费用项配置自定义字段接口实现
 * 
 */
public class FsscBaseItemFieldServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseItemFieldService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
                                            ConvertorContext context) throws Exception {
		// The edit time and editor are written after the superclass conversion, so they win over
		// form values. Other model types pass through.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseItemField) {
			FsscBaseItemField fsscBaseItemField = (FsscBaseItemField) model;
			fsscBaseItemField.setDocAlterTime(new Date());
			fsscBaseItemField.setDocAlteror(UserUtil.getUser());

		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form,
                                       RequestContext requestContext) throws Exception {
		FsscBaseItemFieldForm mainForm = (FsscBaseItemFieldForm) super.initFormSetting(
				form, requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The company fields are filled only when the request's fdCompanyId resolves to a company.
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
		FsscBaseItemField fsscBaseItemField = new FsscBaseItemField();
		// New field records get no availability default here, only the audit fields.
		fsscBaseItemField.setDocCreateTime(new Date());
		fsscBaseItemField.setDocAlterTime(new Date());
		fsscBaseItemField.setDocCreator(UserUtil.getUser());
		fsscBaseItemField.setDocAlteror(UserUtil.getUser());
		// This applies request values after the defaults above.
		FsscBaseUtil.initModelFromRequest(fsscBaseItemField, requestContext);
		return fsscBaseItemField;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
                                           RequestContext requestContext) throws Exception {
		FsscBaseItemField fsscBaseItemField = (FsscBaseItemField) model;

	}

	@Override
	public List<FsscBaseItemField> findByFdCompany(FsscBaseCompany fdCompany)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The company must be non-null. All of its field records are returned, with no
		// availability filter.
		hqlInfo.setWhereBlock("fsscBaseItemField.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseItemField> findByFdItems(
			FsscBaseExpenseItem fdItems) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// This returns every field record whose fdItems association has the given expense item id.
		hqlInfo.setWhereBlock(
				"fsscBaseItemField.fdItems.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdItems.getFdId());
		return findList(hqlInfo);
	}

}
