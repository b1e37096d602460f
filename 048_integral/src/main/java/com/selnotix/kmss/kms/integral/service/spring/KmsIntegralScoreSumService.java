/*
 * Adds up score and riches for one calendar month from three detail tables, either for one person
 * or for a team made of people and departments. Each public sum method runs one native SQL query
 * per IntegralTypes value and writes the totals into a single KmsIntegralInfo. For each type, the
 * table, the summed columns and the person/department columns are picked to match that table.
 * Other helpers give all person ids and the time range a run should cover. The DAO and services
 * come in through setters and must be set before any query runs.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.kms.integral.calculate.inteface.IKmsIntegralServiceLog;
import com.selnotix.kmss.kms.integral.constant.IntegralTypes;
import com.selnotix.kmss.kms.integral.model.KmsIntegralInfo;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralServerService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class KmsIntegralScoreSumService {
	private IBaseDao baseDao;
	
	private ISysOrgCoreService sysOrgCoreService  = null;
	
	private IKmsIntegralServerService kmsIntegralServerService = null;
	
	private IKmsIntegralServiceLog kmsIntegralServiceLogDao = null;
	
	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setKmsIntegralServerService(
			IKmsIntegralServerService kmsIntegralServerService) {
		this.kmsIntegralServerService = kmsIntegralServerService;
	}

	public void setKmsIntegralServiceLogDao(
			IKmsIntegralServiceLog kmsIntegralServiceLogDao) {
		this.kmsIntegralServiceLogDao = kmsIntegralServiceLogDao;
	}
	
	public List<String> findAllPersonIds() throws Exception{
		String everyoneId = sysOrgCoreService.getEveryonePerson().getFdId();
		String anonymousId = sysOrgCoreService.getAnonymousPerson().getFdId();
		String sql = "select fd_id from sys_org_element where fd_org_type=8";
		SQLQuery query = querySQL(sql);
		// Rows with fd_org_type=8 are person ids; the everyone and anonymous persons are then
		// taken out of the list.
		List list = query.list();
		list.remove(everyoneId);
		list.remove(anonymousId);
		
		return list;
	}
	
	public SysOrgElement findPerson(String id) throws Exception{
		return sysOrgCoreService.findByPrimaryKey(id,null,true);
	}
	
	/**
	 * Organisations and departments are expanded into their child items, and persons are added
	 * directly; both lists then filter every type's query.
	 */
	public KmsIntegralInfo teamMonthScoreSum(List<SysOrgElement> orgs, Date startTime) throws Exception{
		KmsIntegralInfo info  = new KmsIntegralInfo();
		List<String> departIds = new ArrayList<String>();// 部门id
		List<String> personIds = new ArrayList<String>();// 人员id
		for (SysOrgElement org : orgs) {
			if(isOrgOrDepart(org)){
				// Passes 2 and "sysOrgElement.fdId" as given, and the returned values go into
				// departIds.
				departIds.addAll(sysOrgCoreService.findAllChildrenItem(org, 2, "sysOrgElement.fdId"));
			}else{
				personIds.add(org.getFdId());
			}
		}
		// 统计
		for (IntegralTypes type : IntegralTypes.values()) {
			ScoreParameters parameters = new ScoreParameters(info, departIds, personIds, startTime, type, false);
			scoreSum(parameters);
		}
		return info;
	}
	
	/**
	 * Each type gets a new one-element id list and isPerson set to true, so its query filters on a
	 * single person column.
	 */
	public KmsIntegralInfo  personMonthScoreSum(String orgId, Date startTime) throws Exception{
		KmsIntegralInfo info  = new KmsIntegralInfo();
		for (IntegralTypes type : IntegralTypes.values()) {
			List<String> orgIds = new ArrayList<String>();
			orgIds.add(orgId);
			ScoreParameters parameters = new ScoreParameters(info, null, orgIds, startTime, type, true);
			scoreSum(parameters);
		}
		return info;
	}
	
	private void scoreSum(ScoreParameters parameters) throws HibernateException, Exception {
		// The month holding startTime sets the range: doc_create_time from the "first" value
		// inclusive up to the "last" value exclusive.
		Map<String, Date> map = KmsIntegralUtil.getMonthFirstAndLastday(parameters.getStartTime());
		Date startDate = map.get("first");
		Date endDate = map.get("last");
		
		IntegralTypes type = parameters.getType();
		// For exp and one person this gives "select sum(exp) as a,sum(riche) as b from
		// kms_integral_person_detail where fd_status=1 and doc_create_time>=:startDate and
		// doc_create_time<:endDate  and fd_person_id=:fdOrgId".
		SQLQuery query = querySQL(new StringBuilder("select ").append(getField(type)).append(" from ")
				.append(getTableName(type)).append(" where fd_status=1")
				.append(" and doc_create_time>=:startDate and doc_create_time<:endDate ").append(buildBlock(parameters)).toString());
		query.setTimestamp("startDate", startDate).setTimestamp("endDate", endDate);	
		if(parameters.isPerson){
			query.setParameter("fdOrgId", parameters.getPersonIds().get(0));
		}else{
		    // Each named parameter is bound only when buildBlock put it into the SQL, so these
		    // checks must stay in step with buildBlock's.
		    if(!ArrayUtil.isEmpty(parameters.getPersonIds())){
		    	query.setParameterList("fdOrgId", parameters.getPersonIds());
		    }
		    if(!ArrayUtil.isEmpty(parameters.getDepartIds())){
		    	query.setParameterList("fdDepartId", parameters.getDepartIds());
		    }
		}
		// 填充到info里面
		fill(query.list(), parameters.getInfo(), type);
	}
	
	// 组织类型为机构或部门(0~3)时返回true
	private boolean isOrgOrDepart(SysOrgElement org) {
		// OR with 3 gives 3 only for types 0 to 3: type 2 gives 3 (true), type 8 gives 11 (false).
		int orgOrDepat = org.getFdOrgType().intValue() | 3;
		if (orgOrDepat == 3) {
			return true;
		}
		return false;
	}
	
	/**
	 * 填充方法
	 * @param recordList
	 * @param integralInfo
	 * @param type
	 */
	private void fill(List<Object[]> recordList, KmsIntegralInfo integralInfo, IntegralTypes type) {
		// Nothing is written for an empty result, so the info fields for this type keep their
		// previous values.
		if (recordList.isEmpty()) {
			return;
		}
 
		Object[] obj = recordList.get(0);
		// A sum over no rows comes back null and is read as 0; other values go through their
		// string form into a Long.
		Long score = Long.valueOf(String.valueOf(obj[0] == null ? 0 : obj[0]));
		Long riches = Long.valueOf(String.valueOf(obj[1] == null ? 0 : obj[1]));
		// Column a goes to the score field and b to the riches field; knowledge fills the doc
		// fields and every type other than exp and knowledge fills the other fields.
		switch (type) {
		case exp:
			integralInfo.setFdExpScore(score);
			integralInfo.setFdExpRiches(riches);
			break;
		case knowledge:
			integralInfo.setFdDocScore(score);
			integralInfo.setFdDocRiches(riches);
			break;
		default:
			integralInfo.setFdOtherScore(score);
			integralInfo.setFdOtherRiches(riches);
			break;
		}
	}
	
	// 生成块
	private String buildBlock(ScoreParameters parameters) {
		// 业务所对应字段
		String block = " ";
		String personField = "fd_person_id"; 
		String departField = "fd_person_Depart_Id";
		// The knowledge table keys records by owner, so it uses owner columns in place of person
		// columns.
		if(parameters.type == IntegralTypes.knowledge){
			personField = "owner_id"; 
			departField = "fd_owner_Depart_Id";
		}
		if(parameters.isPerson){
			block = new StringBuilder(block).append("and ").append(personField).append("=:fdOrgId").toString();
		}else{
			Boolean flag = false;
			if(!ArrayUtil.isEmpty(parameters.getPersonIds())){
				// With persons and departments this builds " and (fd_person_id in(:fdOrgId)  or
				// fd_person_Depart_Id in(:fdDepartId))"; with departments alone there are no
				// parentheses.
				block = new StringBuilder(block).append("and (").append(personField).append(" in(:fdOrgId) ").toString();
				flag = true;
			}
			if(!ArrayUtil.isEmpty(parameters.getDepartIds())){
				if(flag){
					block = new StringBuilder(block).append(" or ").append(departField).append(" in(:fdDepartId)").toString();
					
				}else{
					block = new StringBuilder(block).append("and ").append(departField).append(" in(:fdDepartId)").toString();
				}
			}
			// The closing parenthesis is added only when the person part opened one.
			if(flag){
				block = new StringBuilder(block).append(")").toString();
			}
		}
	   // When both lists are empty in team mode the block is only a space, so the sums cover every
	   // record of the month.
	   return block;
	}
	
	private String getField(IntegralTypes type) {
		if (type == IntegralTypes.other) {
			// The other detail table uses fd_score and fd_riches; the person and target tables use
			// exp and riche.
			return "sum(fd_score) as a,sum(fd_riches) as b";
		}
		return "sum(exp) as a,sum(riche) as b";
	}
	
	private String getTableName(IntegralTypes type) {
		switch (type) {
		case exp:
			return "kms_integral_person_detail";
		case knowledge:
			return "kms_integral_target_detail";
		default:
			return "kms_integral_other_detail";
		}
	}
	
	/**
	 * A given date is returned unchanged; otherwise the earliest doc_create_time among fd_status=1
	 * person detail rows, or null if there are none.
	 */
	public Date getStartDate(Date startDate) throws Exception {
		if(startDate == null){
	      String sql = "select doc_create_time from kms_integral_person_detail where fd_status=1 order by doc_create_time asc";
		  List l = baseDao.getHibernateSession().createSQLQuery(sql).setMaxResults(1).list();
		  if(!ArrayUtil.isEmpty(l)){
			  startDate = (Timestamp)l.get(0);
		  }
		}
		return startDate;	
	}
	
	public Date getEndDate() throws Exception {
		// Only the first started server is used; its log update time ends the range, and null is
		// returned when no server is started.
		List<KmsIntegralServer> serverList = kmsIntegralServerService.getAllStartServer();
		if(!ArrayUtil.isEmpty(serverList)){
			KmsIntegralServer server = serverList.get(0);
			return kmsIntegralServiceLogDao.getLogUpdateTime(server);
		}		
		return null;
	}
	
	private SQLQuery querySQL(String sql) throws Exception{
		// Builds a native SQL query on the DAO's current Hibernate session.
		return baseDao.getHibernateSession().createSQLQuery(sql);
	}
}
