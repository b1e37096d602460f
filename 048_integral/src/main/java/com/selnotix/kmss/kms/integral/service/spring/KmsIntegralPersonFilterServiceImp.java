/*
 * Saves person filters together with a computed list of per-person integral totals. add and update
 * convert the form to the model and split the form's department ids on ";". They then call
 * createCountList, which expands those ids to person ids and drops the special users listed in the
 * config. For each selected available element, it sums that person's monthly report rows over the
 * filter's time range into a KmsIntegralPersonCount attached to the filter. update clears the
 * filter's existing list first, so the recount replaces it rather than adding to it.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonFilterForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonCount;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonFilter;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonFilterService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class KmsIntegralPersonFilterServiceImp extends BaseServiceImp implements IKmsIntegralPersonFilterService {
	
	
	private ISysOrgElementService sysOrgElementService = null;
	
	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}
	
	private ISysOrgCoreService sysOrgCoreService = null;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
      	
       IBaseModel model =  convertFormToModel(form, null, requestContext);
       KmsIntegralPersonFilterForm personFileterForm = (KmsIntegralPersonFilterForm) form;
       KmsIntegralPersonFilter personFilter = (KmsIntegralPersonFilter) model;
       // AutoArrayList is given the element class; the filled list is attached to the filter
       // inside createCountList before the model is saved.
       List<KmsIntegralPersonCount> fdPersonalCountList = new AutoArrayList(KmsIntegralPersonCount.class);
       List orglist = Arrays.asList(personFileterForm.getFdDeptIds().split(";"));
       createCountList(personFilter,fdPersonalCountList,orglist);
	   personFilter.setFdCreator(UserUtil.getUser());
	   personFilter.setDocCreateTime(new Date());
	   personFilter.setDocAlterTime(new Date());
       
		return this.add(model);
		
	}
	
	
	
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		
		IBaseModel model =  convertFormToModel(form, null, requestContext);
		KmsIntegralPersonFilterForm personFileterForm = (KmsIntegralPersonFilterForm) form;
		KmsIntegralPersonFilter personFilter = (KmsIntegralPersonFilter) model;
		List deptIdList = Arrays.asList(personFileterForm.getFdDeptIds().split(";"));
		List<KmsIntegralPersonCount> fdPersonalCountList = personFilter.getFdPersonalCountList();
		// The filter's own list is emptied in place and refilled, so stale counts from an earlier
		// save do not remain.
		fdPersonalCountList.clear();
		createCountList(personFilter,fdPersonalCountList,deptIdList);
        personFilter.setDocAlterTime(new Date());
	    this.update(model);
	}
	
	
	private String getFdSpecialIds() throws Exception {
		// Special user ids are read from the config on each add or update, so config changes take
		// effect without a restart.
		KmsIntegralConfig config = new KmsIntegralConfig(true);
		return config.getIntegralFdSpecialIds();
	}


	//统计个人积分情况列表
	@SuppressWarnings({ "unchecked" })
	private void createCountList(KmsIntegralPersonFilter personalFilter, List<KmsIntegralPersonCount> countList,List orglist) throws Exception {
		
		//获取特殊用户
		String fdSpecialIds =getFdSpecialIds();
		// Time unit "1" uses month bounds and "3" uses year bounds. Any other unit leaves both
		// bounds at "0", so only rows with fd_month equal to 0 would match.
		String fdtype =personalFilter.getFdTimeUnit().toString();
		String fdCountStartTime = "0";
		String fdCountEndTime = "0";
		if("1".equals(fdtype)){
			fdCountStartTime =KmsIntegralUtil.getIntMonthDate(personalFilter.getMonthStartTime().toString())+"";
		    fdCountEndTime = KmsIntegralUtil.getIntMonthDate(personalFilter.getMonthEndTime().toString())+"";
		}else if("3".equals(fdtype)){
			 fdCountStartTime = KmsIntegralUtil.getIntYearDate(personalFilter.getYearStartTime().toString())+"";
			 // The +12 is applied before the trailing +"" converts to text, so for a numeric
			 // helper result the end bound is that value plus 12.
			 fdCountEndTime = KmsIntegralUtil.getIntYearDate(personalFilter.getYearEndTime().toString())+12+"";
		}
		
		if(orglist.size() >0){
			 orglist = sysOrgCoreService.expandToPersonIds(orglist);
		}
		if(StringUtil.isNotNull(fdSpecialIds)){
			// If ids were selected and every one of them was a special user, the filter gets an
			// empty list rather than falling through to the query over all persons.
			boolean hadIds = orglist.size() > 0;
			orglist.removeAll(Arrays.asList(fdSpecialIds.split(";")));
			if(hadIds && orglist.isEmpty()){
				personalFilter.setFdPersonalCountList(countList);
				return;
			}
		}
		
	    HQLInfo info = new HQLInfo();
		String whereblock = " sysOrgElement.fdIsAvailable = :fdIsAvailable";
		// With no ids left, the query falls back to every available element of org type 8. When
		// all selected persons were special users, the method has already returned an empty list.
		if(orglist.size()>0){
		   	whereblock +=" and sysOrgElement.fdId in (:idList)";	
		   	info.setParameter("idList", orglist);
		}else{
			whereblock +=" and sysOrgElement.fdOrgType=:fdOrgType";
			info.setParameter("fdOrgType", 8);
		}
		info.setWhereBlock(whereblock);
		info.setOrderBy("sysOrgElement.fdId");
		info.setModelName("com.selnotix.kmss.sys.organization.model.SysOrgElement");
		info.setParameter("fdIsAvailable",true);
		List<SysOrgElement> userlist = sysOrgElementService.findList(info);
		// For every selected element, one aggregate SQL query is run over its monthly report rows.
		if(userlist.size() >0){
			for(SysOrgElement org : userlist){
				KmsIntegralPersonCount result = new KmsIntegralPersonCount();
				result.setFdCreator(org);
				Session session = sysOrgElementService.getBaseDao().getHibernateSession();
				// The range bounds are concatenated into the SQL while the person is bound as a
				// parameter. sum returns null when no row falls in the range.
				String sql="select (sum(fd_exp_score)) a,(sum(fd_doc_score)) b,(sum(fd_other_score)) c,(sum(fd_exp_riches)) d,(sum(fd_doc_riches)) o,(sum(fd_other_riches)) f from kms_integral_month_report where ( fd_month >= "+fdCountStartTime+" and fd_month<= "+fdCountEndTime+"  and fd_person =:fdPerson)";
				Query query = session.createSQLQuery(sql);
				query.setString("fdPerson", org.getFdId());
				List<Object[]> reusultlist = query.list();
				if(reusultlist.size() >0){
					Object[] resultinfo=reusultlist.get(0);
					//解决数据为空报错
					if(reusultlist.size() ==1){
						if(resultinfo[0] == null){
							resultinfo[0]=0;
						}
						if(resultinfo[1] == null){
							resultinfo[1]=0;
						}
						if(resultinfo[2] == null){
							resultinfo[2]=0;
						}
						if(resultinfo[3] == null){
							resultinfo[3]=0;
						}
						if(resultinfo[4] == null){
							resultinfo[4]=0;
						}
						if(resultinfo[5] == null){
							resultinfo[5]=0;
						}
						
					}
					result.setFdExpScore(Long.valueOf(resultinfo[0].toString()));
					result.setFdDocScore(Long.valueOf(resultinfo[1].toString()));
					result.setFdOtherScore(Long.valueOf(resultinfo[2].toString()));
					// Total score is experience + document + other; for example 5, 3 and 2 give
					// 10. Total riches below are built the same way.
					result.setFdTotalScore(Long.valueOf(resultinfo[0].toString())+Long.valueOf(resultinfo[1].toString())+Long.valueOf(resultinfo[2].toString()));
					result.setFdExpRiches(Long.valueOf(resultinfo[3].toString()));
					result.setFdDocRiches(Long.valueOf(resultinfo[4].toString()));
					result.setFdOtherRiches(Long.valueOf(resultinfo[5].toString()));
					result.setFdTotalRiches(Long.valueOf(resultinfo[3].toString())+Long.valueOf(resultinfo[4].toString())+Long.valueOf(resultinfo[5].toString()));
					result.setFdPersonalFilter(personalFilter);
				}
				// The count is added even when the query returned no row, in which case its totals
				// and filter link stay unset.
				countList.add(result);
			}
		}
		personalFilter.setFdPersonalCountList(countList);
	}

}
