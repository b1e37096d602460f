/*
 * Manages simulation plans: saving a plan from a form together with its example links, scheduling
 * a quartz job for enabled plans, deleting plans along with their job, paging plans by filter, and
 * listing a plan's examples as text/value pairs. savePlan saves the form and replaces the plan's
 * links through the plan-example service. When the plan's fdUseType is true, it registers a
 * scheduler context keyed by the plan id, and deletePlan removes the job under that same key
 * before soft-deleting. Plans are soft-deleted through fdDeleteFlag, and findList returns only
 * unflagged ones. The three collaborating services are injected through setters and must be set
 * before these methods run.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanExample;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanExampleService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmSimulationPlanServiceImp extends BaseServiceImp implements ILbpmSimulationPlanService {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private  ILbpmSimulationExampleService lbpmSimulationExampleService;

	private ILbpmSimulationPlanExampleService lbpmSimulationPlanExampleService;

	/**
	 * Scheduler service. Jobs are keyed by the plan's fdId, which setQuartzInfo sets and both
	 * deletePlan methods rely on.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	public ISysQuartzCoreService getSysQuartzCoreService() {
		return sysQuartzCoreService;
	}

	public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}



	public ILbpmSimulationPlanExampleService getLbpmSimulationPlanExampleService() {
		return lbpmSimulationPlanExampleService;
	}

	public void setLbpmSimulationPlanExampleService(ILbpmSimulationPlanExampleService lbpmSimulationPlanExampleService) {
		this.lbpmSimulationPlanExampleService = lbpmSimulationPlanExampleService;
	}

	public ILbpmSimulationExampleService getLbpmSimulationExampleService() {
		return lbpmSimulationExampleService;
	}

	public void setLbpmSimulationExampleService(ILbpmSimulationExampleService lbpmSimulationExampleService) {
		this.lbpmSimulationExampleService = lbpmSimulationExampleService;
	}


	@Override
	public void save(LbpmSimulationPlan lbpmSimulationPlan) throws Exception {
		add(lbpmSimulationPlan);
	}

	@Override
	public void update(LbpmSimulationPlan lbpmSimulationPlan) throws Exception {
		add(lbpmSimulationPlan);

	}

	@Override
	public void delete(LbpmSimulationPlan lbpmSimulationPlan) throws Exception {
		// Soft delete: the plan row stays but findList no longer returns it.
		lbpmSimulationPlan.setFdDeleteFlag(true);
		add(lbpmSimulationPlan);
	}

	@Override
	public LbpmSimulationPlan getById(String id) throws Exception {
		return (LbpmSimulationPlan) findByPrimaryKey(id);
	}

	@Override
	public void deletePlan(String id) throws Exception {
		// The order is: record the delete with UserOperHelper, drop the scheduled job under the
		// plan id, then flag the plan.
		LbpmSimulationPlan lbpmSimulationPlan = (LbpmSimulationPlan) this.findByPrimaryKey(id);
		UserOperHelper.logDelete(lbpmSimulationPlan);
		sysQuartzCoreService.delete(lbpmSimulationPlan, lbpmSimulationPlan.getFdId());
		this.delete(lbpmSimulationPlan);
	}

	@Override
	public void deletePlan(String[] ids) throws Exception {
		// Each plan is handled like the single-id deletePlan, except that no UserOperHelper record
		// is written.
		for (int i = 0; i < ids.length; i++) {

			// From the second plan on, the session is flushed so the previous plan's flag change
			// is written before the next plan is loaded.
			if (i > 0) {
				this.flushHibernateSession();
			}
			//删除定时任务
			LbpmSimulationPlan lbpmSimulationPlan = (LbpmSimulationPlan) this.findByPrimaryKey(ids[i]);
			sysQuartzCoreService.delete(lbpmSimulationPlan, lbpmSimulationPlan.getFdId());

			// This calls the flag-setting delete(LbpmSimulationPlan) above, like the single delete.
			this.delete(lbpmSimulationPlan);
		}

	}


	@Override
	public String savePlan(IExtendForm form, RequestContext requestContext){
		try {
			String planId= this.add(form,requestContext);
			if (StringUtil.isNotNull(planId)){
				String exampleIds=requestContext.getParameter("exampleIds");
				// Existing links are removed first, so the submitted set replaces the old one. If
				// exampleIds is empty, the plan is left with no links and no job is scheduled.
				lbpmSimulationPlanExampleService.deleteByPlanId(planId);
				if (StringUtil.isNotNull(exampleIds)) {
					// Ids are separated by semicolons, so "a;b" becomes ["a", "b"]. Only ids that
					// resolve to existing examples become links.
					List<LbpmSimulationExample> list =lbpmSimulationExampleService.findByPrimaryKeys(exampleIds.split(";"));
					if(list!=null && list.size()>0) {
						for (LbpmSimulationExample lbpmSimulationExample:list){
							LbpmSimulationPlanExample lbpmSimulationPlanExample=new LbpmSimulationPlanExample();
							lbpmSimulationPlanExample.setFdPlanId(planId);
							lbpmSimulationPlanExample.setFdExampleId(lbpmSimulationExample.getFdId());
							lbpmSimulationPlanExampleService.add(lbpmSimulationPlanExample);
						}
						// 如果是启用的会设置定时任务
						LbpmSimulationPlan lbpmSimulationPlan=this.getById(planId);
						if(lbpmSimulationPlan.getFdUseType()) {
							setQuartzInfo(lbpmSimulationPlan);
						}
						return null;
					}else{
						return null;
					}
				}
			}
		} catch (Exception e) {
			logger.error("流程仿真计划保存失败",e);
		}
			return null;

	}

	/**
	 * Builds a scheduler context that calls the "run" method of lbpmSimulationQuartzService,
	 * starting from the plan's fdBeginDate.
	 */
	private void setQuartzInfo(LbpmSimulationPlan lbpmSimulationPlan) {
		try{
			SysQuartzModelContext context = new SysQuartzModelContext();
			Calendar c = Calendar.getInstance();
			c.setTime(lbpmSimulationPlan.getFdBeginDate());
			String corn=getCronExpression(c,lbpmSimulationPlan);
			// Repeat type "1" passes the Calendar itself to the context; every other type passes
			// the string from getCronExpression.
			if("1".equals(lbpmSimulationPlan.getFdRepeatType())) {
				context.setQuartzCronExpression(c);
			}else {
				context.setQuartzCronExpression(corn);
			}
			context.setQuartzJobMethod("run");
			context.setQuartzJobService("lbpmSimulationQuartzService");
			context.setQuartzLink(ModelUtil.getModelUrl(lbpmSimulationPlan));
			JSONObject parameter=new JSONObject();
			// The whole plan is serialized to JSON and nested under the key "lbpmSimulationPlan"
			// in the job parameter.
			parameter.put("lbpmSimulationPlan", lbpmSimulationPlan.toJson().toString());
			context.setQuartzParameter(parameter.toString());
			// Keying the job by plan id is what lets deletePlan find and remove it.
			context.setQuartzKey(lbpmSimulationPlan.getFdId());
			context.setQuartzRequired(true);
			context.setQuartzSubject("流程仿真计划任务：【" + lbpmSimulationPlan.getFdPlanName() + "】");
			sysQuartzCoreService.saveScheduler(context, lbpmSimulationPlan);
		} catch (Exception e) {
			// The failure is logged and not thrown, so savePlan still finishes with the plan and
			// its links saved.
			logger.error("流程仿真计划定时任务创建失败",e);
		}
	}

	/**
	 * Builds a Quartz cron string of second, minute, hour, day of month, month and day of week
	 * from the begin date. For a start of 08:30:15 on the 12th, repeat type "3" gives "15 30 8 12
	 * * ? ". Any other type gives "15 30 8 * * ? ", which fires every day at that time.
	 */
	private String getCronExpression(Calendar c, LbpmSimulationPlan lbpmSimulationPlan) {
		StringBuffer rtn = new StringBuffer();
		rtn.append(c.get(Calendar.SECOND)).append(' ');
		rtn.append(c.get(Calendar.MINUTE)).append(' ');
		rtn.append(c.get(Calendar.HOUR_OF_DAY)).append(' ');
		if ("3".equals(lbpmSimulationPlan.getFdRepeatType())) {
			rtn.append(c.get(Calendar.DATE)).append(' ');
		} else {
			rtn.append("*").append(' ');
		}
		// The month is always "*" and the day of week "?". The string ends with a trailing space.
		rtn.append("*").append(" ? ");
		return rtn.toString();
	}

	/**
	 * Prints the expression for the current time with the day of month filled in, matching the "3"
	 * branch of getCronExpression.
	 */
	public static void main(String[] args) {
		Calendar c = Calendar.getInstance();
		Date publishday= new Date();
		c.setTime(publishday);
		StringBuffer rtn = new StringBuffer();
		rtn.append(c.get(Calendar.SECOND)).append(' ');
		rtn.append(c.get(Calendar.MINUTE)).append(' ');
		rtn.append(c.get(Calendar.HOUR_OF_DAY)).append(' ');
		rtn.append(c.get(Calendar.DATE)).append(' ');
		rtn.append("*").append(" ? ");
		System.out.println(rtn.toString());
	}


	@Override
	public JSONArray findExampleByPlanId(String planId) {
		JSONArray jsonArray=new JSONArray();
		try {
	        LbpmSimulationPlan lbpmSimulationPlan = (LbpmSimulationPlan) this.findByPrimaryKey(planId);
			List<LbpmSimulationExample> models = lbpmSimulationPlanExampleService.getExampleByPlan(lbpmSimulationPlan);
			// getExampleByPlan returns null for a plan without links. The exception this raises
			// here is caught below, so the caller gets an empty array.
			for (int i = 0; i < models.size(); i++) {
				LbpmSimulationExample example=models.get(i);
				Map<String,String> hashMap=new HashMap<>();
				hashMap.put("text", example.getFdTitle());
				hashMap.put("value", example.getFdId());
				jsonArray.add(hashMap);
			}
			return jsonArray;
		} catch (Exception e) {
			logger.error("",e);
		}
		return jsonArray;
	}


	/**
	 * 设置参数
	 *
	 * @param sb
	 * @param Parameter
	 */
	private void setHqlParameter(StringBuffer sb, Map<String, Object> Parameter) {
		// Each map key is appended as a property name of lbpmSimulationPlan, and setParameter must
		// bind a value under the same key. For example, {fdPlanName, fdUseType} appends " and
		// lbpmSimulationPlan.fdPlanName like :fdPlanName and
		// lbpmSimulationPlan.fdUseType=:fdUseType".
		for (Iterator<Map.Entry<String, Object>> iterator = Parameter.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			if ("fdPlanName".equals(key)) {
				sb.append(" and lbpmSimulationPlan.").append(key).append(" like :").append(key);
				continue;
			}
			sb.append(" and lbpmSimulationPlan.").append(key).append("=:").append(key);

		}
	}

	//模糊查询的替换
	private void setParameter(HQLInfo hqlInfo, Map<String, Object> parameter) {
		// Only fdPlanName is wrapped in percent signs, so "abc" is bound as "%abc%" and matches
		// plan names containing it. All other values are bound unchanged.
		for (Iterator<Map.Entry<String, Object>> iterator = parameter.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			if ("fdPlanName".equals(key)) {
				hqlInfo.setParameter(key, "%" + value + "%");
				continue;
			}
			hqlInfo.setParameter(key, value);
		}
	}


	@Override
	public Page findList(HQLInfo hqlInfo , Map<String, Object> hqlParameter) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" lbpmSimulationPlan.fdDeleteFlag=:fdDeleteFlag ");
            setHqlParameter(sb, hqlParameter);
            hqlInfo.setWhereBlock(sb.toString());
            hqlInfo.setParameter("fdDeleteFlag", false);
            setParameter(hqlInfo, hqlParameter);
        	return findPage(hqlInfo);
        } catch (Exception e) {
            logger.error("",e);
        }
        return null;
	}
}
