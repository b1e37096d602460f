/*
 * Looks up how to run an integration function and runs it. Function types are read once from the
 * "funcType" items of an extension point into a static map keyed by type code. To run a function,
 * its stored fdFuncType is fetched by id, turned into that code and used to pick the executor,
 * which does the work. executeFromExecSource wraps a call in a TicCoreLogMain record that it fills
 * and saves whether the call succeeds or fails. The two services are fetched from Spring on first
 * use unless they were set.
 */
package com.selnotix.kmss.tic.core.middleware;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.tic.core.common.exception.TicBusionessException;
import com.selnotix.kmss.tic.core.common.forms.TicFuncInfo;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.tic.core.common.util.TicCommonUtil;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainService;
import com.selnotix.kmss.tic.core.middleware.executor.ITicDispatcherExecutor;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncUniteQuartzService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs integration functions: the function's type (fdFuncType) chooses the executor registered
 * for that type on the extension point below.
 */
public class TicMiddlewareService {

	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.tic.core.middleware";

	/**
	 * Static, so all instances share it; it stays null until getFuncInfos first runs, and only
	 * that method assigns it.
	 */
	private static Map<String, TicFuncInfo> funcInfos = null;

	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	private ITicCoreLogMainService ticCoreLogMainService;

	/**
	 * When nothing was injected through the setter, looks the bean up by name on first use; the
	 * log service getter below does the same.
	 */
	public ITicCoreFuncBaseService getTicCoreFuncBaseService() {
		if (ticCoreFuncBaseService == null) {
			ticCoreFuncBaseService = (ITicCoreFuncBaseService) SpringBeanUtil.getBean("ticCoreFuncBaseService");
		}
		return ticCoreFuncBaseService;
	}

	public void setTicCoreFuncBaseService(ITicCoreFuncBaseService ticCoreFuncBaseService) {
		this.ticCoreFuncBaseService = ticCoreFuncBaseService;
	}

	public ITicCoreLogMainService getTicCoreLogMainService() {
		if (ticCoreLogMainService == null) {
			ticCoreLogMainService = (ITicCoreLogMainService) SpringBeanUtil.getBean("ticCoreLogMainService");
		}
		return ticCoreLogMainService;
	}

	public void setTicCoreLogMainService(ITicCoreLogMainService ticCoreLogMainService) {
		this.ticCoreLogMainService = ticCoreLogMainService;
	}

	/**
	 * The function types declared by the "funcType" items (funcType, name, executor,
	 * syncQuartzService), read once.
	 */
	private static synchronized Map<String, TicFuncInfo> getFuncInfos() {
		// The method is synchronized, so only one thread builds the map; the map is filled locally
		// and stored only when complete.
		if (funcInfos == null) {
			Map<String, TicFuncInfo> infos = new HashMap<String, TicFuncInfo>();
			for (IExtension extension : Plugin.getExtensions(EXTENSION_POINT_ID, "*", "funcType")) {
				TicFuncInfo info = new TicFuncInfo();
				info.setFuncType(Plugin.getParamValueString(extension, "funcType"));
				info.setName(Plugin.getParamValueString(extension, "name"));
				info.setExecutor((ITicDispatcherExecutor) Plugin.getParamValue(extension, "executor"));
				info.setSyncQuartzService(
						(ITicCoreSyncUniteQuartzService) Plugin.getParamValue(extension, "syncQuartzService"));
				// Keyed by the declared code; if two extensions declare the same code, the one
				// read later replaces the earlier.
				infos.put(info.getFuncType(), info);
			}
			funcInfos = infos;
		}
		return funcInfos;
	}

	/**
	 * The registered type, or null when no extension declares it.
	 */
	public static TicFuncInfo getTicFuncInfo(String funcType) {
		// Keys are strings, so callers holding the Integer stored on a function convert it first:
		// type 3 is looked up as "3".
		return getFuncInfos().get(funcType);
	}

	public static ITicCoreSyncUniteQuartzService getTicCoreSyncUniteQuartzService(String funcType) {
		TicFuncInfo info = getTicFuncInfo(funcType);
		return info == null ? null : info.getSyncQuartzService();
	}

	/**
	 * The stored type of the function, or null when there is no such function.
	 */
	private Integer findFuncType(String funcId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdFuncType");
		hqlInfo.setWhereBlock("fdId=:fdId");
		hqlInfo.setParameter("fdId", funcId);
		List list = getTicCoreFuncBaseService().findValue(hqlInfo);
		// Only the first row counts. An unknown id gives an empty list and so null, and the stored
		// value must be an Integer for the cast.
		return list == null || list.isEmpty() ? null : (Integer) list.get(0);
	}

	private ITicDispatcherExecutor getExecutor(String funcId) throws Exception {
		Integer funcType = findFuncType(funcId);
		TicFuncInfo info = funcType == null ? null : getTicFuncInfo(funcType.toString());
		// An unknown function, an undeclared type and a type without an executor all end in the
		// same exception, which names the function id.
		if (info == null || info.getExecutor() == null) {
			throw new TicBusionessException("找不到函数或其类型的执行器,函数id:" + funcId);
		}
		return info.getExecutor();
	}

	/**
	 * The type of the function the setting calls.
	 */
	public Integer getFuncType(TicCoreTransSett transSett) throws Exception {
		return findFuncType(transSett.getFdFuncBaseId());
	}

	public List<RelationOuterSearchParams> getOutSearchFields(String funcId) throws Exception {
		return getExecutor(funcId).getOutSearchParams(funcId);
	}

	public String executeRest(JSONObject in, String funcId, TicCoreLogMain log) throws Exception {
		return getExecutor(funcId).executeRest(in, funcId, log);
	}

	/**
	 * Runs the function the setting calls with the data the robot node mapped from the form.
	 */
	public String executeByRobotNode(JSONObject in, TicCoreTransSett transSett, TicCoreLogMain log)
			throws Exception {
		String funcId = transSett.getFdFuncBaseId();
		// Robot-node calls go to the executor's execute method; the other callers here use
		// executeRest.
		return getExecutor(funcId).execute(in, funcId, log);
	}

	/**
	 * Runs the function for a caller that keeps no log of its own: the call is logged with the
	 * given source (see TicCoreLogConstant), failed or not.
	 */
	public String executeFromExecSource(JSONObject in, String funcId, String execSource) throws Exception {
		TicCoreLogMain log = new TicCoreLogMain();
		log.setFdExecSource(execSource);
		log.setFuncId(funcId);
		log.setFdStartTime(new Date());
		// The input is serialised before the try block, so a null input fails here and no log is
		// saved.
		log.setFdImportParOri(in.toJSONString());
		try {
			String result = executeRest(in, funcId, log);
			log.setFdExportParOri(result);
			log.setFdIsErr("0");
			return result;
		} catch (Exception e) {
			log.setFdIsErr("1");
			log.setFdMessages(TicCommonUtil.getExceptionToString(e));
			// The exception is rethrown after being recorded, so callers still see the failure.
			throw e;
		} finally {
			Date end = new Date();
			log.setFdEndTime(end);
			// Runs for both outcomes and saves the log each time. The duration is end minus start
			// in milliseconds: a call started at 1000 ms and ended at 1250 ms gives "250".
			log.setFdTimeConsuming(String.valueOf(end.getTime() - log.getFdStartTime().getTime()));
			getTicCoreLogMainService().saveTicCoreLogMain(log);
		}
	}
}
