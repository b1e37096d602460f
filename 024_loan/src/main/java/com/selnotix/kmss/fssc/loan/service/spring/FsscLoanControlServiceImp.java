/*
 * Manages loan control records: it stamps the creator, alteror and times on new and edited
 * records, lists controls by loan category, and resolves the control that applies to a person.
 * That resolution loads the person's org element, walks its hierarchy id from the person upward,
 * and returns the first control that matches both an org on that path and the category. The org
 * element service must be injected through its setter before getLoanControl is called.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanControl;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanControlService;
import com.selnotix.kmss.fssc.loan.util.FsscLoanUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
public class FsscLoanControlServiceImp extends ExtendDataServiceImp implements IFsscLoanControlService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm bizForm,
			IBaseModel model, ConvertorContext cv) throws Exception {
		// Each conversion of a form into a loan control refreshes the alteration time and alteror
		// to now and the current user; other model types pass through unchanged.
		model = super.convertBizFormToModel(bizForm, model, cv);
		if (model instanceof FsscLoanControl) {
			FsscLoanControl fsscLoanControl = (FsscLoanControl) model;
			fsscLoanControl.setDocAlterTime(new Date());
			fsscLoanControl.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}
	
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscLoanControl fsscLoanControl = new FsscLoanControl();	
		fsscLoanControl.setDocCreateTime(new Date());
		fsscLoanControl.setDocAlterTime(new Date());		
		fsscLoanControl.setFdValidity(String.valueOf("2"));
		fsscLoanControl.setDocCreator(UserUtil.getUser());
		fsscLoanControl.setDocAlteror(UserUtil.getUser());
		// Request values are applied after the defaults, so any field the request sets replaces
		// the default assigned above.
		FsscLoanUtil.initModelFromRequest(fsscLoanControl, requestContext);		
		return fsscLoanControl;
	}

	@Override
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscLoanControl fsscLoanControl = (FsscLoanControl) model;
		
	}

	// 根据借款类型获取借款控制列表
	@Override
	public List<FsscLoanControl> findByFdLoanCategory(FsscLoanCategory fdLoanCategory) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscLoanControl.fdLoanCategory.fdId=:fdId");
		// Only the category's id is used in the query, so the category object needs only its id
		// set.
		hqlInfo.setParameter("fdId", fdLoanCategory.getFdId());
		return findList(hqlInfo);
	}

	// 获取单条借款控制
	@Override
	public FsscLoanControl  getLoanControl(String fdPerosonId, String fdLoanCategoryId) throws Exception {
		SysOrgElement sysOrgElement = (SysOrgElement) sysOrgElementService.findByPrimaryKey(fdPerosonId);
		// 从下级部门开始查找 本人
		String fdHierarchyId = sysOrgElement.getFdHierarchyId();
		// For example, "xAxBxC".split("x") gives ["", "A", "B", "C"], so the loop below tries C,
		// then B, then A; index 0 is never queried.
		String[] fdHieidArray = fdHierarchyId.split("x");
		int len = fdHieidArray.length;

		FsscLoanControl control = null;
		for (int i = len - 1; i > 0; i--) {
			control = findControl(fdHieidArray[i], fdLoanCategoryId);
			// The nearest level that has a control wins; null is returned when no level has one.
			if (control != null) {
				break;
			}
		}
		return control;
	}
	
	private FsscLoanControl findControl(String fdOrgId, String fdLoanCategoryId) throws Exception {
		// If either id fails StringUtil.isNotNull, no query runs and null is returned.
		if (StringUtil.isNotNull(fdOrgId) && StringUtil.isNotNull(fdLoanCategoryId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fsscLoanControl.fdOrgs.fdId = :fdOrgId and fsscLoanControl.fdLoanCategorys.fdId = :fdLoanCategoryId");
			hqlInfo.setParameter("fdOrgId", fdOrgId);
			hqlInfo.setParameter("fdLoanCategoryId", fdLoanCategoryId);
			List<FsscLoanControl> controls = findList(hqlInfo);
			if (!ArrayUtil.isEmpty(controls)) {
				// When several controls match, the first row the query returns is used; no
				// ordering is set.
				return controls.get(0);
			}
		}
		
		return null;	
	}
	
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        // The bean is looked up by name on the first call and kept in the field for later calls.
        if(sysNotifyMainCoreService==null){
            sysNotifyMainCoreService = (ISysNotifyMainCoreService)SpringBeanUtil.getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }
    private ISysOrgElementService sysOrgElementService;
    public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}
	
}
