/*
 * Runs a scheduled simulation plan. It reads the job parameter as JSON and takes its nested
 * "lbpmSimulationPlan" JSON string. It maps that string onto a LbpmSimulationPlan bean and passes
 * the bean to the injected plan-execution service. Timestamped start and end banners go to
 * standard output around the work.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExecService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationQuartzService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;

import java.util.Date;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程仿真 定时任务执行
 */
public class LbpmSimulationQuartzServiceImp implements ILbpmSimulationQuartzService {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * 流程仿真计划数据执行 service
     */
    private ILbpmSimulationPlanExecService lbpmSimulationPlanExecService;

    /**
     * The service is wired by setter injection and has to be set before run is called. If it is
     * not set, execPlan fails inside the try block and the failure is only logged.
     */
    public ILbpmSimulationPlanExecService getLbpmSimulationPlanExecService() {
		return lbpmSimulationPlanExecService;
	}

	public void setLbpmSimulationPlanExecService(
			ILbpmSimulationPlanExecService lbpmSimulationPlanExecService) {
		this.lbpmSimulationPlanExecService = lbpmSimulationPlanExecService;
	}

    @Override
    public void run(SysQuartzJobContext context) {
        System.out.println("--------------------------------流程仿真任务开始--------------------------");
        System.out.println("---------------------------------" + DateUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + "---------------------");
        // Every failure here is caught and logged: a missing "lbpmSimulationPlan" key, malformed
        // JSON, a failed bean mapping or a failed execution. None of them reaches the scheduler.
        try {
            //获取当前定时任务的基本数据
            JSONObject contentJson = JSONObject.fromObject(context.getParameter());
            //反序列化出计划 model
            JSONObject jsonPlan = JSONObject.fromObject(contentJson.getString("lbpmSimulationPlan"));
            // JSONObject.toBean copies JSON properties onto LbpmSimulationPlan properties with
            // matching names.
            LbpmSimulationPlan lbpmSimulationPlan = (LbpmSimulationPlan) JSONObject.toBean(jsonPlan, LbpmSimulationPlan.class);
            // 调用 执行 计划 方法
            lbpmSimulationPlanExecService.execPlan(lbpmSimulationPlan);
        } catch (Exception e) {
            logger.error("仿真计划定时任务执行失败", e);
        }
        // The end banner is printed after the catch, so it appears even when the plan failed.
        System.out.println("---------------------------------" + DateUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + "---------------------");
        System.out.println("-----------------------------流程仿真任务结束------------------------------");
    }

}
