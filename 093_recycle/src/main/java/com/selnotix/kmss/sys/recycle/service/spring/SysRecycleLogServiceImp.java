/*
 * Stores recycle log entries and queries them by model class name and object id. addRecycleLog
 * first publishes a Spring event for the operation type (0 recover, 1 soft delete, 2 hard delete).
 * Then, only for classes with softDelete plugin data, it saves a log with the object's title,
 * creator, operator, client address and time. isHardDelete and getLatestRecycleLog read those
 * saved entries back, and getModelNames lists the distinct class names found in them. Spring
 * supplies the application context used for publishing through setApplicationContext.
 */
package com.selnotix.kmss.sys.recycle.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.recycle.event.SysRecycleHardDelEvent;
import com.selnotix.kmss.sys.recycle.event.SysRecycleRecoverEvent;
import com.selnotix.kmss.sys.recycle.event.SysRecycleSoftDelEvent;
import com.selnotix.kmss.sys.recycle.model.SysRecycleLog;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePluginData;
import com.selnotix.kmss.sys.recycle.service.ISysRecycleLogService;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysRecycleLogServiceImp extends BaseServiceImp implements
		ISysRecycleLogService, ApplicationContextAware {
	
	private ApplicationContext applicationContext;

	private static final Log logger = LogFactory.getLog(SysRecycleLogServiceImp.class);
	
	@Override
	public List getModelNames() throws Exception{
		HQLInfo info=new HQLInfo();
		info.setSelectBlock("sysRecycleLog.fdModelName");
		info.setFromBlock("SysRecycleLog sysRecycleLog");
		
		StringBuffer whereBlock=new StringBuffer();
		// The always-true condition lets the group by clause ride in the where block, which gives
		// one row per distinct fdModelName.
		whereBlock.append("1=1");
		
		whereBlock.append(" group by sysRecycleLog.fdModelName");
		info.setWhereBlock(whereBlock.toString());
		return findList(info);
	}

	@Override
    public SysRecycleLog getLatestRecycleLog(String modelName, String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// One row, no count query and newest fdOptDate first, so the result is the latest entry,
		// or null when the object has none.
		hqlInfo.setRowSize(1);
		hqlInfo.setGetCount(false);
		hqlInfo.setWhereBlock("sysRecycleLog.fdModelName = :modelName and sysRecycleLog.fdModelId = :modelId");
		hqlInfo.setParameter("modelName", modelName);
		hqlInfo.setParameter("modelId", modelId);
		hqlInfo.setOrderBy("sysRecycleLog.fdOptDate desc");
		List list = findList(hqlInfo);
		if(list!=null && !list.isEmpty()){
			return (SysRecycleLog) list.get(0);
		}
		return null;
	}
	
	@Override
	public void addRecycleLog(IBaseModel modelObj, Integer optType) throws Exception {
	    // optType must not be null, because switching on an Integer unboxes it. Codes other than 0
	    // to 2 publish nothing but are still logged.
	    switch (optType) {
            case 0:
                applicationContext.publishEvent(new SysRecycleRecoverEvent(
                        modelObj));
                break;
            case 1:
                applicationContext.publishEvent(new SysRecycleSoftDelEvent(
                        modelObj));
                break;
            case 2:
                applicationContext.publishEvent(new SysRecycleHardDelEvent(
                        modelObj));
                break;
            default:
                break;
        }
		String modelClassName = ModelUtil.getModelClassName(modelObj);
		if(StringUtil.isNotNull(modelClassName)){
			SysRecycleLog log = new SysRecycleLog();
			// The event above is published even when no log is written because the class has no
			// softDelete data.
			SoftDeletePluginData data = SysRecycleUtil.getSoftDeletePluginData(modelClassName);
			if(data!=null){
				String titleField = data.getTitleField();
				String title = "";
				if(StringUtil.isNotNull(titleField)){
					try {
						// A failed read or a non-String value is caught and logged, which leaves
						// the subject as an empty string.
						title = (String) PropertyUtils.getProperty(modelObj, titleField);
					} catch (Exception e) {
						logger.error(e);
					}
				}
				log.setDocSubject(title);
				log.setFdModelId(modelObj.getFdId());
				log.setFdModelName(modelClassName);
				log.setFdOperator(UserUtil.getUser());
                // Creator and creation time are filled only for models that carry create info;
                // otherwise they stay unset.
                if (modelObj instanceof BaseCreateInfoModel) {
                    log.setFdCreator(((BaseCreateInfoModel) modelObj).getDocCreator());
                    log.setFdCreateTime(((BaseCreateInfoModel) modelObj).getDocCreateTime());
                }
				// Outside a web request there is no client address, so the IP is left unset.
				if(Plugin.currentRequest()!=null){
					log.setFdOperatorIp(Plugin.currentRequest().getRemoteAddr());
				}
				log.setFdOptDate(new Date());
				log.setFdOptType(optType);
				add(log);
			}
		}
	}

	@Override
	public boolean isHardDelete(String modelName, String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Any entry with operation type 2 for this object counts, even if later entries exist.
		hqlInfo.setWhereBlock("sysRecycleLog.fdModelName = :modelName and sysRecycleLog.fdModelId = :modelId and sysRecycleLog.fdOptType = 2");
		hqlInfo.setParameter("modelName", modelName);
		hqlInfo.setParameter("modelId", modelId);
		List list = findList(hqlInfo);
		if(list!=null && list.size() > 0){
			return true;
		}
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
	
}
