/*
 * Pushes employees from the organization store to Ctrip's multiple-employee sync service as a
 * scheduled incremental job. addZlPersonToCtrip reads the last successful sync time from a
 * SysAppConfig record, or creates that record on the first run. It picks the persons to send
 * through findSysOrgPerson and hands them to synPersonToTrip. synPersonToTrip sends them in
 * batches of 50, each with a fresh ticket, and builds each request through
 * buildAuthenticationListRequst and buildAuthencationEntity. The stored time is moved forward by
 * updateSysAppConfig only when no batch reported a failure.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import corp.openapicalls.contract.employee.Authentication;
import corp.openapicalls.contract.employee.AuthenticationInfoList;
import corp.openapicalls.contract.employee.AuthenticationInfoListResponse;
import corp.openapicalls.contract.employee.AuthenticationListRequst;
import corp.openapicalls.contract.employee.ErrorMessage;
import corp.openapicalls.contract.ordercontroller.ticket.OrderSearchTicketResponse;
import corp.openapicalls.service.employee.MultipleEmployeeSyncService;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsscCtripSynPersonServiceImp{
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(FsscCtripSynPersonServiceImp.class);
	/**
	 * The four services are injected through the setters below and must all be set before any sync
	 * method runs; none of the methods checks them for null.
	 */
	private ISysAppConfigService sysAppConfigService;
	
	private ISysOrgPersonService sysOrgPersonService;
	
	private ISysOrgCoreService sysOrgCoreService;
	
	private IFsscCtripAppMessageService fsscCtripAppMessageService;
	public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
		this.sysAppConfigService = sysAppConfigService;
	}
	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	
	public void setFsscCtripAppMessageService(
			IFsscCtripAppMessageService fsscCtripAppMessageService) {
		this.fsscCtripAppMessageService = fsscCtripAppMessageService;
	}
	/**
	 * 增量同步
	 */
	public void addZlPersonToCtrip(SysQuartzJobContext context) throws Exception{
		// The job log is collected in this builder, passed down to every synPersonToTrip call, and
		// handed to the quartz context once at the end.
		StringBuilder logMessage = new StringBuilder("=====【携程对接组件】组织架构员工同步到携程(增量同步员工信息) 开始=========");
		logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
		LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"人事接口定时任务开始");
		// Combined with |= across every app configuration, so a failure for any one app keeps the
		// stored sync time from advancing.
		boolean synFailed=false;
		// Captured before any person is queried, so persons changed while the push is running are
		// picked up again on the next run instead of being skipped.
		Date synStartTime=new Date();
		// An empty string here means the config record did not exist yet, so no time filter is
		// applied and every available person is selected.
		String fdAlterTime=this.addOrListAppConfigPersontime();
		String fdtype=FsscCtripAppUtil.getAppType();
		HQLInfo hqlInfo=new HQLInfo();
		List<FsscCtripAppMessage> fsscCtripAppMessageList=fsscCtripAppMessageService.findList(hqlInfo);
		// In "all" mode only the first app configuration is used, and the persons are not
		// restricted by organization; with no configurations, nothing is pushed. Any type other
		// than "all" or "only" pushes nothing but still lets the sync time advance.
		if("all".equals(fdtype)){
			List<SysOrgPerson> sysOrgPersonList=this.findSysOrgPerson(fdAlterTime, null);
			if (!ArrayUtil.isEmpty(fsscCtripAppMessageList)) {
				synFailed|=this.synPersonToTrip(fsscCtripAppMessageList.get(0),sysOrgPersonList,logMessage);
			}
		}else if("only".equals(fdtype)){
			// In "only" mode each app configuration sends just the persons inside its own
			// organization list. Configurations without an app key, or whose organizations expand
			// to no persons, are skipped and cannot set synFailed.
			for(FsscCtripAppMessage fsscCtripAppMessage:fsscCtripAppMessageList){
				List<SysOrgElement> fdOrgList=fsscCtripAppMessage.getFdSynOrgList();
				String fdAppKey=fsscCtripAppMessage.getFdAppKey();
				if(StringUtil.isNull(fdAppKey)){
					continue;
				}
				// Expanding an empty organization list must give no ids, because findSysOrgPerson
				// treats an empty or null id list as "no restriction".
				List<String> sysPersons = sysOrgCoreService.expandToPersonIds(fdOrgList);
				if(ArrayUtil.isEmpty(sysPersons)){
					continue;
				}
				List<SysOrgPerson> sysOrgPersonList=this.findSysOrgPerson(fdAlterTime, sysPersons);
				synFailed|=this.synPersonToTrip(fsscCtripAppMessage,sysOrgPersonList,logMessage);
			}
		}
		//更新配置表的修改时间
		if(!synFailed){
			// The stored value becomes the time this run started, not when it ended.
			this.updateSysAppConfig(synStartTime);
		}
		LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"人事接口定时任务结束");
		context.logMessage(logMessage.toString());
	}
	
	/**
	 * 获取或者新增记录时间
	 * @return
	 * @throws Exception
	 */
	public String addOrListAppConfigPersontime()throws Exception{
		// The record is found by the fixed pair of fdKey (this class's name) and fdField;
		// updateSysAppConfig looks it up by the same pair.
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("sysAppConfig.fdKey=:fdKey and sysAppConfig.fdField=:fdField");
		hqlInfo.setParameter("fdKey","com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynPersonServiceImp");
		hqlInfo.setParameter("fdField","fdPersonsToCtripTime");
		List<SysAppConfig> sysAppConfigList=sysAppConfigService.findList(hqlInfo);
		if(!ArrayUtil.isEmpty(sysAppConfigList)){
			SysAppConfig sysAppConfig=sysAppConfigList.get(0);
			return sysAppConfig.getFdValue();
		}else{
			// On the first run the record is created with the current time, but "" is returned, so
			// this run's query is not limited by time.
			SysAppConfig sysAppConfig=new SysAppConfig();
			sysAppConfig.setFdKey("com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynPersonServiceImp");
			sysAppConfig.setFdValue(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
			sysAppConfig.setFdField("fdPersonsToCtripTime");
			sysAppConfigService.add(sysAppConfig);
			return "";
		}
	}
	
	/**
	 * 同步携程人事信息
	 * @param sysOrgPersonList
	 * @return
	 * @throws Exception 
	 */
	private boolean synPersonToTrip(FsscCtripAppMessage fsscCtripAppMessage,List<SysOrgPerson> sysOrgPersonList,StringBuilder logMessage) throws Exception{
			// Returns true if any batch failed at the service, threw, or could not get a ticket
			// for the final partial batch.
			boolean synFailed=false;
			List<SysOrgPerson> sysOrgPersonNewList=new ArrayList<SysOrgPerson>();
			// Counts accepted persons starting at 1, so after the loop i-1 is the number of
			// persons sent. For example, with 120 accepted persons, batches go out at i=50 and
			// i=100, the last 20 go after the loop, and i ends at 121.
			int i=1;
			for(SysOrgPerson sysOrgPerson:sysOrgPersonList){
				// Persons with no login name or with one of the three reserved login names are
				// dropped and do not advance the counter.
				if(sysOrgPerson.getFdLoginName() != null && !"everyone".equals(sysOrgPerson.getFdLoginName())
						&& !"admin".equals(sysOrgPerson.getFdLoginName()) && !"anonymous".equals(sysOrgPerson.getFdLoginName())){
					sysOrgPersonNewList.add(sysOrgPerson);
					// Checked after the person is added, so each full batch holds exactly 50
					// persons when the ticket request succeeds.
					if(i%50==0) {
						LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"每50结果:"+i);
						// A new employee-sync ticket is requested for every batch, using this
						// configuration's app key and security value.
						OrderSearchTicketResponse ticketResponse= CorpTicketService.getEmployeeSyncTicket(fsscCtripAppMessage.getFdAppKey(),fsscCtripAppMessage.getFdAppSecurity(),"");
						 if (ticketResponse!=null && ticketResponse.getStatus()!=null 
								 && ticketResponse.getStatus().getSuccess() ) {
							 AuthenticationListRequst authenticationListRequst=this.buildAuthenticationListRequst(fsscCtripAppMessage,ticketResponse.getTicket(),sysOrgPersonNewList);	
							 LOGGER.info("数据"+i+"批次中更新请求报文"+JSONObject.toJSONString(authenticationListRequst));
							  try {
								  MultipleEmployeeSyncService empoyeeSyncService = new MultipleEmployeeSyncService();			    		
								  AuthenticationInfoListResponse authenticationInfoListResponse = empoyeeSyncService.MultipleEmployeeSync(authenticationListRequst);
								  String result=authenticationInfoListResponse.getResult();
									LOGGER.info("数据"+i+"批次中更新结果:"+result);
								  if (authenticationInfoListResponse!=null) {
									// Only these two result strings count as failure; any other
									// result is just logged. Each ErrorMessage sequence is the
									// person's fdNo set in buildAuthenticationListRequst.
									if ("Failed".equals(result) || "Contains errors".equals(result)) {
										synFailed=true;
										List<ErrorMessage> errorMessages=authenticationInfoListResponse.getErrorMessageList();
										if(errorMessages!=null && errorMessages.size()>0){
											for(ErrorMessage errorMessage:errorMessages){
												LOGGER.info("有问题数据记录结果:"+DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+i+"数据批次中,编号"+errorMessage.getSequence()+"的错误提示 "+errorMessage.getMessage());
												LOGGER.error(JSONObject.toJSONString(errorMessage));
												logMessage.append(JSONObject.toJSONString(errorMessage));
											}
										}
									}
									LOGGER.info(authenticationInfoListResponse.getResult());
									logMessage.append(authenticationInfoListResponse.getResult());
								}
								} catch (Exception e) {
									e.printStackTrace();
									synFailed=true;
									LOGGER.error(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程人事增量同步,批次"+i+"出错,错误信息:"+e);
									logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程人事增量同步,批次"+i+"出错,错误信息:"+e);
								}
							  // The batch list is cleared only when a ticket was obtained. When
							  // the ticket fails, the persons stay in the list and are sent with
							  // the next batch, for example 100 persons at i=100.
							  sysOrgPersonNewList=new ArrayList<SysOrgPerson>();
						 }else {
							 LOGGER.error(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程增量人事请求同步Ticket认证失败");
							 logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程增量人事请求同步Ticket认证失败");
						 }
					}
					    // Sits inside the login-name check, so it counts only accepted persons.
					    i=i+1;
				}
			}
			LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"增量人事同步到携程结束时数量:"+(i-1));
			// Sends the remainder of fewer than 50 persons, plus any persons kept after an earlier
			// ticket failure.
			if(!ArrayUtil.isEmpty(sysOrgPersonNewList)){
				OrderSearchTicketResponse ticketResponse= CorpTicketService.getEmployeeSyncTicket(fsscCtripAppMessage.getFdAppKey(),fsscCtripAppMessage.getFdAppSecurity(),"");
				if (ticketResponse!=null && ticketResponse.getStatus()!=null
						&& ticketResponse.getStatus().getSuccess() ) {
					 AuthenticationListRequst authenticationListRequst=this.buildAuthenticationListRequst(fsscCtripAppMessage,ticketResponse.getTicket(),sysOrgPersonNewList);
					 try {
						 LOGGER.info("数据"+i+"批次中更新请求报文"+JSONObject.toJSONString(authenticationListRequst));
						 MultipleEmployeeSyncService empoyeeSyncService = new MultipleEmployeeSyncService();
						 AuthenticationInfoListResponse authenticationInfoListResponse = empoyeeSyncService.MultipleEmployeeSync(authenticationListRequst);
						 String result=authenticationInfoListResponse.getResult();
						LOGGER.info("数据"+i+"批次中更新结果:"+result);
						if (authenticationInfoListResponse!=null) {
							if ("Failed".equals(result) || "Contains errors".equals(result)) {
								synFailed=true;
								List<ErrorMessage> errorMessages=authenticationInfoListResponse.getErrorMessageList();
								if(errorMessages!=null && errorMessages.size()>0){
									for(ErrorMessage errorMessage:errorMessages){
										LOGGER.error("有问题数据记录结果:"+DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+i+"数据批次中,编号"+errorMessage.getSequence()+"的错误提示 "+errorMessage.getMessage());
										LOGGER.error(JSONObject.toJSONString(errorMessage));
										logMessage.append(JSONObject.toJSONString(errorMessage));
									}
								}
							}
							LOGGER.info(authenticationInfoListResponse.getResult());
							logMessage.append(authenticationInfoListResponse.getResult());
						}
					 } catch (Exception e) {
							e.printStackTrace();
							synFailed=true;
							LOGGER.error(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程人事增量同步,批次"+i+"出错,错误信息:"+e);
							logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程人事增量同步,批次"+i+"出错,错误信息:"+e);
						}
					 
				} else {
					 // Here a ticket failure marks the whole sync as failed, which keeps the
					 // stored sync time from advancing.
					 synFailed=true;
					 LOGGER.error(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程增量人事请求同步Ticket认证失败");
					 logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)+"携程增量人事请求同步Ticket认证失败");
				}
			}
			// The count logged includes persons later skipped for an empty fdNo, because the
			// counter advances before the request is built.
			logMessage.append("定时任务结束,同步了"+(i-1)+"条数据"+DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
		return synFailed;
	}

	/**
	 * 创建请求report
	 * @param ticket
	 * @param sysOrgPersonList
	 * @return
	 * @throws Exception
	 */
	private AuthenticationListRequst buildAuthenticationListRequst(FsscCtripAppMessage fsscCtripAppMessage,String ticket, List<SysOrgPerson> sysOrgPersonList) throws Exception {
		// Builds one request for a whole batch. The ticket, corporation id and app key are set
		// once for the request, and the request holds one entry per person.
		List<AuthenticationInfoList> authenticationInfoLists=new ArrayList<AuthenticationInfoList>();
		
		Authentication authencationEntity=new Authentication();
		
		for(SysOrgPerson sysOrgPerson:sysOrgPersonList){
				// Persons without an fdNo are left out of the request but still count in the
				// caller's total. A batch with none left yields an empty list, which is still
				// sent.
				String fdNo=sysOrgPerson.getFdNo();
				//fdNo为编号 不存在 不推送
				if(StringUtil.isNull(fdNo)){
					continue;
				}
		        authencationEntity = this.buildAuthencationEntity(fsscCtripAppMessage,sysOrgPerson);	
		        AuthenticationInfoList authenticationInfoList=new AuthenticationInfoList();
		        // The fdNo is used as the entry's sequence, which lets the service's error
		        // messages be matched back to a person.
		        authenticationInfoList.setSequence(sysOrgPerson.getFdNo());
				authenticationInfoList.setAuthentication(authencationEntity);
				authenticationInfoLists.add(authenticationInfoList);
		  }
		  AuthenticationListRequst authenticationListRequst = new AuthenticationListRequst();
		  authenticationListRequst.setTicket(ticket);
		  authenticationListRequst.setCorporationID(fsscCtripAppMessage.getFdCorpId());
		  authenticationListRequst.setAppkey(fsscCtripAppMessage.getFdAppKey());
		  authenticationListRequst.setAuthenticationInfoList(authenticationInfoLists);
		return authenticationListRequst;
	}

	/**
	 * 构建员工请求实体
	 * @param sysOrgPerson
	 * @return
	 * @throws Exception 
	 */
	private Authentication buildAuthencationEntity(FsscCtripAppMessage fsscCtripAppMessage,SysOrgPerson sysOrgPerson) throws Exception {
		// Each person gets a new entity that combines fields from the app configuration
		// (sub-account name, employee-id formula) with fields from the person record.
		Authentication authencationEntity=new Authentication();
		authencationEntity.setSubAccountName(fsscCtripAppMessage.getFdSubAccountName());
		FormulaParser parser = FormulaParser.getInstance(sysOrgPerson);
		// The employee ID is not a fixed field. It is the result of evaluating the configured fdEm
		// formula against this person, and String.valueOf turns a null result into the text
		// "null".
		String employeeId=String.valueOf(parser.parseValueScript(fsscCtripAppMessage.getFdEm()));//工号字段维护
		authencationEntity.setEmployeeID(employeeId);
		authencationEntity.setName(sysOrgPerson.getFdName());
		authencationEntity.setEmail(sysOrgPerson.getFdEmail());
		// "A" for an available person, "I" otherwise. Persons reaching this method come only from
		// findSysOrgPerson, which selects available persons, so this class always sends "A".
		String fdIsAvailable="I";
		if(sysOrgPerson.getFdIsAvailable()){
			fdIsAvailable="A";
		}
		authencationEntity.setValid(fdIsAvailable);
		// Both booking-class values are the same fixed strings for every person, whatever the
		// configuration.
		authencationEntity.setIsBookClass("F");
		authencationEntity.setIntlBookClassBlock("C;F;SY");
		return authencationEntity;
	}
	/**
	 * 获取增量的人员
	 * @param fdAlterTime
	 * @return
	 */
	private List<SysOrgPerson> findSysOrgPerson(String fdAlterTime,List<String> fdPersonIds) throws Exception{
		List<SysOrgPerson> sysOrgPersonList = new ArrayList<SysOrgPerson>();
		HQLInfo hqlInfo=new HQLInfo();
		// Only available persons are selected; persons who became unavailable are never found by
		// this query.
		hqlInfo.setWhereBlock("sysOrgPerson.fdIsAvailable=:fdIsAvailable ");
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		// The comparison is strictly greater than, so a person altered at exactly the stored
		// second is not selected again. The string must follow DateUtil.PATTERN_DATETIME, the
		// pattern used when it was stored.
		if(StringUtil.isNotNull(fdAlterTime)){
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()+" and sysOrgPerson.fdAlterTime > :fdAlterTime ");
			hqlInfo.setParameter("fdAlterTime", DateUtil.convertStringToDate(fdAlterTime, DateUtil.PATTERN_DATETIME));
		}
		// A null or empty id list adds no id condition, which is how the "all" mode selects
		// persons from the whole organization.
		if(fdPersonIds != null && fdPersonIds.size() > 0) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and " + HQLUtil.buildLogicIN("sysOrgPerson.fdId", fdPersonIds));
		}
		
	    // Replaces the list created above, so that initial empty list is only a placeholder.
	    sysOrgPersonList = sysOrgPersonService.findList(hqlInfo);
		return  sysOrgPersonList;
	}
	
	/**
	 * 更新配置表的修改时间
	 * @throws Exception
	 */
	public void updateSysAppConfig(Date synStartTime)throws Exception{
		// Looks up the same fdKey and fdField pair as addOrListAppConfigPersontime, which creates
		// the record before any sync runs.
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("sysAppConfig.fdKey=:fdKey and sysAppConfig.fdField=:fdField");
		hqlInfo.setParameter("fdKey","com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynPersonServiceImp");
		hqlInfo.setParameter("fdField","fdPersonsToCtripTime");
		List<SysAppConfig> sysAppConfigList=sysAppConfigService.findList(hqlInfo);
		// If the record is missing, nothing is written and the method returns quietly.
		if(!ArrayUtil.isEmpty(sysAppConfigList)){
			SysAppConfig sysAppConfig=sysAppConfigList.get(0);
			sysAppConfig.setFdValue(DateUtil.convertDateToString(synStartTime, DateUtil.PATTERN_DATETIME));
			sysAppConfigService.update(sysAppConfig);
		}
	}
	
}
