/*
 * Manages the version records of modeling applications: publishing, listing, switching the current
 * version and copying an application into a new version. A copy collects the application and the
 * dependent applications whose version is the latest in its line. Every datainit convertor turns
 * each of their models into a JSON ImportContext. The contexts are sorted and passed to the
 * datainit process service for import. The runningTask map holds the ProcessRuntime of each copy
 * in progress, keyed by application id; it blocks a second copy of the same application and lets
 * getAddNewVersionStatus report progress. The version status strings used here are "dra", "cur",
 * "his" and "new".
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingDatainitProcessService;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitDependUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ImportOrderUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppVersionServiceImp extends BaseServiceImp implements IModelingAppVersionService {
	private IModelingDatainitProcessService modelingDatainitProcessService;
	private IModelingApplicationService modelingApplicationService;

	private Logger logger = LoggerFactory.getLogger(ModelingAppVersionServiceImp.class);

	/**
	 * Keyed by application id. An entry exists only from its registration in startAddNewVersion
	 * until that method's finally block, so pollers see a task only while its import runs. Reads
	 * need no lock, but the check-and-put is made under a lock on the map.
	 */
	private Map<String, ProcessRuntime> runningTask = new ConcurrentHashMap<String, ProcessRuntime>();

	@Override
	public void updatePubilish(ModelingApplication app) {
		ModelingAppVersion version = app.getFdVersion();
		if (version == null) {
			try {
				version = createFirstVersionModel(app, UserUtil.getUser());
				version.setFdPublishTime(new Date());
				version.setFdPublisher(UserUtil.getUser());
				version.setFdVersion(1);
				this.add(version);
				app.setFdVersion(version);
			} catch (Exception e) {
				logger.error("发布应用创建版本时发生异常", e);
			}
		} else {
			version.setFdPublishTime(new Date());
			version.setFdPublisher(UserUtil.getUser());
			version.setFdStatus("cur");
		}
	}

	@Override
	public void delete(ModelingApplication app) throws Exception {
		// The app is detached from its version before the version records are deleted, so it no
		// longer points at a removed row.
		app.setFdVersion(null);
		List<ModelingAppVersion> versionList = findVersionByApplication(app);
		for (int i = 0; i < versionList.size(); i++) {
			ModelingAppVersion fdVersion = versionList.get(i);
			if (fdVersion != null) {
				this.delete(fdVersion);
			}
		}
	}

	@Override
	public List<ModelingAppVersion> findVersionByApplication(ModelingApplication app) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches versions linked directly to the app id, whereas findAllVersionByApplication goes
		// through the base version id shared by a version line.
		hqlInfo.setWhereBlock("modelingAppVersion.fdApplication.fdId=:appId");
		hqlInfo.setParameter("appId", app.getFdId());
		List list = findList(hqlInfo);
		if (list != null) {
			return list;
		}
		return Collections.emptyList();
	}

	@Override
	public List<ModelingAppVersion> findAllVersionByApplication(ModelingApplication app) throws Exception {
		ModelingAppVersion version = app.getFdVersion();
		if (version != null) {
			// All versions of one line share fdBaseVersionId; an app with no version gets an empty
			// list.
			List<ModelingAppVersion> list = findAllVersionByBaseVersionId(version.getFdBaseVersionId());
			if (list != null) {
				return list;
			}
		}
		return Collections.emptyList();
	}

	@Override
	public List<ModelingAppVersion> findAllVersionByBaseVersionId(String fdBaseVersionId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppVersion.fdBaseVersionId=:fdBaseVersionId");
		hqlInfo.setParameter("fdBaseVersionId", fdBaseVersionId);
		List list = findList(hqlInfo);
		if (list != null) {
			return list;
		}
		return Collections.emptyList();
	}

	@Override
	public JSONObject checkAddNewVersionApps(HttpServletRequest request, String fdVersionId) throws Exception {
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();

		ModelingAppVersion version = (ModelingAppVersion) this.findByPrimaryKey(fdVersionId);
		// Uses the same dependency rules as a real copy, so the list shows which applications
		// addNewVersion would copy along with this one; the version's own application is skipped
		// in the loop.
		Set<String> appIdList = getNewVersionAppIdList(version.getFdApplication(),
				new ArrayList<IModelingAppDatainitConvertor>(ModelingDatainitConvertor.newInstance().getConvertorMap().values()));
		for (String appId : appIdList) {
			if (appId.equals(version.getFdApplication().getFdId())) {
				continue;
			}
			ModelingApplication app = (ModelingApplication) modelingApplicationService.findByPrimaryKey(appId);
			JSONObject json = new JSONObject();
			json.put("fdId", appId);

			String fdAppName = app.getFdAppName();
			String fdVersionText = VersionUtil.buildVersionText(app.getFdVersion());
			json.put("fdAppName", fdAppName + fdVersionText);
			// Non-self-built apps with license type "0" are flagged here because findAllAppDatas
			// refuses the whole copy when any such app is included; a null fdSelfBuild is not
			// flagged.
			if (app.getFdSelfBuild() != null && !app.getFdSelfBuild().booleanValue()) {
				if ("0".equals(app.getFdLicenseType())) {
					json.put("fdLicenseType", "0");
				}
			}
			arr.add(json);
		}

		String fdVersionText = VersionUtil.buildVersionText(version);
		result.put("appName", version.getFdApplication().getFdAppName() + fdVersionText);
		result.put("apps", arr);
		return result;
	}

	@Override
	public boolean addNewVersion(HttpServletRequest request, String fdId) throws Exception {
		// An unknown id fails early with NoRecordException instead of failing later inside
		// findByPrimaryKey.
		if (!this.getBaseDao().isExist(this.getModelName(), fdId)) {
			throw new NoRecordException();
		}

		ModelingAppVersion version = (ModelingAppVersion) this.findByPrimaryKey(fdId);
		// A first, unlocked check that avoids the costly data collection when a copy of the same
		// app is already running; startAddNewVersion checks again under the lock.
		if (runningTask.containsKey(version.getFdApplication().getFdId())) {
			throw new Exception(ResourceUtil.getString("page.modelingAppVersion.appNewVersionExcuting", "sys-modeling-base"));
		}
		ProcessRuntime processRuntime = new ProcessRuntime();
		// Status 1 while data is collected; startAddNewVersion sets 2 during import and -2 on an
		// exception, and only a final status of -1 counts as success below.
		processRuntime.setStatus(1);

		this.findAllAppDatas(version.getFdApplication(), processRuntime, request);
		// The contexts were added app by app and convertor by convertor; they are sorted before
		// import rather than imported in that order.
		ImportOrderUtil.sortDataList(processRuntime.getImportContexts());

		this.startAddNewVersion(processRuntime, version);

		boolean result = -1 == processRuntime.getStatus();
		if (result) {
			// The "copyVersion" operation log is written only on success, with the user and remote
			// IP set on the thread-local log. The log is then unset so it does not carry over to
			// later work on the same thread.
			ModelingOperLog operLog = new ModelingOperLog();
			operLog.setFdCreator(UserUtil.getUser());
			operLog.setFdIp(request.getRemoteAddr());
			ModelingOperLogThreadLocal.setLog(operLog);
			ModelingOperLogThreadLocal.setLogStatus(ModelingOperLogThreadLocal.LogStatus.init);
			OperLogUtil.log(version.getFdApplication(), "copyVersion");
			ModelingOperLogThreadLocal.unset();
		}
		return result;
	}

	/**
	 * 导入复制新版本的数据
	 *
	 * @param processRuntime
	 * @param version
	 * @throws Exception
	 */
	private void startAddNewVersion(ProcessRuntime processRuntime, ModelingAppVersion version) throws Exception {
		// Checked again before registering because collecting the data can take a while. The
		// check and the put are made together under a lock on the map.
		synchronized (runningTask) {
			if (runningTask.containsKey(version.getFdApplication().getFdId())) {
				throw new Exception(ResourceUtil.getString("page.modelingAppVersion.appNewVersionExcuting", "sys-modeling-base"));
			}
			runningTask.put(version.getFdApplication().getFdId(), processRuntime);
		}
		try {
			// This name is what status polling returns as appName, e.g. app name + "版本" + the
			// simple version text.
			processRuntime.setFileName(version.getFdApplication().getFdName() + "版本" + VersionUtil.buildVersionSimpleText(version));
			processRuntime.setStatus(2);
			processRuntime.setDocCreatorId(UserUtil.getUser().getFdId());

			// processCount is the denominator for the percent shown by getAddNewVersionStatus.
			processRuntime.setProcessCount(processRuntime.getImportContexts().size());
			logger.info("开始复制新版本:APP=" + version.getFdApplication().getFdName() + "（ID=" + version.getFdApplication().getFdId() + ") total="
					+ processRuntime.getImportContexts().size());

			// Clears any operation log left on this thread so it does not apply during the import.
			ModelingOperLogThreadLocal.unset();
			modelingDatainitProcessService.importDatas(processRuntime);
		} catch (Exception e) {
			// Status -2 marks the failure. The exception is rethrown, so addNewVersion never
			// reaches its success check or writes a log.
			processRuntime.setStatus(-2);
			logger.error("初始化数据时发生错误", e);
			throw e;
		} finally {
			// Runs on success and on failure alike. Without the removal, the app would stay
			// blocked from any later copy.
			processRuntime.clear();
			runningTask.remove(version.getFdApplication().getFdId());
		}
		if (logger.isInfoEnabled() && processRuntime.getIgnoreFile().length() > 0) {
			logger.info("忽略复制新版本的内容:" + processRuntime.getIgnoreFile());
		}
	}

	/**
	 * Works in two passes. The first rejects the whole copy if any included app is not self-built
	 * and has license type "0", before anything is converted. The second builds one ImportContext
	 * per model, for each convertor and each app, keyed by the model's fdId.
	 */
	public void findAllAppDatas(ModelingApplication app, ProcessRuntime processRuntime, HttpServletRequest request)
			throws Exception {
		// 获取所有应用id，只查询最新版本的应用
		Set<String> appIdList = getNewVersionAppIdList(app,
				new ArrayList<IModelingAppDatainitConvertor>(processRuntime.getConvertorMap().values()));

		ModelingApplication modelingApplication = null;
		for (String appId : appIdList) {
			modelingApplication = (ModelingApplication) getModelingApplicationService().findByPrimaryKey(appId);
			if (modelingApplication.getFdSelfBuild() != null && !modelingApplication.getFdSelfBuild().booleanValue()) {
				if ("0".equals(modelingApplication.getFdLicenseType())) {
					// 非自建且授权类型为0的应用不允许复制新版本
					throw new Exception(
							ResourceUtil.getString("modelingLicense.addNewVersion.disabled", "sys-modeling-base"));
				}
			}
		}

		for (String appId : appIdList) {
			for (IModelingAppDatainitConvertor convertor : processRuntime.getConvertorMap().values()) {
				// A fresh JsonConfig per convertor, because each convertor has its own set of
				// ignored fields.
				JsonConfig jc = new JsonConfig();
				Set<String> ignoreFileds = convertor.buildExportIgnoreFileds();
				// 过滤忽略字段以及为null或空数组的属性
				jc.setJsonPropertyFilter(DatainitFileUtil.buildJsonPropertyFilter4Empty(ignoreFileds));

				List<IBaseModel> modelList = (List<IBaseModel>) convertor.findByAppId(appId);
				if (modelList == null) {
					continue;
				}
				for (IBaseModel model : modelList) {
					// The model becomes a form and then JSON. The convertor may adjust that JSON
					// in beforeSerializeJSON before it is stored in the import context.
					IExtendForm form = convertor.convertModelToForm(null, model, new RequestContext(request));
					JSONObject json = JSONObject.fromObject(form, jc);
					if (logger.isDebugEnabled()) {
						logger.debug(form.getModelClass().getName() + "=" + json);
					}
					convertor.beforeSerializeJSON(model, form, json);
					ImportContext importContext = new ImportContext(processRuntime, model.getFdId(), json);
					importContext.setStrategy(2);
					processRuntime.getImportContexts().add(importContext);
				}

			}
		}

	}

	/**
	 * 获取复制最新版本的应用id列表
	 *
	 * @param app
	 * @param convertors
	 * @return
	 * @throws Exception
	 */
	private Set<String> getNewVersionAppIdList(ModelingApplication app,
			List<IModelingAppDatainitConvertor> convertors) throws Exception {
		// The starting app is always included, even if its own version is not the latest; only
		// dependencies are filtered.
		Set<String> appIdSet = new HashSet<String>();
		appIdSet.add(app.getFdId());
		// 查询所有依赖的应用
		Set<ModelingDependBo> dependSet = findAppDepends(app, convertors);
		// 只查询最新版本的appId
		Map<String, JSONObject> dependMap = DatainitDependUtil.formatDepend(dependSet, null);
		for (Map.Entry<String, JSONObject> entry : dependMap.entrySet()) {
			if (logger.isDebugEnabled()) {
				logger.debug(entry.getKey() + "=" + entry.getValue());
			}
			ModelingApplication application = (ModelingApplication) getModelingApplicationService()
					.findByPrimaryKey(entry.getKey());
			ModelingAppVersion fdVersion = application.getFdVersion();
			if (fdVersion != null) {
				// A dependency joins only if its linked version is the highest-numbered one in its
				// line. For example, if its app points at version 2 while its line holds versions
				// 1, 2 and 3, it is left out.
				String fdLastVerId = findLastVerByBaseVersionId(fdVersion.getFdBaseVersionId()).getFdId();
				if (fdLastVerId.equals(fdVersion.getFdId())) {
					// 依赖应用的版本是最新版本时才加入
					if (logger.isDebugEnabled()) {
						logger.debug("是最新版本，添加到APPID列表中" + entry.getKey() + "=" + entry.getValue());
					}
					appIdSet.add(entry.getKey());
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("依赖应用的版本(ID=" + fdVersion.getFdId() + ")不是最新版本，不连带升级，最新版本(ID=" + fdLastVerId + ")");
					}
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("无版本关联的历史数据，添加到APPID列表中" + entry.getKey() + "=" + entry.getValue());
				}
				// Dependencies with no linked version are included unconditionally.
				appIdSet.add(entry.getKey());
			}

		}
		return appIdSet;
	}

	/**
	 * 查询应用关联的所有依赖
	 *
	 * @param app
	 * @param convertors
	 * @return
	 */
	private Set<ModelingDependBo> findAppDepends(ModelingApplication app,
			List<IModelingAppDatainitConvertor> convertors) {
		Set<ModelingDependBo> dependSet = new HashSet<ModelingDependBo>();
		for (IModelingAppDatainitConvertor convertor : convertors) {
			// The results of all convertors are merged into one HashSet, so a dependency reported
			// by several convertors counts once, per ModelingDependBo equality.
			Set<ModelingDependBo> bos = convertor.checkRelated(app.getFdId(), true, "app");
			if (bos == null || bos.isEmpty()) {
				continue;
			}
			dependSet.addAll(bos);
		}
		return dependSet;

	}

	@Override
	public void updateSwitchVersion(String fdId) {
		try {
			if (!this.getBaseDao().isExist(this.getModelName(), fdId)) {
				throw new NoRecordException();
			}
			ModelingAppVersion model = (ModelingAppVersion) this.findByPrimaryKey(fdId);
			List<ModelingAppVersion> list = this.findAllVersionByBaseVersionId(model.getFdBaseVersionId());
			if (list != null && !list.isEmpty()) {
				for (ModelingAppVersion version : list) {
					if (!version.getFdId().equals(model.getFdId()) && "cur".equals(version.getFdStatus())) {
						version.setFdStatus("his");
						this.update(version);
					}
				}
			}
			model.setFdStatus("cur");
			this.update(model);
			OperLogUtil.log(model.getFdApplication(), "switchVersion");
		} catch (Exception e) {
			logger.error("切换版本时发生异常", e);
		}

	}

	@Override
	public ModelingAppVersion findLastVerByBaseVersionId(String fdBaseVersionId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The subquery picks the highest fdVersion in the line, and the outer query returns that
		// row; the base id is bound twice because the query uses two named parameters. For
		// example, versions 1, 2 and 3 yield version 3.
		hqlInfo.setWhereBlock("modelingAppVersion.fdBaseVersionId=:fdBaseVersionId0 and modelingAppVersion.fdVersion = (select max(sub.fdVersion) from " + ModelingAppVersion.class.getName() + " sub where sub.fdBaseVersionId=:fdBaseVersionId1)");
		hqlInfo.setParameter("fdBaseVersionId0", fdBaseVersionId);
		hqlInfo.setParameter("fdBaseVersionId1", fdBaseVersionId);
		List<ModelingAppVersion> list = (List<ModelingAppVersion>) this.findList(hqlInfo);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		// With no rows, an unsaved draft numbered 0 is returned instead of null.
		ModelingAppVersion version = new ModelingAppVersion();
		version.setFdStatus("dra");
		version.setFdVersion(0);
		return version;

	}

	@Override
	public ModelingAppVersion findCurrentVerByBaseVersionId(String fdBaseVersionId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Returns the first "cur" version of the line, or null if there is none.
		hqlInfo.setWhereBlock("modelingAppVersion.fdBaseVersionId=:fdBaseVersionId and " + "modelingAppVersion.fdStatus = :fdStatus");
		hqlInfo.setParameter("fdStatus", "cur");
		hqlInfo.setParameter("fdBaseVersionId", fdBaseVersionId);
		List<ModelingAppVersion> list = (List<ModelingAppVersion>) this.findList(hqlInfo);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public ModelingAppVersion createFirstVersionModel(ModelingApplication app, SysOrgPerson creator) {
		ModelingAppVersion version = new ModelingAppVersion();
		version.setFdApplication(app);
		version.setFdCreateTime(new Date());
		version.setFdCreator(app.getDocCreator());
		version.setFdStatus("dra");
		// The base version id is the new version's own fdId, which makes this version the root of
		// a new line. The creator comes from the app's docCreator.
		version.setFdBaseVersionId(version.getFdId());
		version.setFdVersion(1);
		return version;
	}

	@Override
	public void addFirstVersionByAppId(String fdAppId) throws Exception {
		ModelingApplication app = (ModelingApplication) getModelingApplicationService().findByPrimaryKey(fdAppId,
				ModelingApplication.class, true);
		ModelingAppVersion version = getModelingApplicationService().addFirstVersionIfNecessary(app,
				app.getDocCreator());
		if (version != null) {
			// The first version is dated from the app's creation rather than from now.
			version.setFdCreateTime(app.getDocCreateTime());
		}
		update(version);
		getModelingApplicationService().update(app);
	}

	@Override
	public boolean hasNewVersion(String fdBaseVersionId) {
		// True when the line holds at least one version in status "new". A query error is logged
		// and treated as false.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppVersion.fdBaseVersionId=:fdBaseVersionId and " + "modelingAppVersion.fdStatus = :fdStatus");
		hqlInfo.setParameter("fdStatus", "new");
		hqlInfo.setParameter("fdBaseVersionId", fdBaseVersionId);
		List<ModelingAppVersion> list = null;
		try {
			list = (List<ModelingAppVersion>) this.findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
		}
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public JSONObject getAddNewVersionStatus(HttpServletRequest request, String fdAppId) {
		JSONObject json = new JSONObject();

		int status, percent;
		// An app with no running task reports status 0 and percent 0. A status of 0 or below
		// reports 100.
		if (!runningTask.containsKey(fdAppId)) {
			status = 0;
			percent = 0;
		} else {
			ProcessRuntime runtime = runningTask.get(fdAppId);
			status = runtime.getStatus();
			if (status <= 0) {
				percent = 100;
			} else {
				int handleCount = runtime.getSuccessCount() + runtime.getIgnoreCount() + runtime.getFailureCount();
				// Percent is the handled count (success + ignored + failed) times 100 over
				// processCount, capped at 100, e.g. 30 of 120 gives 25. A processCount of 0 takes
				// the capped branch, so there is no division by zero.
				percent = handleCount >= runtime.getProcessCount() ? 100 : (handleCount * 100 / runtime.getProcessCount());
			}
			json.put("appName", runtime.getFileName());
		}
		json.put("status", status);
		json.put("percent", percent);
		return json;
	}

	public void setModelingDatainitProcessService(IModelingDatainitProcessService modelingDatainitProcessService) {
		this.modelingDatainitProcessService = modelingDatainitProcessService;
	}

	public IModelingApplicationService getModelingApplicationService() {
		// Falls back to a lookup by bean name in the Spring context the first time, when the field
		// was not injected.
		if (this.modelingApplicationService == null) {
			modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
		}
		return modelingApplicationService;
	}

}
