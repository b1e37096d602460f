/*
 * Builds and saves a personal evaluation filter together with one count record per selected
 * person. Both add and update turn the form into a KmsEvaluatePersonalFilter and split the form's
 * semicolon-separated department ids. They then hand the filter to createPersonalCountList, which
 * expands those ids to people, sums each person's monthly totals from kms_evaluate_p_month_count
 * over the chosen span, and attaches the list to the filter. The inherited add or update then
 * persists the filter, and the counts travel with it.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluatePersonalFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluatePersonalFilter;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalFilterService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 个人评估筛选服务实现类
 */
public class KmsEvaluatePersonalFilterServiceImp extends BaseServiceImp
		implements IKmsEvaluatePersonalFilterService {
	/**
	 * Expands the filter's organisation ids into person ids; it must be injected through the
	 * setter before add or update runs.
	 */
	private ISysOrgCoreService sysOrgCoreService = null;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	
	/**
	 * Used both to look up people by id and to reach the Hibernate session that runs the monthly
	 * sum query.
	 */
	private ISysOrgElementService sysOrgElementService = null;

	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}
	
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmsEvaluatePersonalFilterForm kmsEvaluatePersonalFilterForm = (KmsEvaluatePersonalFilterForm) form;
		IBaseModel model = convertFormToModel(form, null, requestContext);
		KmsEvaluatePersonalFilter kmsEvaluatePersonalFilter = (KmsEvaluatePersonalFilter)model;
		// The AutoArrayList is created with the element class; createPersonalCountList only
		// appends to it.
		List<KmsEvaluatePersonalCount> fdPersonalCountList =new AutoArrayList(KmsEvaluatePersonalCount.class);
		List orglist=Arrays.asList(kmsEvaluatePersonalFilterForm.getFdDeptIds().split(";"));
		createPersonalCountList(kmsEvaluatePersonalFilter,fdPersonalCountList,orglist);
		kmsEvaluatePersonalFilter.setFdCreator(UserUtil.getUser());
		kmsEvaluatePersonalFilter.setFdCreateTime(new Date());
		kmsEvaluatePersonalFilter.setFdAlterTime(new Date());
		return add(model);
	}
	/**
	 * 对个人写入相关评估统计
	 * @param kmsEvaluatePersonalFilter
	 * @param fdPersonalCountList
	 * @param orglist
	 * @throws Exception
	 */
	public void createPersonalCountList(KmsEvaluatePersonalFilter kmsEvaluatePersonalFilter,
			List<KmsEvaluatePersonalCount> fdPersonalCountList,List orglist)throws Exception{
		// Time unit "1" takes month bounds and "3" takes year bounds; any other value leaves both
		// bounds at 0, so only doc_date 0 is matched.
		String fdtype = kmsEvaluatePersonalFilter.getFdTimeUnit()
				.toString();
		Integer fdCountStartTime = 0;
		Integer fdCountEndTime = 0;
		if ("1".equals(fdtype)) 
		{
			fdCountStartTime = KmsEvaluateUtil
					.getIntMonthDate(kmsEvaluatePersonalFilter
							.getMonthStartTime().toString());
			fdCountEndTime = KmsEvaluateUtil
					.getIntMonthDate(kmsEvaluatePersonalFilter.getMonthEndTime()
							.toString());
		}else if ("3".equals(fdtype)) 
		{	//查询返回int类型时间参数
			fdCountStartTime = KmsEvaluateUtil
					.getIntYearDate(kmsEvaluatePersonalFilter
							.getYearStartTime().toString());
			// The end bound is the converted year value plus 12, so the range reaches 12 doc_date
			// units beyond it.
			fdCountEndTime = KmsEvaluateUtil
					.getIntYearDate(kmsEvaluatePersonalFilter.getYearEndTime()
							.toString())+12;
		}//循环指定区域中人员，写入评估统计
		List userList=new ArrayList();
		// An empty id list skips the expansion; otherwise expandToPersonIds turns the given ids
		// into person ids.
		if(orglist.size()>0){
			userList=sysOrgCoreService.expandToPersonIds(orglist);
		}
		HQLInfo info=new HQLInfo();
		String whereblock=" sysOrgElement.fdIsAvailable = :fdIsAvailable";
		// With no expanded people, the query falls back to every available element whose fdOrgType
		// is 8, rather than selecting nobody.
		if(userList.size()>0){
			whereblock+=" and sysOrgElement.fdId in (:idList)";
			info.setParameter("idList", userList);
		}else{
			whereblock+=" and sysOrgElement.fdOrgType=:fdOrgType";
			info.setParameter("fdOrgType", 8);
		}
		info.setWhereBlock(whereblock);
		// Rows come back ordered by id as [fdId, fdName], so the count list follows id order; only
		// fdId is read.
		info.setOrderBy("sysOrgElement.fdId");
		info.setSelectBlock("sysOrgElement.fdId,sysOrgElement.fdName");
		info.setModelName("com.selnotix.kmss.sys.organization.model.SysOrgElement");
		info.setParameter("fdIsAvailable", true);
		List<Object[]> userlist=sysOrgElementService.findValue(info);
		if(userlist.size()>0){
			for (int i = 0; i < userlist.size(); i++) {
				Object[] obj = userlist.get(i);
				String userId = obj[0].toString();
				KmsEvaluatePersonalCount result = new KmsEvaluatePersonalCount();
				SysOrgElement sysOrgElement = new SysOrgElement();
				sysOrgElement.setFdId(userId);
				result.setFdCreator(sysOrgElement);
				//获得规则统计的时间月统计的值
				Session session = sysOrgElementService.getBaseDao().getHibernateSession();
				// Produces one aggregate row per person: the six sums over that person's month
				// rows whose doc_date lies between the two bounds, inclusive.
				String sql = "select (sum(doc_read_count)) a,"
						+ "(sum(doc_evaluation_count)) b,"
						+ "(sum(doc_introduce_count)) c,"
						+ "(sum(doc_add_count)) d,"
						+ "(sum(doc_update_count)) o,"
						+ "(sum(doc_delete_count)) f from kms_evaluate_p_month_count where ( doc_date >= "+fdCountStartTime+" and doc_date<= "+fdCountEndTime+"  and fd_creator ='"+userId+"')" ;
				Query query = session.createSQLQuery(sql);
				List<Object[]> reusultlist = query.list();
				if(reusultlist.size()>0){
					 // A SUM over no rows yields null, so each null column is replaced by the
					 // character '0', whose toString parses to 0.
					 Object[] objs = reusultlist.get(0);//取出汇总结果行，空值按0处理
					 Object a1 = objs[0] == null ? '0' : objs[0];
					 Object a2 = objs[1] == null ? '0' : objs[1]; 
					 Object a3 = objs[2] == null ? '0' : objs[2]; 
					 Object a4 = objs[3] == null ? '0' : objs[3]; 
					 Object a5 = objs[4] == null ? '0' : objs[4]; 
					 Object a6 = objs[5] == null ? '0' : objs[5]; 
					 // Read totals are stored as long and the other five as int; a sum beyond int
					 // range makes parseInt throw NumberFormatException.
					 result.setDocReadCount(Long.parseLong(a1.toString()));
					 result.setDocEvaluationCount(Integer.parseInt(a2.toString()));
					 result.setDocIntroduceCount(Integer.parseInt(a3.toString()));
					 result.setDocAddCount(Integer.parseInt(a4.toString()));
					 result.setDocUpdateCount(Integer.parseInt(a5.toString()));
					 result.setDocDeleteCount(Integer.parseInt(a6.toString()));
					 result.setFdPersonalFilter(kmsEvaluatePersonalFilter);
				}
				fdPersonalCountList.add(result);
			}
		}
		// The list is attached even when empty, so a filter that matches no people is saved with
		// no counts.
		kmsEvaluatePersonalFilter.setFdPersonalCountList(fdPersonalCountList);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmsEvaluatePersonalFilterForm kmsEvaluatePersonalFilterForm = (KmsEvaluatePersonalFilterForm)form;
		KmsEvaluatePersonalFilter kmsEvaluatePersonalFilter = null;
		kmsEvaluatePersonalFilter = (KmsEvaluatePersonalFilter) (convertFormToModel(kmsEvaluatePersonalFilterForm, kmsEvaluatePersonalFilter, requestContext));
		List deptIdList=Arrays.asList(kmsEvaluatePersonalFilterForm.getFdDeptIds().split(";"));
		// The filter's existing collection is cleared and refilled in place rather than replaced.
		// Its counts are rebuilt from scratch for the current departments and time span.
		List<KmsEvaluatePersonalCount> fdPersonalCountList = kmsEvaluatePersonalFilter.getFdPersonalCountList();
		fdPersonalCountList.clear();
		createPersonalCountList(kmsEvaluatePersonalFilter,fdPersonalCountList,deptIdList);
		// Only the alteration time is set here; update does not touch the creator or the creation
		// time.
		kmsEvaluatePersonalFilter.setFdAlterTime(new Date());
		update(kmsEvaluatePersonalFilter);
	}
}
