/*
 * Records each identity-check attempt as a log entry and counts recent failures, so that repeated
 * failures can lead to a call on the userfree service. addLog builds the entry and links it to an
 * entity from the entity service. It saves the entry first and only then asks getErrorTimes for
 * the failure count, so the attempt just saved is part of that count. Both helper services are
 * fetched from Spring on first use and then kept in fields.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenValidateLog;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenUserfreeService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenValidateLogService;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SysAuthenValidateLogServiceImp extends ExtendDataServiceImp implements ISysAuthenValidateLogService  {

	/**
	 * Filled on first call to getSysAuthenUserfreeService, or earlier through its setter.
	 */
	private ISysAuthenUserfreeService sysAuthenUserfreeService;
	
	/**
	 * Has no setter, so it is only ever filled by the Spring lookup in getSysAuthenEntityService.
	 */
	private ISysAuthenEntityService sysAuthenEntityService;
	
    @Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
            throws Exception {
		model = super.convertBizFormToModel(form, model, context);
        if (model instanceof SysAuthenValidateLog) {
        	SysAuthenValidateLog sysAuthenValidateLog = (SysAuthenValidateLog) model;
            
        }
        return model;
    }

	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		SysAuthenValidateLog sysAuthenValidateLog=new SysAuthenValidateLog();
		// The request time is set before the request fields are copied, and getErrorTimes later
		// filters on this time.
		sysAuthenValidateLog.setFdRequesttime(new Date());
		SysAuthenUtil.initModelFromRequest(sysAuthenValidateLog, requestContext);
		return sysAuthenValidateLog;
	}

	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
		SysAuthenValidateLog sysAuthenValidateLog = (SysAuthenValidateLog) model;
		return;
	}

	/**
	 * Counts failed log entries for one check type, model path and entity (model id plus model
	 * name) whose request time falls in the last hour; a call at 14:30 counts failures from 13:30
	 * on.
	 */
	@Override
	public long getErrorTimes(String fdValidateType,
			String fdModelPath, String fdModelId,String fdModelName) throws Exception {
		HQLInfo info=new HQLInfo();
		StringBuilder whereBd=new StringBuilder();
		whereBd.append(" fdValidateType=:fdValidateType ")
		.append("and fdModelPath=:fdModelPath and fdResult=:fdResult ")
		.append(" and fdRequesttime>=:fdRequesttime ")
		.append(" and sysAuthenEntity.fdModelId=:fdModelId ")
		.append("  and sysAuthenEntity.fdModelName=:fdModelName ");
		info.setWhereBlock(whereBd.toString());
		info.setParameter("fdResult",false);
		info.setParameter("fdValidateType",fdValidateType);
		info.setParameter("fdModelPath",fdModelPath);
		info.setParameter("fdModelId",fdModelId);
		info.setParameter("fdModelName",fdModelName);
		
		Calendar c = Calendar.getInstance();  
		// Going back one hour through Calendar also handles day and month changes, such as 00:20
		// moving to 23:20 of the day before.
		c.add(Calendar.HOUR_OF_DAY, -1);
		info.setParameter("fdRequesttime",c.getTime());
		// With counting switched on, the query returns a single row holding the count, which is
		// read from index 0 below.
		info.setGettingCount(true);
		List list=findValue(info);
		if(list.size()>0){
			return Long.parseLong(list.get(0).toString());
		}
		// An empty result is read as no failures.
		return 0;
	}

	@Override
	public void addLog(String fdValidateType, String fdModelPath,
			String fdModelName, String fdModelId, String fdKey,
			String fdClientip, String fdPhone,boolean result) throws Exception {
		SysAuthenValidateLog sysAuthenValidateLog=new SysAuthenValidateLog();
		sysAuthenValidateLog.setFdClientip(fdClientip);
		sysAuthenValidateLog.setFdModelPath(fdModelPath);
		// The entity service supplies the entity for this model id and name, and the log entry
		// points to it; getErrorTimes matches on that entity's id and name.
		SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService().saveAndGetEntity(fdModelId, fdModelName);
		sysAuthenValidateLog.setSysAuthenEntity(sysAuthenEntity);
		sysAuthenValidateLog.setFdPhone(fdPhone);
		sysAuthenValidateLog.setFdRequesttime(new Date());
		sysAuthenValidateLog.setFdResult(result);
		sysAuthenValidateLog.setFdValidateType(fdValidateType);
		// Saving comes before the count below so that this attempt is part of it.
		this.add(sysAuthenValidateLog);
		String dongjie=PasswordSecurityConfig.newInstance().getDongJie();
		// The check runs only when the getDongJie setting is exactly "true" and this attempt
		// failed; a successful attempt never reaches addDongjie.
		if("true".equals(dongjie)&&!result){	
			long num=PasswordSecurityConfig.newInstance().getExceptionNum(fdValidateType);
			long errorTimes=this.getErrorTimes(fdValidateType, fdModelPath,fdModelId,fdModelName);
			// If the limit for this type is 5 and this is the fifth failure within the hour, the
			// count is 5 and addDongjie is called; the sixth and later failures call it again. The
			// call passes only the model path and type, not the entity.
			if(errorTimes>=num){
				getSysAuthenUserfreeService().addDongjie(fdModelPath, fdValidateType);
			}
		}
	}

	/**
	 * The Spring lookup happens only while the field is null, so a service passed to the setter is
	 * kept.
	 */
	public ISysAuthenUserfreeService getSysAuthenUserfreeService() {
		if(this.sysAuthenUserfreeService==null){
			this.sysAuthenUserfreeService=(ISysAuthenUserfreeService)SpringBeanUtil.getBean("sysAuthenUserfreeService");
		}
		return sysAuthenUserfreeService;
	}

	public void setSysAuthenUserfreeService(
			ISysAuthenUserfreeService sysAuthenUserfreeService) {
		this.sysAuthenUserfreeService = sysAuthenUserfreeService;
	}

	public ISysAuthenEntityService getSysAuthenEntityService() {
		if(this.sysAuthenEntityService==null){
			this.sysAuthenEntityService=(ISysAuthenEntityService)SpringBeanUtil.getBean("sysAuthenEntityService");
		}
		return sysAuthenEntityService;
	}

	
}
