/*
 * Maintains ERP person records tied to a company and an org element. Form conversion stamps the
 * editor and edit time. The create path pre-fills defaults and the company named in the request.
 * Two HQL lookups find persons by company or by org id. The methods share no fields and need no
 * call order; the lookups go through the inherited findList with named parameters.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseErpPerson;
import com.selnotix.kmss.fssc.base.service.IFsscBaseErpPersonService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class FsscBaseErpPersonServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseErpPersonService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
											ConvertorContext context) throws Exception {
		// The superclass copies the form first, so these stamps are the last values written; other
		// model types pass through unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseErpPerson) {
			FsscBaseErpPerson fsscBaseErpPerson = (FsscBaseErpPerson) model;
			fsscBaseErpPerson.setDocAlterTime(new Date());
			fsscBaseErpPerson.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscBaseErpPerson fsscBaseErpPerson = new FsscBaseErpPerson();

		fsscBaseErpPerson.setFdIsAvailable(Boolean.valueOf("true"));

		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The company is attached only when the fdCompanyId parameter is non-blank and matches a
		// stored company; otherwise the field stays unset and no error is raised.
		if (StringUtil.isNotNull(fdCompanyId)) {
			FsscBaseCompany company = (FsscBaseCompany) this
					.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if (company != null) {
				fsscBaseErpPerson.setFdCompany(company);
			}
		}

		fsscBaseErpPerson.setDocCreateTime(new Date());
		fsscBaseErpPerson.setDocAlterTime(new Date());
		fsscBaseErpPerson.setDocCreator(UserUtil.getUser());
		fsscBaseErpPerson.setDocAlteror(UserUtil.getUser());

		// Applied last, after the company and audit defaults are already on the model.
		FsscBaseUtil.initModelFromRequest(fsscBaseErpPerson, requestContext);
		return fsscBaseErpPerson;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseErpPerson fsscBaseErpPerson = (FsscBaseErpPerson) model;

	}

	@Override
	public List<FsscBaseErpPerson> findByFdCompany(FsscBaseCompany fdCompany)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Filters on the company id alone, so available and unavailable persons are both returned.
		hqlInfo.setWhereBlock("fsscBaseErpPerson.fdCompany.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public FsscBaseErpPerson getFsscBaseErpPersonByFdPersonId(String fdPersonId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Unlike findByFdCompany, this also requires fdIsAvailable to be true, so disabled records
		// are never returned.
		hqlInfo.setWhereBlock("fsscBaseErpPerson.fdOrg.fdId=:fdPersonId and fsscBaseErpPerson.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		List<FsscBaseErpPerson> list = this.findList(hqlInfo);
		// No ordering is set, so when several available records share one org id, the one returned
		// is whichever the query lists first; an empty result gives null.
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}
}
