/*
 * Keeps one YworkSystem record per service id and platform type, and uses it to switch the
 * collaboration ("100") and application store ("200") services on or off. Opening a service either
 * updates an existing record, adopts a legacy record that has no platform type, or creates a new
 * one. Each change is first confirmed with the remote platform through the SSO service, and then
 * the module configuration service is initialised for that record. Several helpers read or write
 * the collaboration record on platform 0.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.model.YworkSystem;
import com.selnotix.kmss.third.ywork.service.IYworkModuleConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkSystemService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Persistence comes from BaseServiceImp (findList, add, update) and is applied to YworkSystem
 * records.
 */
public class YworkSystemServiceImp extends BaseServiceImp implements IYworkSystemService{
	
	private static Logger logger = Logger.getLogger(YworkSystemServiceImp.class);
	
	/**
	 * Injected through the setter below, and must be set before addOpenYWork runs, because each
	 * successful path calls its init.
	 */
	private IYworkModuleConfigService yworkModuleConfigService = null;
	
	public void setYworkModuleConfigService(
			IYworkModuleConfigService yworkModuleConfigService) {
		this.yworkModuleConfigService = yworkModuleConfigService;
	}

	/**
	 * Returns "1" after a successful change. If the remote platform rejects the change, the method
	 * throws with the platform's message. A non-zero code with a blank msg adds no error, so "0"
	 * is returned.
	 */
	public String addOpenYWork(RequestContext request,boolean flag)
			throws Exception {
		String rtnId = "0";
		YworkSystem system=null;
		String serviceId = request.getParameter("serviceId");
		//【第一步：判断是否开通应用】  当前平台，是electron 还是 个移动端
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		String platType = yworkSsoService.getPlatformNum4CurrentOperationSystem();
		boolean logIsOpen = yworkSsoService.checkLogFlag();
        if(logIsOpen){
        	logger.info("应用开通或关闭时,当前选择的平台 platType="+platType+",flag="+flag+",serviceId="+serviceId);
        }
		HQLInfo oldHqlInfo = new HQLInfo();
		oldHqlInfo.setWhereBlock("fdServiceId=:fdServiceId");
		oldHqlInfo.setParameter("fdServiceId", serviceId);
		List<YworkSystem> oldList = findList(oldHqlInfo);
		String  errMsg = "";
		boolean isHaveHistoryData = false ; //【因为之前的数据是没有 平台字段的 当用户在新平台上开通应用的时候 如果是第一次，就需要更新数据的平台类型，而不是新增】
		// A legacy record is counted only when the service id matches exactly one row and that row
		// has no platform type. That row is then given the current platform instead of a second
		// row being added.
		if(!oldList.isEmpty()&&oldList.size()>0&&oldList.size()==1&&oldList.get(0).getFdPlatformType() == null){
			isHaveHistoryData = true ;   //【此时需要更新 开关状态】
		}
		if(logIsOpen){
			logger.info("应用开通或关闭时,历史数据检测结果  data="+isHaveHistoryData+",serviceId="+serviceId+",flag="+flag);
		}
		if(isHaveHistoryData){
			//【通知微协同 开通和关闭状态】
			JSONObject retJson = yworkSsoService.updateAppOpenState(flag, request.getRequest());
			if(logIsOpen){
	            logger.info("应用开通或关闭时  同步开通状态时,平台返回的数据   data"+retJson);
	        }
			if(retJson != null){
				// Code 0 from the platform means the change was accepted, and only then is the
				// local record changed.
				int  retCode = retJson.getInt("code");
				if(retCode == 0){
					YworkSystem yworkSystem = oldList.get(0);
					yworkSystem.setFdIsAvai(flag);
					// platType must be numeric text; Integer.parseInt throws on anything else.
					yworkSystem.setFdPlatformType(Integer.parseInt(platType));
					super.update(yworkSystem);
					yworkModuleConfigService.init(yworkSystem,request);
					rtnId = "1";
				}else{
					errMsg = retJson.getString("msg");
				}	
			}else{
				errMsg = "更新开启状态失败:serviceId="+serviceId;
			}
		}else{
			// This query looks for a record for this service on the current platform only.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("fdServiceId=:fdServiceId and fdPlatformType='"+platType+"'");
			hqlInfo.setParameter("fdServiceId", serviceId);
			List<YworkSystem> ys = findList(hqlInfo);
			if(ys.isEmpty()&&ys.size()==0){
				//【此时说明之前未开通过此应用】
				boolean retFlag = false ;
				//【如果是微协同需要先调用开通接口】
				if(serviceId.equals("100")){
					JSONObject sjson =	yworkSsoService.addBaseInfor2YWork(request.getRequest());
					if(logIsOpen){
                        logger.info("开通微协同应用时,平台返回的数据   data="+sjson);
                    }
					if(sjson != null){
						int  retCode = sjson.getInt("code");
						if(retCode == 0){
							retFlag = true ;
						}else{
							errMsg = sjson.getString("msg");
						}
					}else{
						errMsg = "微协同开通时,发生异常";
					}
				}else{
					retFlag = true ;
				}
				// When retFlag is false, any platform message is replaced by the generic opening
				// error.
				if(retFlag){
					YworkSystem yworkSystem = new YworkSystem();
					yworkSystem.setFdServiceId(serviceId);
					yworkSystem.setFdIsAvai(flag);
					yworkSystem.setDocCreateTime(new Date());
					yworkSystem.setFdPlatformType(Integer.parseInt(platType));
					if(serviceId.equals("100")){
						yworkSystem.setFdName("跨组织协同");
					}if(serviceId.equals("200")){
						yworkSystem.setFdName("应用商店");
					}
					// The new record is stored before the module configuration is initialised
					// against it.
					super.add(yworkSystem);
					yworkModuleConfigService.init(yworkSystem,request);
					rtnId = "1";
				}else{
					errMsg = "应用开通时,发生异常";
				}
			}else{
				//【通知微协同处更新 启用状态】
				JSONObject retJson = yworkSsoService.updateAppOpenState(flag, request.getRequest());
				if(logIsOpen){
                    logger.info("应用开通或关闭时  同步开通状态时,平台返回的数据   data="+retJson);
                }
				if(retJson != null){
					int  retCode = retJson.getInt("code");
					if(retCode == 0){
						YworkSystem yworkSystem = ys.get(0);
						yworkSystem.setFdIsAvai(flag);
						yworkSystem.setFdPlatformType(Integer.parseInt(platType));
						super.update(yworkSystem);
						yworkModuleConfigService.init(yworkSystem,request);
						rtnId = "1";
					}else{
						errMsg = retJson.getString("msg");
					}	
				}else{
					errMsg = "更新开启状态失败:serviceId="+serviceId;
				}
			}
		}
		// Every path that collected an error ends here, so the caller gets a KmssRuntimeException
		// instead of a return value.
		if(StringUtils.isNotBlank(errMsg)){
			String errmsg = "应用开通或关闭时发生异常,异常信息:"+errMsg;
			logger.info(errmsg);
			KmssMessages messages = new KmssMessages();
		    messages.addError(new KmssMessage(errmsg));
		    throw new KmssRuntimeException(messages);
		}
		return rtnId;
	}
	
	//查看置：初始化微协同配置+检测当前应用是否开启
	public boolean initConfigAndCheckAppOpenState(String serviceId,String platType) throws Exception {
		boolean flag = false;
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil.getBean("yworkSsoService");
		List<YworkSystem> oldList = findList("fdServiceId='"+serviceId+"'", null);
		List<YworkSystem> ys = findList("fdServiceId='"+serviceId+"' and fdPlatformType='"+platType+"'", null);
		yworkSsoService.initMainConfig();  //【第一步】
		if( (ys == null||ys.isEmpty())&&oldList!=null&&oldList.size()==1&&oldList.get(0).getFdPlatformType() == null){
			YworkSystem yworkSystem = oldList.get(0);
			flag = yworkSystem.getFdIsAvai();  //【检测应用是否开启】
			if(yworkSystem.getFdPlatformType() == null){
				yworkSystem.setFdPlatformType(Integer.parseInt(platType));
				super.update(yworkSystem);
			}
		}else if(ys != null && !ys.isEmpty()){
			flag = ys.get(0).getFdIsAvai();  //【检测应用是否开启】
		}
		return flag ;
	}

	/**
	 * Reads the collaboration record on platform 0 and returns "1" for enabled and "0" for
	 * disabled. A missing record is created as disabled, and "0" is returned.
	 */
	public String getSystem() throws Exception {
		String rtn = "-1";
		List<YworkSystem> ys = findList("fdServiceId='100' and fdPlatformType=0", null);
		if (ys != null && !ys.isEmpty()) {
			if (ys.get(0).getFdIsAvai())
				rtn = "1";
			else {
				rtn = "0";
			}
		} else {
			saveSystem("0");
			rtn = "0";
		}

		logger.info("getSystem：" + rtn);
		return rtn;
	}

	/**
	 * "1" enables the record and any other value, null included, disables it. If no record exists,
	 * one is created with that state.
	 */
	public void updateSystem(String isAvail) throws Exception {
		List<YworkSystem> ys = findList("fdServiceId='100' and fdPlatformType=0", null);
		YworkSystem system = null;
		if (ys != null && !ys.isEmpty()) {
			system = ys.get(0);
			if ("1".equals(isAvail))
				system.setFdIsAvai(Boolean.valueOf(true));
			else
				system.setFdIsAvai(Boolean.valueOf(false));
			update(system);
		} else {
			saveSystem(isAvail);
		}
		logger.info("updateSystem：isAvail=" + isAvail);
	}
	
	/**
	 * Creates the collaboration record on platform 0 and returns the id that add gives back.
	 */
	public String saveSystem(String isAvail) throws Exception {
		String rtn = null;
		YworkSystem system = new YworkSystem();
		system.setFdServiceId("100");
		if ("1".equals(isAvail))
			system.setFdIsAvai(Boolean.valueOf(true));
		else {
			system.setFdIsAvai(Boolean.valueOf(false));
		}
		system.setDocCreateTime(new Date());
		system.setFdName("跨组织协同");
		system.setFdPlatformType(0);
		rtn = add(system);
		return rtn;
	}

}
