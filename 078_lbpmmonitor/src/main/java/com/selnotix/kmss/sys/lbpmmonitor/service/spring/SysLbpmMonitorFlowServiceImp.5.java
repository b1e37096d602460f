package com.selnotix.kmss.sys.lbpmmonitor.service.spring;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmmonitor.service.ILbpmAnalysisConfigService;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperatorLog;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class SysLbpmMonitorFlowServiceImp  extends BaseServiceImp implements ISysLbpmMonitorFlowService {

	private ILbpmAnalysisConfigService lbpmAnalysisConfigService = (ILbpmAnalysisConfigService) SpringBeanUtil.getBean("lbpmAnalysisConfigService");

	private Query getPeopleReviewProcessList(final LbpmProcess lbpmProcess) {
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and lp.fd_Model_Name in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		final String sql=new StringBuilder("SELECT bc.fd_expected_id")
		.append(",soe.fd_name").append(",COUNT(*) FROM ")
		.append("(SELECT lw.fd_process_id as fd_process_id,lw.fd_expected_id as fd_expected_id FROM lbpm_workitem lw,lbpm_process lp WHERE lw.fd_process_id=lp.fd_id AND lw.fd_Activity_Type in ('reviewWorkitem','signWorkitem') AND lw.fd_status in ('20','50','51') ")
		.append("and lp.fd_status='20'")
		.append(fdModelSearch)
		.append(" AND lp.fd_template_model_id is not null ")
		.append(" GROUP BY lw.fd_process_id,lw.fd_expected_id) ")
		.append(" bc,sys_org_element soe ")
		.append(" WHERE bc.fd_expected_id=soe.fd_id GROUP BY bc.fd_expected_id,soe.fd_name ")
		.append(" ORDER BY COUNT(*) DESC ") .toString();
		
		this.getBaseDao().getHibernateTemplate().getSessionFactory().getCurrentSession();
		
		Query query = (Query) this.getBaseDao().getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
	        	SQLQuery  query=session.createSQLQuery(sql);
	        	query.setFirstResult(0);
	        	query.setMaxResults(10);
	            return query;
	        }
		});
		return query;
	}

	@Override
	public  List<Map<String,Object>>  getPeopleReviewProcessCountList(LbpmProcess lbpmProcess) throws Exception{
		List<Object[]> result=getPeopleReviewProcessList(lbpmProcess).list();
		List<Map<String, Object>>  returnList=queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult=queryUpcomingProcessCount(lbpmProcess).list();
		for(Object item:processCountResult){
			String processCount=item.toString();
			if(returnList !=null && returnList.size()>0){
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;

		List<Object[]> peopleCountResult=queryUpcomingProcessPeopleCount(lbpmProcess).list();

		List<Object[]> peoplePostCountResult=queryUpcomingProcessPersonPostCount(lbpmProcess).list();
		for(Object item:peopleCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		for(Object item:peoplePostCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		if(returnList !=null && returnList.size()>0){
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;

	}
	
	
	//催办次数（流程）
	private Query queryPeopleUrgentCountInfo(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select ln.fdExpected.fdId,ln.fdExpected.fdName, count(*) as urgentCount ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		whereHql.setHqlBlock(new StringBuilder(" where "
				+ " ln.fdProcessOperatingLog.operatingType=2"
				+ " and ln.fdWorkItemStatus='20' ")
				.append(fdModelSearch)
				.toString());  
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdExpected.fdId,ln.fdExpected.fdName ");
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}


	//催办的人数（流程）
	private Query queryPeopleUrgentCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(distinct fdExpected) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		whereHql.setHqlBlock(new StringBuilder(" where "
				+ " ln.fdProcessOperatingLog.operatingType=2"
				+ " and ln.fdWorkItemStatus='20' ")
				.append(fdModelSearch)
				.toString());  
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
	
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	
	//催办流程的总数，（流程）
	private Query queryProcessUrgentCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(*) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcess.class.getName() ).append(" lbpmProcess ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and lpot.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		whereHql.setHqlBlock(new StringBuilder(" where  exists (select lpot.fdId from "
				+ LbpmProcessOverTimeOperationLog.class.getName()).append(" lpot")
				.append(" where lpot.operatingType=2 and "
				+ " lpot.fdProcess.fdId=lbpmProcess.fdId ")
				.append(fdModelSearch)
				.append(" ) ").toString()); 

		
		StatHqlInfo groupHql=new StatHqlInfo();
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	
	
	@Override
	public  List<Map<String,Object>>  getPeopleUrgentCountList(LbpmProcess lbpmProcess) throws Exception{
		
		
		
		List<Object[]> result=queryPeopleUrgentCountInfo(lbpmProcess).list();
		List<Map<String, Object>>  returnList=queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult=queryProcessUrgentCount(lbpmProcess).list();
		for(Object item:processCountResult){
			String processCount=item.toString();
			if(returnList !=null && returnList.size()>0){
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;

		List<Object[]> peopleCountResult=queryPeopleUrgentCount(lbpmProcess).list();
		for(Object item:peopleCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		if(returnList !=null && returnList.size()>0){
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;
	}

	
	
	//跳转的人数，跳转的数量（流程）
	private Query queryPeopleTimeOutJumpCountInfo(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select ln.fdExpected.fdId,ln.fdExpected.fdName, count(*) as urgentCount ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}

		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=1 ")
				.append(analysisConfigSearch)
				.append(fdModelSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdExpected.fdId,ln.fdExpected.fdName ");
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql) ;
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	private Query queryTimeOutJumpPeopleCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(distinct ln.fdExpected.fdId ) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}

		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=1 ")
				.append(analysisConfigSearch)
				.append(fdModelSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
	
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	private Query queryTimeOutJumpProcessCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(*) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcess.class.getName() ).append(" lbpmProcess ").toString());
		
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and lbpmProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=lpoto.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=lpoto.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and lpoto.fdProcessOperatingLog.dayOfPassRuleType=1 and lpoto.fdWorkItemStatus=20 ";
		}
		
		whereHql.setHqlBlock(new StringBuilder(" where exists (select lpoto.fdId from ")
				.append(LbpmProcessOverTimeOperatorLog.class.getName())
				.append(" lpoto "
				+ "where lpoto.fdProcessOperatingLog.fdProcess.fdId=lbpmProcess.fdId "
				+ " and  lpoto.fdProcessOperatingLog.operatingType=1 and"
				+ " lpoto.fdProcessOperatingLog.dayOfPassType=1 ")
				.append(analysisConfigSearch)
				.append(" )")
				.append(fdModelSearch)
				.toString()); 

		
		StatHqlInfo groupHql=new StatHqlInfo();
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	@Override
	public  List<Map<String,Object>>  getPeopleTimeOutJumpCountList(LbpmProcess lbpmProcess) throws Exception{
		
		
		
		List<Object[]> result=queryPeopleTimeOutJumpCountInfo(lbpmProcess).list();
		List<Map<String, Object>>  returnList=queryPeopleNameAndCountList(result);
		List<Object[]> processCountResult = queryTimeOutJumpProcessCount(lbpmProcess).list();
		for(Object item:processCountResult){
			String processCount=item.toString();
			if(returnList !=null && returnList.size()>0){
				returnList.get(0).put("totalProcessCount", processCount);
			}
		}
		Integer peopleTotal=0;

		List<Object[]> peopleCountResult=queryTimeOutJumpPeopleCount(lbpmProcess).list();
		for(Object item:peopleCountResult){
			String peopleCount=item.toString();
			peopleTotal=peopleTotal+Integer.parseInt(peopleCount);
		}

		if(returnList !=null && returnList.size()>0){
			returnList.get(0).put("peopleCount", peopleTotal);
		}

		return returnList;
	}
	
	//超时转办的人数，转办的数量
	private Query queryPeopleTimeOutTurnDoCountInfo(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select ln.fdExpected.fdId,ln.fdExpected.fdName, count(*) as urgentCount ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		String fdModelSearch="";
		if(lbpmProcess !=null && StringUtil.isNotNull(lbpmProcess.getFdModelName())){
			fdModelSearch = new StringBuilder(" and ln.fdProcessOperatingLog.fdProcess.fdModelName in ").append(lbpmProcess.getFdModelName()).append(" ").toString();
		}
		
		StatHqlInfo whereHql=new StatHqlInfo();
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}

		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=2 ")
				.append(analysisConfigSearch).append(" ")
				.append(fdModelSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
		groupHql.setHqlBlock(" group by ln.fdExpected.fdId,ln.fdExpected.fdName ");
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		orderByHql.setHqlBlock(" order by count(*) desc ");
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}
	
	private Query queryTimeOutTurnDoPeopleCount(LbpmProcess lbpmProcess){
		StatHqlInfo selectHql=new StatHqlInfo();
		selectHql.setHqlBlock(" "
				+ " select count(distinct ln.fdExpected.fdId) ");
		
		StatHqlInfo fromHql=new StatHqlInfo();
		fromHql.setHqlBlock(new StringBuilder(" from ").append(  LbpmProcessOverTimeOperatorLog.class.getName() ).append(" ln ").toString());
		
		
		String analysisConfigSearch="";
		
		
		List<LbpmAnalysisConfig> lbpmAnalysisConfigs=lbpmAnalysisConfigService.queryLbpmAnalysisConfig();
		if(CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)){
			analysisConfigSearch =" and exists (select lac.fdId from LbpmAnalysisConfig lac where lac.dayOfPassRuleType=ln.fdProcessOperatingLog.dayOfPassRuleType "
					+ "and lac.handlerPersonType=ln.fdWorkItemStatus ) ";
		}else{
			analysisConfigSearch =" and ln.fdProcessOperatingLog.dayOfPassRuleType=1 and ln.fdWorkItemStatus=20 ";
		}
		StatHqlInfo whereHql=new StatHqlInfo();
		
		
		whereHql.setHqlBlock(new StringBuilder(" where  ln.fdProcessOperatingLog.operatingType=1 and"
				+ " ln.fdProcessOperatingLog.dayOfPassType=2 ")
				.append(analysisConfigSearch)
				.toString()); 
		
		
		StatHqlInfo groupHql=new StatHqlInfo();
	
		
		StatHqlInfo orderByHql=new StatHqlInfo();
		
		StatHqlInfo resultHqlInfo = getHQL(selectHql, fromHql, whereHql, groupHql, orderByHql);
		Query q = createHQLQuery(resultHqlInfo, 10);
		return q;
	}

	
}
