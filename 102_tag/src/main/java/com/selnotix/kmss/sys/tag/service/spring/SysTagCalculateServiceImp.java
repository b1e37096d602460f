/*
 * Runs the scheduled tag statistics job up to a target date taken from TagDateUtil.getBeforeDate
 * of the current time. Depending on the stored last calculation time, it catches up day by day,
 * recalculates only the target, or calculates it for the first time, then stores the target as the
 * new last time.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.tag.model.SysTagAppConfig;
import com.selnotix.kmss.sys.tag.service.ISysTagCalculateLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagCalculateService;
import com.selnotix.kmss.sys.tag.service.ISysTagCalculateTopLogService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;

import java.util.Date;

/**
 * 标签统计指标服务接口实现
 *
 */
public class SysTagCalculateServiceImp extends BaseServiceImp implements ISysTagCalculateService{

	ISysTagCalculateLogService sysTagCalculateLogService = null;
	ISysTagCalculateTopLogService sysTagCalculateTopLogService = null;
	
	@Override
	public void saveCalculate(SysQuartzJobContext jobContext) {
		
		Date date = new Date();
		date = TagDateUtil.getBeforeDate(date);
		
		try{
			//根据上次计算时间有无进行区分
			SysTagAppConfig sysTagAppConfig = new SysTagAppConfig();
			Date calDate = sysTagAppConfig.getLastTagLogCalculateTime();
			if(calDate != null){
				calDate = TagDateUtil.getDate(calDate);
				// Catch-up: the last time is normalised, one day is added before each pass, and
				// both calculations run for that day until the normalised day is no longer before
				// the target.
				if(calDate.before(date)){//上次计算时间早于统计日期，逐日迭代计算
					do{
						calDate = TagDateUtil.getDate(calDate, 1);
						sysTagCalculateLogService.saveCalculateLog(calDate);
						sysTagCalculateTopLogService.saveCalculateTopLog(calDate);
					}while(TagDateUtil.getDate(calDate).before(date)); 
					
					//保存计算时间到数据表
					sysTagAppConfig.setLastTagLogCalculateTime(date);
					sysTagAppConfig.save();
				}
				
				// This test uses calDate as it stands, including the last day reached by a
				// catch-up; a value after the target recalculates only the target, and an equal
				// value does nothing.
				if(calDate.after(date)){
					sysTagCalculateLogService.saveCalculateLog(date);
					sysTagCalculateTopLogService.saveCalculateTopLog(date);
						
					//保存计算时间到数据表
					sysTagAppConfig.setLastTagLogCalculateTime(date);
					sysTagAppConfig.save();
				}
				
			}else{
				//计算标签日志
				sysTagCalculateLogService.saveCalculateLog(date);
				sysTagCalculateTopLogService.saveCalculateTopLog(date);
						
				//保存计算时间到数据表
				sysTagAppConfig.setLastTagLogCalculateTime(date);
				sysTagAppConfig.save();
			}
		}catch(Exception e){
			jobContext.logError(e);
			e.printStackTrace();
		}
	}
	public void setSysTagCalculateLogService(
			ISysTagCalculateLogService sysTagCalculateLogService) {
		this.sysTagCalculateLogService = sysTagCalculateLogService;
	}

	public void setSysTagCalculateTopLogService(
			ISysTagCalculateTopLogService sysTagCalculateTopLogService) {
		this.sysTagCalculateTopLogService = sysTagCalculateTopLogService;
	}
	

}
