/*
 * Service for employee passports: it stamps audit fields on save, creates new passports held by
 * the current user and fetches a person's passport. initBizModelSetting reads the current user
 * once and uses it as creator, alteror and holder before request data is applied.
 * convertBizFormToModel refreshes the alteration data on each save. getFsscBasePassport never
 * returns null and hands back an empty passport when nothing matches.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBasePassport;
import com.selnotix.kmss.fssc.base.service.IFsscBasePassportService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 员工护照
 */
public class FsscBasePassportServiceImp extends FsscBaseBusinessServiceImp implements IFsscBasePassportService {

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext ctx)
			throws Exception {
		//如果保存则需要刷新修改时间
		model = super.convertBizFormToModel(form, model, ctx);
    	// Only passports get their alteration time and user refreshed, and other models return as
    	// converted.
    	if (model instanceof FsscBasePassport) {
    		FsscBasePassport fsscBasePassport = (FsscBasePassport) model;
			fsscBasePassport.setDocAlterTime(new Date());
			fsscBasePassport.setDocAlteror(UserUtil.getUser());
        }
		
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBasePassport fsscBasePassport = new FsscBasePassport();

		//初始化一些属性
		fsscBasePassport.setFdIsAvailable(Boolean.TRUE);
		fsscBasePassport.setDocCreateTime(new Date());
		fsscBasePassport.setDocAlterTime(new Date());
		// One lookup feeds all three fields, so creator, alteror and holder start as the same
		// person, though request data applied afterwards takes precedence for any of them it sets.
		SysOrgPerson user = UserUtil.getUser();
		fsscBasePassport.setDocCreator(user);
		fsscBasePassport.setDocAlteror(user);
		fsscBasePassport.setFdPerson(user);
		//初始化请求来的数据
		FsscBaseUtil.initModelFromRequest(fsscBasePassport, requestContext);
		
		return fsscBasePassport;
	}
	
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBasePassport fsscBasePassport = (FsscBasePassport) model;
	}
	
	@Override
    public FsscBasePassport getFsscBasePassport(String fdPersonId)
            throws Exception {
       // A null or empty id skips the query. That case and a person with no passport both yield a
       // freshly constructed passport rather than null, so callers must inspect its fields instead
       // of testing for null.
       if(StringUtil.isNotNull(fdPersonId)){
           HQLInfo hqlInfo = new HQLInfo();
           hqlInfo.setWhereBlock(" fsscBasePassport.fdPerson.fdId = :fdPersonId ");
           hqlInfo.setParameter("fdPersonId", fdPersonId);
           List<FsscBasePassport> list = this.findList(hqlInfo);
           if(!ArrayUtil.isEmpty(list)){
               // If a person has several passports, the first row of the unordered result is used.
               return list.get(0);
           }
       }
       return new FsscBasePassport();
    }
	
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * The notify bean is looked up by name on the first call and cached for later ones.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService(){
		if(sysNotifyMainCoreService == null)
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		return sysNotifyMainCoreService;
	}

}
