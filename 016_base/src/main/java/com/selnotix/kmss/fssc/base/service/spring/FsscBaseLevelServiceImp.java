/*
 * Service for level settings: it stamps audit fields on save, prefills the company on new forms
 * and finds levels by company. A new record starts in initBizModelSetting with defaults and
 * request data. initFormSetting then fills the form's company id and name from the fdCompanyId
 * request parameter. Each save through convertBizFormToModel refreshes the alteration time and
 * user once the base conversion is done.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseLevelForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseLevel;
import com.selnotix.kmss.fssc.base.service.IFsscBaseLevelService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 定级设置
 */
public class FsscBaseLevelServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseLevelService {

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext ctx)
			throws Exception {
		//如果保存则需要刷新修改时间
    	model = super.convertBizFormToModel(form, model, ctx);
    	// Other model types pass through unchanged, and only a level gets its alteration time and
    	// user refreshed after the base conversion.
    	if (model instanceof FsscBaseLevel) {
    		FsscBaseLevel fsscBaseLevel = (FsscBaseLevel) model;
			
			//修改时间、修改人
    		fsscBaseLevel.setDocAlterTime(new Date());
    		fsscBaseLevel.setDocAlteror(UserUtil.getUser());
        }
		
		return model;
	}
	
	@Override
    public IExtendForm initFormSetting(IExtendForm form, RequestContext requestContext)
            throws Exception {
		FsscBaseLevelForm mainForm = (FsscBaseLevelForm) super.initFormSetting(form, requestContext);
		
		//设置公司信息
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// If no company matches the id, the form keeps whatever company fields the base setup gave
		// it.
		FsscBaseCompany comp = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
		if (comp != null) {
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return mainForm;
    }

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// The defaults below are written before the request data is applied, so any field the
		// request supplies replaces its default.
		FsscBaseLevel fsscBaseLevel = new FsscBaseLevel();
		
		//初始化一些属性
		fsscBaseLevel.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseLevel.setDocCreateTime(new Date());
		fsscBaseLevel.setDocAlterTime(new Date());
		fsscBaseLevel.setDocCreator(UserUtil.getUser());
		fsscBaseLevel.setDocAlteror(UserUtil.getUser());
		
		//初始化请求来的数据
		FsscBaseUtil.initModelFromRequest(fsscBaseLevel, requestContext);
		
		return fsscBaseLevel;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseLevel fsscBaseLevel = (FsscBaseLevel) model;
	}

	@Override
	public List<FsscBaseLevel> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The match is on the company's id, so fdCompany must not be null, and a company with no
		// levels gives an empty list.
		hqlInfo.setWhereBlock("fsscBaseLevel.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return this.findList(hqlInfo);
	}
}
