/*
 * Runs a simulation plan: each example in the plan's scope becomes one or more simulation
 * contexts, and each context is simulated and its logs saved. An example whose drafter type is "1"
 * yields one run per organization that OrgRule returns from the stored rule, scope and count. Any
 * other example yields a single run, using the drafter stored in the example. All contexts share
 * one plan record. Its id is copied into each run log when the context is built, and the record is
 * saved with the totals after all runs.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeTestLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExecService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanRecordService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule.IRule;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule.OrgRule;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmSimulationPlanExecService implements ILbpmSimulationPlanExecService{

	/**
	 * Used only in draftmanOrgRule to log the count parse and scope lookup failures it then works
	 * around.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * All services below are injected through setters and must be set before execPlan runs.
	 */
	private ILbpmSimulationService lbpmSimulationService;
	private ILbpmSimulationPlanRecordService lbpmSimulationPlanRecordService;
	private ILbpmSimulationExampleService lbpmSimulationExampleService;
	private ILbpmSimulationPlanExampleService lbpmSimulationPlanExampleService;
	private ILbpmSimulationLogService lbpmSimulationLogService;
	private ILbpmSimulationNodeTestLogService lbpmSimulationNodeTestLogService;
	public ILbpmSimulationNodeTestLogService getLbpmSimulationNodeTestLogService() {
		return lbpmSimulationNodeTestLogService;
	}

	public void setLbpmSimulationNodeTestLogService(
			ILbpmSimulationNodeTestLogService lbpmSimulationNodeTestLogService) {
		this.lbpmSimulationNodeTestLogService = lbpmSimulationNodeTestLogService;
	}

	public ILbpmSimulationLogService getLbpmSimulationLogService() {
		return lbpmSimulationLogService;
	}

	public void setLbpmSimulationLogService(
			ILbpmSimulationLogService lbpmSimulationLogService) {
		this.lbpmSimulationLogService = lbpmSimulationLogService;
	}

	public ILbpmSimulationPlanExampleService getLbpmSimulationPlanExampleService() {
		return lbpmSimulationPlanExampleService;
	}

	public void setLbpmSimulationPlanExampleService(
			ILbpmSimulationPlanExampleService lbpmSimulationPlanExampleService) {
		this.lbpmSimulationPlanExampleService = lbpmSimulationPlanExampleService;
	}

	public void setLbpmSimulationExampleService(
			ILbpmSimulationExampleService lbpmSimulationExampleService) {
		this.lbpmSimulationExampleService = lbpmSimulationExampleService;
	}

	public void setLbpmSimulationService(
			ILbpmSimulationService lbpmSimulationService) {
		this.lbpmSimulationService = lbpmSimulationService;
	}

	public ILbpmSimulationService getLbpmSimulationService() {
		return lbpmSimulationService;
	}

	public ILbpmSimulationExampleService getLbpmSimulationExampleService() {
		return lbpmSimulationExampleService;
	}

	public ILbpmSimulationPlanRecordService getLbpmSimulationPlanRecordService() {
		return lbpmSimulationPlanRecordService;
	}

	public void setLbpmSimulationPlanRecordService(
			ILbpmSimulationPlanRecordService lbpmSimulationPlanRecordService) {
		this.lbpmSimulationPlanRecordService = lbpmSimulationPlanRecordService;
	}

	/**
	 * Totals come from counting runs, not examples. For example, an example of type "1" with three
	 * organizations (two succeed) plus a plain example that succeeds gives total 4, success 3,
	 * fail 1.
	 */
	@Override
	public void execPlan(LbpmSimulationPlan lbpmSimulationPlan) throws Exception {
		//创建执行记录
		LbpmSimulationPlanRecord lbpmSimulationPlanRecord = new LbpmSimulationPlanRecord();
		lbpmSimulationPlanRecord.setFdPlanId(lbpmSimulationPlan.getFdId());
		lbpmSimulationPlanRecord.setFdExecDate(new Date());
		//查询计划范围
		List<LbpmSimulationExample> examples = lbpmSimulationPlanExampleService.getExampleByPlan(lbpmSimulationPlan);
		int iTotal = 0;
		int iSuccess = 0;
		// A null or empty scope still saves a record, with all three counts at zero.
		if(examples!=null && examples.size() > 0) {
			for (LbpmSimulationExample lbpmSimulationExample : examples) {
				//判断起草人取值类型(0 指定起草人 1 起草人集合)
				if (lbpmSimulationExample.getFdDraftmanType() != null
						&& "1".equals(lbpmSimulationExample.getFdDraftmanType())) {
					//起草人取值类型为起草人集合(范围内组织取第一个  取值规则 规则内组织取值) 多个测试用例
					List<SysOrgElement> orgPool = draftmanOrgRule(lbpmSimulationExample);
					//生成测试上下文
					for (SysOrgElement identity : orgPool) {
						// Counted before the run; if startSimulation or saveLog throws, execPlan
						// stops and the plan record is not saved.
						iTotal++;
						// Each organization gets its own context, so node logs, route and run log
						// are not shared between runs.
						LbpmSimulationContext lbpmSimulationContext = initLbpmSimulationContext(lbpmSimulationExample, lbpmSimulationPlanRecord);
						// Replaces the drafter that the context constructor read from the example.
						lbpmSimulationContext.setIdentity(identity);
						//测试
						lbpmSimulationService.startSimulation(lbpmSimulationContext);
						saveLog(lbpmSimulationContext);
						// Unboxed here, so startSimulation must leave simulationType non-null.
						if (lbpmSimulationContext.getSimulationType())
							iSuccess++;
					}
				} else {
					// Any drafter type other than "1", including null, runs the example once with
					// its stored drafter.
					iTotal++;
					LbpmSimulationContext lbpmSimulationContext = initLbpmSimulationContext(lbpmSimulationExample, lbpmSimulationPlanRecord);
					lbpmSimulationService.startSimulation(lbpmSimulationContext);
					saveLog(lbpmSimulationContext);
					if (lbpmSimulationContext.getSimulationType())
						iSuccess++;
				}
			}
		}
		// Fail is derived, not counted: total minus success.
		lbpmSimulationPlanRecord.setFdTotal(iTotal);
		lbpmSimulationPlanRecord.setFdSuccess(iSuccess);
		lbpmSimulationPlanRecord.setFdFail(iTotal - iSuccess);
		lbpmSimulationPlanRecordService.save(lbpmSimulationPlanRecord);
	}

	/**
	 * Builds the context from the example, then links it to the shared plan record and copies the
	 * record's id into the run log.
	 */
	private LbpmSimulationContext  initLbpmSimulationContext(LbpmSimulationExample lbpmSimulationExample,
			LbpmSimulationPlanRecord lbpmSimulationPlanRecord) throws Exception{
		LbpmSimulationContext lbpmSimulationContext = new LbpmSimulationContext(lbpmSimulationExample);
		//设置历史执行记录
		lbpmSimulationContext.setLbpmSimulationPlanRecord(lbpmSimulationPlanRecord);
		//设置历史执行记录id
		lbpmSimulationContext.getLbpmSimulationLog().setFdPlanRecordId(lbpmSimulationPlanRecord.getFdId());
		return lbpmSimulationContext;
	}

	/**
	 * The run log is saved first, then each node log is added; the list is non-null because the
	 * example-based constructor creates it.
	 */
	private void saveLog(LbpmSimulationContext lbpmSimulationContext) throws Exception{
		lbpmSimulationLogService.save(lbpmSimulationContext.getLbpmSimulationLog());
		List<LbpmSimulationNodeTestLog> list = lbpmSimulationContext.getLbpmSimulationNodeTestLogs();
		for(LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog: list){
			lbpmSimulationNodeTestLogService.add(lbpmSimulationNodeTestLog);
		}
	}

	/**
	 * Reads three entries of the example's data: rule, scope and count. A count that is not a
	 * number is logged and left at 0, and a failed scope lookup is logged and leaves the scope
	 * null. Either way, OrgRule still runs with those values; for example "3" gives 3, while "abc"
	 * gives 0.
	 */
	private List<SysOrgElement> draftmanOrgRule(LbpmSimulationExample lbpmSimulationExample){
		List<SysOrgElement> result = null;
		//机构对象ISysOrgCoreService
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
		String draftmanRule = lbpmSimulationExample.getData("sDraftmanRule").getString("dataValue");
		String draftmanScope = lbpmSimulationExample.getData("address_value_scope_draftman").getString("dataValue");
		String strNum = lbpmSimulationExample.getData("sysOrgElement_draftman_num").getString("dataValue");
		int iNum = 0;
		if(strNum!=null && !strNum.isEmpty()){
			try{
				iNum = Integer.parseInt(strNum);
			}catch (Exception e){
				logger.error("取值范围转换失败",e);
			}
		}
		List<SysOrgElement> orgScope = null;
		try {
			// The scope is stored as semicolon-separated ids, so "a;b" is looked up as the keys
			// "a" and "b".
			orgScope = sysOrgCoreService.findByPrimaryKeys(draftmanScope.split(";"));
		}catch (Exception e){
			logger.error("获取起草人范围失败",e);
		}
		// The organizations to run with are whatever this rule's exec returns for the scope and
		// count.
		IRule<SysOrgElement> rule = new OrgRule(orgScope,iNum);
		result = rule.exec();
		return result;
	}
}
