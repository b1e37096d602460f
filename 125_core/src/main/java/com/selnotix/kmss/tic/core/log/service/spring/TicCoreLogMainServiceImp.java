/*
 * Writes and maintains integration sync log records. backup reads retention days from the log
 * management table and hands a cutoff date to the DAO. treeView builds JSON nodes for a log
 * navigation tree from integration plugin configs. Both saveTicCoreLogMain overloads fill in
 * default times, URL and level, then insert the record in a transaction of their own, and the
 * model overload and add look up the environment id through the function service when the record
 * lacks one.
 */
package com.selnotix.kmss.tic.core.log.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.log.dao.ITicCoreLogMainDao;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainBackupService;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainService;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogManageService;
import com.selnotix.kmss.tic.core.mapping.plugins.TicCoreMappingIntegrationPlugins;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.transaction.TransactionStatus;

/**
 * 同步日志主表 对象接口实现
 */
public class TicCoreLogMainServiceImp extends BaseServiceImp implements
		ITicCoreLogMainService {
	/**
	 * Log management settings; its findValue supplies the retention days for backup and the log
	 * level for the map overload of saveTicCoreLogMain.
	 */
	private ITicCoreLogManageService ticCoreLogManageService;
	private ITicCoreLogMainBackupService ticCoreLogMainBackupService;
	/**
	 * No setter injects this one; it is resolved lazily by getTicCoreFuncBaseService.
	 */
	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	public void setTicCoreLogManageService(ITicCoreLogManageService ticCoreLogManageService) {
		this.ticCoreLogManageService = ticCoreLogManageService;
	}

	public void setTicCoreLogMainBackupService(ITicCoreLogMainBackupService ticCoreLogMainBackupService) {
		this.ticCoreLogMainBackupService = ticCoreLogMainBackupService;
	}

	@Override
	public void backup() throws Exception {
		// Reads fdLogTime and fdLogLastTime from the first management row; when the table is
		// empty, the defaults of 31 and 30 days below stay in force.
		List<Object[]> day = ticCoreLogManageService.findValue("fdLogTime, fdLogLastTime", null, null);
		int saveDay = 31;
		int backupDay = 30;
		if (day.size() > 0) {
			saveDay = (int) day.get(0)[0];
			backupDay = (int) day.get(0)[1];
		}
		// Passes saveDay as the age limit to the DAO, with isBackup false.
		executeLog(saveDay, false);
	}


	/**
	 * Turns a day count into an absolute cutoff: with limitDay 31 the date is 31 days before now,
	 * at the current time of day, and the DAO's backup receives that date together with the flag.
	 */
	public void executeLog(int limitDay, boolean isBackup) throws Exception {
		Calendar backupCalendar = Calendar.getInstance();
		backupCalendar.add(Calendar.DATE, -limitDay);
		Date limitDate = backupCalendar.getTime();
		((ITicCoreLogMainDao)getBaseDao()).backup(isBackup, limitDate);
	}

	@Override
	public JSONArray treeView(String type, String path) throws Exception {
		JSONArray array = new JSONArray();
		// With no type, each registered integration type becomes a root node whose value is its
		// fdIntegrationType, with autoFetch set to true.
		if(!StringUtil.isNotNull(type)){
			List<Map<String, String>> configs = TicCoreMappingIntegrationPlugins.getConfigs();
			for (Map<String, String> map : configs) {
				JSONObject jsonObject = new JSONObject();
				String fdIntegrationType = map.get("fdIntegrationType");
				String displayName = map.get("displayName");
				jsonObject.put("value",fdIntegrationType);
				jsonObject.put("text",displayName);
				jsonObject.put("autoFetch",true);
				array.add(jsonObject);
			}
			return array;
		}
		Map<String, String> singleInfo = TicCoreMappingIntegrationPlugins.getConfigByType(type);
		// An unknown type yields an empty array rather than an error.
		if(singleInfo==null){
			return array;
		}

		JSONObject jsonObject = new JSONObject();
		String logType = singleInfo.get("fdIntegrationType");
		String displayName = singleInfo.get("displayName");
		jsonObject.put("value","normal");
		String normalLog = ResourceUtil.getString("ticCore.log.normal","tic-core-log");
		jsonObject.put("text",normalLog);
		// The path is a template: for a type whose fdIntegrationType is A and the path
		// "list?e=!{error}&t=!{logType}", this node gets "list?e=0&t=A", and the display-name
		// placeholders are blanked. The error and business-error nodes below differ only in
		// putting 1 and 2 for !{error} and in their !{logResultType}.
		String n_path = path.replace("!{error}", "0").replace("!{logType}", logType).replace("!{displayName}", "").replace("!{subDisplayName}", "").replace("!{logResultType}","normal");
		jsonObject.put("href",n_path);

		JSONObject errorJsonObject = new JSONObject();
		errorJsonObject.put("value","error");
		String errorLog = ResourceUtil.getString("ticCore.log.error","tic-core-log");
		errorJsonObject.put("text",errorLog);
		String e_path = path.replace("!{error}", "1").replace("!{logType}", logType).replace("!{displayName}", "").replace("!{subDisplayName}", "").replace("!{logResultType}","error");
		errorJsonObject.put("href",e_path);

		JSONObject busJsonObject = new JSONObject();
		busJsonObject.put("value","berror");
		String bizErrorLog = ResourceUtil.getString("ticCore.log.bizError","tic-core-log");
		busJsonObject.put("text",bizErrorLog);
		String b_path = path.replace("!{error}", "2").replace("!{logType}", logType).replace("!{displayName}", "").replace("!{subDisplayName}", "").replace("!{logResultType}","bizError");
		busJsonObject.put("href",b_path);

		array.add(jsonObject);
		array.add(errorJsonObject);
		array.add(busJsonObject);
		return array;
	}

	@Override
	public void saveTicCoreLogMain(TicCoreLogMain ticCoreLogMain) {
		// Missing start and end times both become the time of saving, so a stored record has both
		// times set.
		if(ticCoreLogMain.getFdStartTime()==null){
			ticCoreLogMain.setFdStartTime(new Date());
		}

		if(ticCoreLogMain.getFdEndTime()==null){
			ticCoreLogMain.setFdEndTime(new Date());
		}

		if(StringUtil.isNull(ticCoreLogMain.getFdUrl())){
			ticCoreLogMain.setFdUrl("");
		}

		TransactionStatus status = null;
		Integer fdType = ticCoreLogMain.getFdType();
		// An unset level counts as top level here, so the raw import and export parameters are
		// kept.
		if(fdType == null){
			fdType = TicCoreLogConstant.TIC_CORE_LOG_LEVEL_TOP;
		}
		// The log is written in a new transaction of its own, committed right after the insert.
		try {
			if (status == null) {
				// 新建一个事务，判断传入的事务信息为空，新建个事务对象
				status = TransactionUtils.beginNewTransaction();
			}
			// Below top level, the raw import and export parameters are cleared before saving.
			if (!TicCoreLogConstant.TIC_CORE_LOG_LEVEL_TOP.equals(fdType)) {
				ticCoreLogMain.setFdExportParOri("");
				ticCoreLogMain.setFdImportParOri("");
			}
			// 获取并设置环境id
			if (StringUtil.isNull(ticCoreLogMain.getFdEnviromentId())) {
				String funcId = ticCoreLogMain.getFuncId();
				if (StringUtil.isNotNull(funcId)) {
					// The environment id comes from the function service, keyed by funcId, and is
					// set only when the record has none and the lookup returns a value.
					String fdEnviromentId = getTicCoreFuncBaseService().getFdEnviromentIdByTransId(funcId);
					if (StringUtil.isNotNull(fdEnviromentId)) {
						ticCoreLogMain.setFdEnviromentId(fdEnviromentId);
					}
				}
			}

			getBaseDao().add(ticCoreLogMain);
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			// 当事务对象不为空时,事务回滚
			e.printStackTrace();
			// Failures are printed and rolled back but not rethrown, so a failed log write does
			// not reach the caller.
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
				status = null;
			}
		} finally {
			if (status != null) {// 事务提交或回滚后，状态设置为空
				status = null;
			}
		}
	}

	@Override
	public void saveTicCoreLogMain(Map map) {
		// Unlike the model overload, this one rejects a null or empty map with a
		// KmssRuntimeException.
		if(map == null || map.isEmpty()){
			throw new KmssRuntimeException(new KmssMessage("参数为空"));
		}
		if(map.get("fdStartTime")==null){
			map.put("fdStartTime",new Date());
		}

		if(map.get("fdEndTime")==null){
			map.put("fdEndTime",new Date());
		}

		if(!map.containsKey("fdUrl") || map.get("fdUrl") == null || StringUtil.isNull(map.get("fdUrl").toString())){
			map.put("fdUrl","");
		}

		// decode copies each map entry onto the bean by property name, after the defaults above
		// are in place.
		TicCoreLogMain ticCoreLogMain = decode(TicCoreLogMain.class, map);
		TransactionStatus status = null;

		try {
			String fdImportParOri = map.get("fdImportParOri")==null?null:map.get("fdImportParOri").toString();
			String fdExportParOri = map.get("fdExportParOri")==null?null:map.get("fdExportParOri").toString();
			Integer fdType = map.get("fdType")==null?null:(Integer)map.get("fdType");
			// If either raw parameter is present, the level from the first management row
			// overrides any fdType in the map.
			if(StringUtil.isNotNull(fdImportParOri)|| StringUtil.isNotNull(fdExportParOri)){
				List<?> result = ticCoreLogManageService.findValue("fdLogType", null, null);
				if(result!=null&&!result.isEmpty()){
					fdType = (Integer) result.get(0);
				}
			}
			if (status == null) {
				// 新建一个事务，判断传入的事务信息为空，新建个事务对象
				status = TransactionUtils.beginNewTransaction();
			}
			// Here a missing level falls back to the default level, not the top level that the
			// model overload uses.
			if (fdType == null) {
				fdType = TicCoreLogConstant.TIC_CORE_LOG_LEVEL_DEFAULT;
			}
			if (!TicCoreLogConstant.TIC_CORE_LOG_LEVEL_TOP.equals(fdType)) {
				ticCoreLogMain.setFdExportParOri("");
				ticCoreLogMain.setFdImportParOri("");
			}
			getBaseDao().add(ticCoreLogMain);
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			// 当事务对象不为空时,事务回滚
			e.printStackTrace();
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
				status = null;
			}
		} finally {
			if (status != null) {// 事务提交或回滚后，状态设置为空
				status = null;
			}
		}
	}

	/**
	 * Creates the bean through its no-argument constructor and sets each entry with
	 * BeanUtils.setProperty, which converts the value to the property's type; any failure is
	 * printed and null is returned.
	 */
	public static <T> T decode(Class<T> clazz, Map<String, String> msg) {
		try {
			T cls = clazz.newInstance();
			Set<Map.Entry<String, String>> entrySet = msg.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				BeanUtils.setProperty(cls, entry.getKey(), entry.getValue());
			}
			return cls;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		TimeCounter.logCurrentTime("Dao-add", true, getClass());

		// modelObj must be a TicCoreLogMain; its environment id is filled in from funcId, the same
		// way the model overload of saveTicCoreLogMain does, before the normal insert.
		TicCoreLogMain ticCoreLogMain = (TicCoreLogMain) modelObj;
		// 获取并设置环境id
		if (StringUtil.isNull(ticCoreLogMain.getFdEnviromentId())) {
			String funcId = ticCoreLogMain.getFuncId();
			if (StringUtil.isNotNull(funcId)) {
				String fdEnviromentId = getTicCoreFuncBaseService().getFdEnviromentIdByTransId(funcId);
				if (StringUtil.isNotNull(fdEnviromentId)) {
					ticCoreLogMain.setFdEnviromentId(fdEnviromentId);
				}
			}
		}
		return super.add(ticCoreLogMain);
	}

	public ITicCoreFuncBaseService getTicCoreFuncBaseService() {
		// Fetched from the Spring context by bean name on first use and cached in the field.
		if (ticCoreFuncBaseService == null) {
			ticCoreFuncBaseService = (ITicCoreFuncBaseService) SpringBeanUtil.getBean("ticCoreFuncBaseService");
		}
		return ticCoreFuncBaseService;
	}
}
