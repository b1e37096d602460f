/*
 * Exports low-code modeling applications to a zip of per-record JSON files, and imports such zips
 * back through a ProcessRuntime held by the ProcessRuntimeManager. Export runs every registered
 * convertor for each requested app and writes one JSON file per model under a per-app folder. It
 * then adds version and signature files under an ignore folder, zips the tree and returns the
 * bytes. Import is staged: a zip is read into sorted ImportContext entries, and checkAppVersion
 * sorts the apps it holds against the database into a check strategy. The import starts at once
 * only when that strategy is empty; otherwise startImportWithStrategy must follow with a choice
 * for each app.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.crypt.aes.AESCrypt;
import com.selnotix.kmss.sys.crypt.aes.AESKeySizeEnum;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.sys.modeling.datainit.constant.ModelingDatainitMainConstant;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitExportBO;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependTargetBo;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingExportDependBo;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitService;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingChartDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ImportOrderUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.util.version.Modify;
import com.selnotix.kmss.util.version.VersionXMLUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppDatainitServiceImp
		implements IModelingAppDatainitService {
	/**
	 * Shared by every instance; used for failure logs and for debug dumps of the JSON being
	 * exported or read.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(ModelingAppDatainitServiceImp.class);

	private IModelingApplicationService modelingApplicationService;
	private IModelingAppVersionService modelingAppVersionService;
	/**
	 * Supplies and starts the ProcessRuntime that carries import state (contexts, app map, check
	 * strategy, signature info, status) from one call to the next.
	 */
	private ProcessRuntimeManager processRuntimeManager;

	public void setModelingApplicationService(
			IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	public void setModelingAppVersionService(
			IModelingAppVersionService modelingAppVersionService) {
		this.modelingAppVersionService = modelingAppVersionService;
	}

	public void setProcessRuntimeManager(
			ProcessRuntimeManager processRuntimeManager) {
		this.processRuntimeManager = processRuntimeManager;
	}

	@Override
	public ProcessRuntime getProcessRuntime() {

		return processRuntimeManager.getProcessRuntime();
	}

	@Override
	public ModelingDatainitExportBO startExport(String[] fdAppIds,
			HttpServletRequest request) {
		// Each export gets its own scratch folder named export_ plus a 17-digit timestamp down to
		// milliseconds, so two exports started in different milliseconds do not share files.
		String baseFolderPath = new StringBuilder()
				.append(DatainitFileUtil.RESOURCE_PATH).append("/")
				.append("modeling/datainit")
				.append("/export_")
				.append(new SimpleDateFormat("yyyyMMddHHmmssSSS")
						.format(new Date()))
				.append("/").toString();

		// Any failure, including an unknown app id, ends in a failure BO rather than an exception,
		// and the finally block removes the scratch folder on both paths.
		try {
			// 是否包括图表
			boolean isIncludeCharts = "true".equals(StringUtil
					.getString(request.getParameter("isIncludeCharts")));
			// Apps are exported one after another into the same scratch folder; the first id with
			// no record aborts the whole export, so no partial zip is returned.
			for (String fdAppId : fdAppIds) {
				ModelingApplication app = (ModelingApplication) modelingApplicationService
						.findByPrimaryKey(fdAppId);
				if (app == null) {
					throw new NoRecordException();
				}
				String appFolderPath = new StringBuilder().append(baseFolderPath)
						.append("/application_").append(fdAppId)
						.append("/").toString();
				// Export and logging follow the order of fdAppIds; the operation log entry is
				// written only after that app's files are on disk.
				startExportApp(app, request, appFolderPath, isIncludeCharts);
				// 记录操作日志
				OperLogUtil.setModule(ModelingApplication.class);
				OperLogUtil.log(app, "export");
			}

			// 导出版本信息
			exportVersionInfo(baseFolderPath);

			// 导出签名信息
			exportSignatureInfo(baseFolderPath, fdAppIds);
			// The zip name is the localized export label plus a minute-level timestamp, and the
			// archive lives outside the scratch folder, so zipping does not pick up its own
			// output.
			String zipFileName = new StringBuilder().append(ResourceUtil
					.getString(
							"sys-modeling-datainit:modeling.Low-code.application.export"))
					.append(new SimpleDateFormat("yyyyMMddHHmm")
							.format(new Date()))
					.append(".zip").toString();
			String zipFilePath = new StringBuilder()
					.append(DatainitFileUtil.RESOURCE_PATH).append("/")
					.append("modeling/datainit")
					.append("/").append(zipFileName).toString();
			// The modeling/datainit/ prefix lines up with the modeling/datainit/ignore/ entry
			// names that readZipToImportContext looks for on import.
			DatainitFileUtil.createZipFile(new File(baseFolderPath), zipFilePath,
					"modeling/datainit/");
			// The zip is read fully into memory and then deleted, so the returned BO holds the
			// only copy of the archive.
			byte[] zipFileBytes = DatainitFileUtil.readFileToBytes(zipFilePath);
			FileUtils.deleteQuietly(new File(zipFilePath));
			return new ModelingDatainitExportBO(zipFileName, zipFileBytes);
		} catch (Exception e) {
			logger.error("导出失败", e);
			return new ModelingDatainitExportBO("导出失败");
		} finally {
			FileUtils.deleteQuietly(
					new File(baseFolderPath));
		}
	}

	/**
	 * Walks every convertor in the registry for one app and writes each model it finds as a JSON
	 * file under appFolderPath/<convertor table name>/.
	 */
	public void startExportApp(ModelingApplication app,
			HttpServletRequest request, String appFolderPath,
			boolean isIncludeCharts) throws Exception {
		for (IModelingAppDatainitConvertor convertor : ModelingDatainitConvertor
				.newInstance().getConvertorMap().values()) {
			// 未包括图表就不导出图表数据
			if (!isIncludeCharts
					&& convertor instanceof IModelingChartDatainitConvertor) {
				continue;
			}
			// A fresh JsonConfig per convertor, because each convertor names its own fields to
			// leave out of the JSON.
			JsonConfig jc = new JsonConfig();
			Set<String> ignoreFileds = convertor.buildExportIgnoreFileds();
			jc.setJsonPropertyFilter(
					DatainitFileUtil.buildJsonPropertyFilter4Empty(ignoreFileds));
			List<IBaseModel> modelList = (List<IBaseModel>) convertor
					.findByAppId(app.getFdId());
			// A null result means the convertor has nothing for this app; an empty list simply
			// writes nothing.
			if (modelList == null) {
				continue;
			}
			String secFoder = convertor.getModelTableName();
			for (IBaseModel model : modelList) {
				// The model goes through its form before serialization, so the JSON holds form
				// properties, not raw model fields.
				IExtendForm form = convertor.convertModelToForm(null, model,
						new RequestContext(request));
				JSONObject json = JSONObject.fromObject(form, jc);
				if (logger.isDebugEnabled()) {
					logger.debug(json.toString());
				}
				// Hook that lets the convertor change the JSON after the property filter runs and
				// before it is written.
				convertor.beforeSerializeJSON(model, form, json);
				String folder = new StringBuilder().append(appFolderPath)
						.append(secFoder).append("/").toString();
				DatainitFileUtil.serializeJSON(folder, form, json, true);
			}
		}
	}

	/**
	 * Returns the app's id and versioned name plus allDependApp: each app reachable through
	 * dependencies, with the apps that depend on it, the queried app itself left out.
	 */
	@Override
	public JSONObject checkRelated(String fdAppId) throws Exception {
		ModelingApplication app = (ModelingApplication) modelingApplicationService
				.findByPrimaryKey(fdAppId);
		if (app == null) {
			throw new NoRecordException();
		}
		JSONObject json = new JSONObject();
		JSONArray dependArr = new JSONArray();
		json.put("fdId", app.getFdId());
		json.put("fdName", new StringBuilder()
				.append(app.getFdName()).append(VersionUtil
						.buildVersionText(app.getFdVersion()))
				.toString());
		Map<String, ModelingExportDependBo> allDependMap = new HashMap<>();
		// A fresh crumb set and map are passed in; findRelateds fills the map by recursion.
		// Example: A needs B and B needs C and A, giving {B:[A], C:[B], A:[B]}, and the loop below
		// drops A.
		findRelateds(fdAppId, new HashSet<>(), allDependMap);
		for (ModelingExportDependBo bo : allDependMap.values()) {
			// 排除自己
			if (!fdAppId.equals(bo.getFdId())) {
				JSONObject depend = new JSONObject();
				JSONArray dependBy = JSONArray.fromObject(bo.getDependBy());
				depend.put("fdId", bo.getFdId());
				depend.put("fdName", bo.getFdName());
				depend.put("dependBy", dependBy);
				dependArr.add(depend);
			}
		}
		json.put("allDependApp", dependArr);
		if (logger.isDebugEnabled()) {
			logger.debug(json.toString());
		}
		return json;
	}

	/**
	 * Depth-first walk: each target of each dependency found by the convertors is recorded with
	 * the current app as a dependBy entry, and recursion happens only the first time a target is
	 * seen.
	 */
	private void findRelateds(String fdAppId, Set<String> appIdCrumb,
			Map<String, ModelingExportDependBo> allDependMap)
			throws Exception {

		// The current app is marked before its dependencies are scanned, so a cycle back to it is
		// recorded but not walked again.
		appIdCrumb.add(fdAppId);
		ModelingApplication app = (ModelingApplication) modelingApplicationService
				.findByPrimaryKey(fdAppId);
		for (IModelingAppDatainitConvertor convertor : ModelingDatainitConvertor
				.newInstance().getConvertorMap().values()) {
			// Each convertor reports, for this app, the set of dependency records and the apps
			// they point at.
			Set<ModelingDependBo> bos = convertor.checkRelated(fdAppId, false,
					"app");
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(
						String.valueOf(convertor.getModelTableName())).append("：")
						.append(bos == null ? 0 : bos.size()).toString());
			}
			if (bos == null || bos.isEmpty()) {
				continue;
			}
			for (ModelingDependBo bo : bos) {
				Set<ModelingDependTargetBo> dependTargets = bo.getDependTargets();
				for (ModelingDependTargetBo dependTarget : dependTargets) {
					ModelingExportDependBo dependApp = new ModelingExportDependBo(
							dependTarget.getFdId(), dependTarget.getFdName());
					dependApp.addDependBy(app.getFdId(),
							new StringBuilder()
									.append(app.getFdName())
									.append(VersionUtil
											.buildVersionText(app.getFdVersion()))
									.toString());
					// A target already in the map only gains another dependBy entry; it was
					// explored when first added, so it is not walked again.
					if (allDependMap.containsKey(dependApp.getFdId())) {
						ModelingExportDependBo dependBo = allDependMap
								.get(dependApp.getFdId());
						dependBo.getDependBy().addAll(dependApp.getDependBy());
					} else {
						allDependMap.put(dependApp.getFdId(), dependApp);
						// The root app is not in the map at first, so a dependency back to it adds
						// it here; the crumb check keeps the walk from restarting at the root.
						if (!appIdCrumb.contains(dependApp.getFdId())) {
							findRelateds(dependApp.getFdId(), appIdCrumb,
									allDependMap);
						}
					}
				}
			}
		}
	}

	/**
	 * First import step: writes the upload to a temp zip, validates it, reads and sorts its
	 * entries into the runtime, and returns the version info from the zip's versionInfo.json with
	 * status 0.
	 */
	@Override
	public JSONObject getImportAppVersionInfo(FormFile formFile)
			throws Exception {

		JSONObject versionJson = new JSONObject();
		ProcessRuntime processRuntime = processRuntimeManager
				.initProcessRuntime();
		// The runtime is cleared so contexts from an earlier upload do not mix with this one.
		processRuntime.clear();

		String zipFilePath = DatainitFileUtil.buildZipFilePath();
		try {
			File file = DatainitFileUtil.writeFormFile2File(formFile,
					zipFilePath);
			processRuntime.setFileName(formFile.getFileName());
			// Validation uses the /application_ marker that export puts in every app folder path;
			// a zip that fails it gets an error title and a fail message, and no entries are read.
			if (!DatainitFileUtil.validateZip(zipFilePath,
					"/application_")) {
				processRuntime.setStatus(1);
				processRuntime.setStatus(-2);
				processRuntime.setErrorTitle(ResourceUtil.getString(
						"sys-modeling-datainit:modelingDatainitMain.upload.invalid.application"));
				versionJson.put("status", 1);
				versionJson.put("msg",
						ModelingDatainitMainConstant.RETURN_APP_VERSION_INFO_KEY_MSG_FAIL);
				return versionJson;
			}
			// versionJson is filled only if the zip holds ignore/versionInfo.json; without it the
			// method returns an empty object.
			readZipToImportContext(file, processRuntime, versionJson);
			// Contexts are put in import order here, before any strategy step works on them.
			ImportOrderUtil.sortDataList(processRuntime.getImportContexts());
			String licenseModelingMode = ModelingLicenseUtil
					.getLicenseModelingMode();
			// 如果不是应用授权、应用运行授权、编排许可开启下都提示“应用模块授权数量不足”
			if (!"plateform".equals(licenseModelingMode) && !"runner".equals(licenseModelingMode)) {
				versionJson.put("status", 1);
				versionJson.put("msg",
						ModelingDatainitMainConstant.RETURN_APP_VERSION_INFO_KEY_MSG_NUM_LESS_TIP);
				return versionJson;
			}

			processRuntime.setStatus(0);
		} catch (Exception e) {
			processRuntime.setStatus(0);
			throw e;
		} finally {
			// The temp zip is removed on every path; readZipToImportContext may already have
			// deleted it, and deleteQuietly does not fail on a missing file.
			FileUtils.deleteQuietly(new File(zipFilePath));
		}

		return versionJson;

	}

	/**
	 * Second import step: runs the version check on the contexts already held by the runtime from
	 * initProcessRuntime, and starts only when the check finds nothing to ask the user about.
	 */
	@Override
	public void startImport(FormFile formFile) throws Exception {

		ProcessRuntime processRuntime = processRuntimeManager
				.initProcessRuntime();
		try {

			checkAppVersion(processRuntime);
			if (processRuntime.getCheckStrategy().isEmpty()) {
				processRuntimeManager.start(processRuntime);
			} else {
				// With conflicts in the check strategy the import does not start; the caller is
				// expected to follow with startImportWithStrategy.
				processRuntime.setStatus(0);
			}
		} catch (Exception e) {
			processRuntime.setStatus(0);
			throw e;
		}
	}

	/**
	 * Same path as upload plus startImport, but for a zip already on disk; the file is deleted
	 * when done, whatever the result.
	 */
	@Override
	public void startInstall(String filePath, Map eventParam) throws Exception {
		ProcessRuntime processRuntime = processRuntimeManager
				.initProcessRuntime();
		processRuntime.clear();
		try {
			File file = new File(filePath);
			processRuntime.setFileName(file.getName());
			if (!DatainitFileUtil.validateZip(filePath,
					"/application_")) {
				processRuntime.setStatus(1);
				processRuntime.setStatus(-2);
				processRuntime.setErrorTitle(ResourceUtil.getString(
						"sys-modeling-datainit:modelingDatainitMain.upload.invalid.application"));
				return;
			}
			// The event parameters are copied into the runtime before reading, so they travel with
			// the import when it starts.
			processRuntime.getEventParam().putAll(eventParam);
			readZipToImportContext(file, processRuntime);
			ImportOrderUtil.sortDataList(processRuntime.getImportContexts());
			checkAppVersion(processRuntime);
			if (processRuntime.getCheckStrategy().isEmpty()) {
				processRuntimeManager.start(processRuntime);
			} else {
				processRuntime.setStatus(0);
			}
		} catch (Exception e) {
			processRuntime.setStatus(0);
			throw e;
		} finally {
			FileUtils.deleteQuietly(new File(filePath));
		}
	}

	/**
	 * Final import step: keeps only the apps named in strategyMap and gives each the chosen
	 * strategy, in appMap and on every ImportContext, then starts the import.
	 */
	@Override
	public void startImportWithStrategy(Map<String, Integer> strategyMap,
			Map eventParam) throws Exception {

		Integer type;
		ProcessRuntime processRuntime = processRuntimeManager
				.initProcessRuntime();
		try {
			if (eventParam != null) {
				processRuntime.getEventParam().putAll(eventParam);
			}

			// 移除strategyMap未包含的应用签名信息
			removeNotImportSignatureInfo(processRuntime, strategyMap);

			// 填充策略参数
			Map<String, Map<String, String>> appMaps = processRuntime
					.getAppMap();
			// An iterator is used so apps missing from strategyMap can be removed while looping
			// without a ConcurrentModificationException.
			Iterator<String> keyIterator = appMaps.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				if (!strategyMap.containsKey(key)) {
					keyIterator.remove();
					continue;
				}
				Map<String, String> appMap = appMaps.get(key);
				type = strategyMap.get(key);
				String stringType = Integer.toString(type);
				// The strategy is stored as text because appMap values are strings; for example, 2
				// becomes "2".
				appMap.put("strategy", stringType);
			}

			// Walking from the end keeps the indices of unvisited items valid while contexts of
			// apps that were not chosen are removed.
			for (int i = processRuntime.getImportContexts()
					.size() - 1; i >= 0; i--) {
				ImportContext importContext = processRuntime.getImportContexts()
						.get(i);
				String appId = importContext.getAppId();
				if (strategyMap.containsKey(appId)) {
					type = strategyMap.get(appId);
					importContext.setStrategy(type);
				} else {
					processRuntime.getImportContexts().remove(i);
					logger.debug("忽略导入信息ID:" + appId);
				}
			}
			processRuntimeManager.start(processRuntime);
		} catch (Exception e) {
			processRuntime.setStatus(0);
			throw e;
		}
	}

	/**
	 * Drops, from the stored signature JSON, each applicationInfos entry whose applicationId is
	 * not a key of strategyMap, then writes the trimmed JSON back.
	 */
	private void removeNotImportSignatureInfo(ProcessRuntime processRuntime,
			Map<String, Integer> strategyMap) throws Exception {
		com.alibaba.fastjson.JSONObject signatureInfoJson = JSON
				.parseObject(processRuntime.getSignatureInfo());
		// When no signature JSON parses, there is nothing to trim and the runtime is left as it
		// is.
		if (signatureInfoJson == null) {
			return;
		}

		com.alibaba.fastjson.JSONArray applicationInfos = signatureInfoJson
				.getJSONArray("applicationInfos");
		com.alibaba.fastjson.JSONObject applicationJson = null;
		// Removal by index runs backwards so the remaining entries keep their positions.
		for (int i = applicationInfos.size() - 1; i >= 0; i--) {
			applicationJson = applicationInfos.getJSONObject(i);
			String applicationId = applicationJson.getString("applicationId");
			if (!strategyMap.containsKey(applicationId)) {
				applicationInfos.remove(i);
			}
		}

		processRuntime.setSignatureInfo(signatureInfoJson.toString());

	}

	/**
	 * Builds appMap from the application records in the contexts, then sorts each app into same id
	 * exists (sameVersion), base version exists (diffVersion) or unknown (nonExistApp), and writes
	 * the non-empty groups to the check strategy.
	 */
	private void checkAppVersion(ProcessRuntime processRuntime)
			throws Exception {

		Map<String, List<Map<String, String>>> checkMap = processRuntime
				.getCheckStrategy();
		List<Map<String, String>> nonExistApp = new ArrayList<Map<String, String>>();
		List<Map<String, String>> diffVersion = new ArrayList<Map<String, String>>();
		List<Map<String, String>> sameVersion = new ArrayList<Map<String, String>>();

		// appMap is rebuilt from scratch on each check, so it matches the current contexts.
		processRuntime.getAppMap().clear();
		Map<String, Map<String, String>> appMap = processRuntime.getAppMap();

		JSONObject json = null;
		for (ImportContext importContext : processRuntime.getImportContexts()) {
			json = importContext.getJson();
			if (ModelingApplication.class.getName().equals(
					getJSONString(json, "modelClass"))) {
				Map<String, String> app = new HashMap<String, String>();
				String fdId = getJSONString(json, "fdId");
				app.put("fdId", fdId);
				app.put("fdAppName", getJSONString(json, "fdAppName"));
				app.put("fdVersionId", getJSONString(json, "fdVersionId"));
				appMap.put(fdId, app);
			}
		}
		// A second pass is needed because version records carry only fdApplicationId and must find
		// the app entries built by the first pass.
		for (ImportContext importContext : processRuntime.getImportContexts()) {
			json = importContext.getJson();
			if (ModelingAppVersion.class.getName().equals(
					getJSONString(json, "modelClass"))) {
				String fdApplicationId = getJSONString(json, "fdApplicationId");
				Map<String, String> app = appMap.get(fdApplicationId);
				String fdBaseVersionId = getJSONString(json, "fdBaseVersionId");
				app.put("fdBaseVersionId", fdBaseVersionId);
			}
		}

		String fdId, fdAppName, fdBaseVersionId;
		for (Map<String, String> app : appMap.values()) {
			fdId = app.get("fdId");
			fdAppName = app.get("fdAppName");
			fdBaseVersionId = app.get("fdBaseVersionId");
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("fdId", fdId);
			tempMap.put("fdAppName", fdAppName);
			// 校验同ID应用
			ModelingApplication modelingApplication = (ModelingApplication) modelingApplicationService
					.findByPrimaryKey(fdId, ModelingApplication.class.getName(),
							true);

			// Same id already present: the entry also holds the current version text and the next
			// version number, found as the latest version for the base plus one; for example,
			// latest 3 gives "new" with 4.
			if (modelingApplication != null) {

				// sourceAppLicenseType is "0" only for an app that is not self-built and whose
				// license type is "0"; every other case, including a null self-build flag, gives
				// "1".
				if (modelingApplication.getFdSelfBuild() != null
						&& !modelingApplication.getFdSelfBuild()
						&& "0".equals(
								modelingApplication.getFdLicenseType())) {
					tempMap.put("sourceAppLicenseType", "0");
				} else {
					tempMap.put("sourceAppLicenseType", "1");
				}
				sameVersion.add(tempMap);
				ModelingAppVersion lastVer = modelingAppVersionService
						.findLastVerByBaseVersionId(fdBaseVersionId);
				// When the latest version found for the imported base is number 0, the lookup is
				// repeated with the existing app's own base version id.
				if (lastVer.getFdVersion().intValue() == 0) {
					lastVer = modelingAppVersionService
							.findLastVerByBaseVersionId(
									modelingApplication.getFdVersion()
											.getFdBaseVersionId());
				}
				tempMap.put("fdNewVersionText", VersionUtil.buildVersionText(
						"new", String.valueOf(lastVer.getFdVersion() + 1)));
				ModelingApplication application = (ModelingApplication) modelingApplicationService
						.getBaseDao().findByPrimaryKey(fdId,
								ModelingApplication.class.getName(), true);
				tempMap.put("fdVersionText", VersionUtil
						.buildVersionText(application.getFdVersion()));

				// appStatus "00" is set only for an app that is both published and valid.
				if (modelingApplication.getFdPublish()
						&& modelingApplication.getFdValid()) {
					tempMap.put("appStatus", "00");
				}
				continue;
			}
			// 校验同版本基准应用
			if (modelingApplicationService.getBaseDao().isExist(
					ModelingAppVersion.class.getName(), fdBaseVersionId)) {
				ModelingAppVersion modelingAppVersion = (ModelingAppVersion) modelingApplicationService
						.findByPrimaryKey(fdBaseVersionId,
								ModelingAppVersion.class, true);
				if (modelingAppVersion != null) {
					ModelingApplication application = modelingAppVersion
							.getFdApplication();
					if (application.getFdSelfBuild() != null
							&& !application.getFdSelfBuild()
							&& "0".equals(application.getFdLicenseType())) {
						// 仅导入一个不同版本的非自建应用时不做处理
						if (appMap.size() == 1) {
							// With exactly one app in the import, a non-self-built, license type
							// "0" match ends the loop before this app joins any group, so this
							// call adds nothing to the strategy.
							break;
						} else {
							tempMap.put("sourceAppLicenseType", "0");
						}
					}
				}
				diffVersion.add(tempMap);
				ModelingAppVersion lastVer = modelingAppVersionService
						.findLastVerByBaseVersionId(fdBaseVersionId);
				tempMap.put("fdNewVersionText", VersionUtil.buildVersionText(
						"new", String.valueOf(lastVer.getFdVersion() + 1)));
				tempMap.put("fdVersionText",
						VersionUtil.buildVersionText(lastVer));
			} else {
				// Neither the app id nor its base version id is found here.
				nonExistApp.add(tempMap);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("不存在的应用：")
					.append(JSONArray.fromObject(nonExistApp)).toString());
			logger.debug(new StringBuilder().append("存在但版本不同的应用：")
					.append(JSONArray.fromObject(diffVersion)).toString());
			logger.debug(new StringBuilder().append("存在且版本相同的应用：")
					.append(JSONArray.fromObject(sameVersion)).toString());
		}
		// New apps are reported only next to existing ones; an import of nothing but new apps adds
		// no entries, so startImport can go ahead directly.
		if (!nonExistApp.isEmpty()
				&& !(diffVersion.isEmpty() && sameVersion.isEmpty())) {
			checkMap.put("nonExistApp", nonExistApp);
		}
		if (!diffVersion.isEmpty()) {
			checkMap.put("diffVersion", diffVersion);
		}
		if (!sameVersion.isEmpty()) {
			checkMap.put("sameVersion", sameVersion);
		}
	}

	/**
	 * Missing keys yield "" instead of failing, so a context without modelClass simply matches
	 * neither class name.
	 */
	private String getJSONString(JSONObject json, String key) {
		if (json.containsKey(key)) {
			return json.getString(key);
		}
		return "";
	}

	private void readZipToImportContext(File file, ProcessRuntime processRuntime)
			throws IOException {
		readZipToImportContext(file, processRuntime, new JSONObject());
	}

	/**
	 * Reads every file entry of the zip into an ImportContext, sending ignore/ entries to
	 * readFromIgnorePath; the zip is closed and the file deleted afterward, whatever the result.
	 */
	private void readZipToImportContext(File file, ProcessRuntime processRuntime,
			JSONObject versionJson) throws IOException {
		ZipFile zip = new ZipFile(file);
		Enumeration<?> entries = zip.getEntries();
		String ignorePath = "modeling/datainit/ignore";
		boolean isEncryption = true;
		// The presence of ignore/signatureInfo.json marks the whole archive as encrypted, and then
		// every entry, the ignore files too, is decrypted.
		if (zip.getEntry("modeling/datainit/ignore/signatureInfo.json") == null) {
			isEncryption = false;
		}
		try {
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Entries whose names contain a parent-directory segment are logged and skipped.
				if (entry.getName().contains("..\\")
						|| entry.getName().contains("../")) {
					logger.error("该文件名存在任意路径访问写法，解压失败："
							+ entry.getName());
					continue;
				}
				if (!entry.isDirectory()) {
					try (InputStream input = zip.getInputStream(entry);) {
						String data = null;
						if (isEncryption) {
							byte[] byteBuff = IOUtils.toByteArray(input);
							// The AES key for each entry is its own file name, the part after the
							// last slash.
							String key = entry.getName().substring(
									entry.getName().lastIndexOf("/") + 1);

							// 第一步：创建 AESCrypt 实例， 设置私钥的长度和算法
							AESCrypt aesCrypt = new AESCrypt(key,
									AESKeySizeEnum.AES_128,
									"AES/CFB/NoPadding");
							data = new String(aesCrypt.decrypt(byteBuff),
									"UTF-8");

							JSONObject jsonData = JSONObject.fromObject(data);
							if (entry.getName().startsWith(ignorePath)) {
								readFromIgnorePath(processRuntime, entry, data,
										versionJson);
								continue;
							}
							String modelClass = jsonData.optString("modelClass");
							IModelingAppDatainitConvertor convertor = processRuntime
									.getConvertor(modelClass);
							// Encrypted entries with no modelClass, or whose convertor has no
							// table name, are dropped before an ImportContext is made.
							if ("".equals(modelClass) || StringUtil.isNull(
									convertor.getModelTableName())) {
								continue;
							}

						} else {
							data = IOUtils.toString(input, "UTF-8");
							if (entry.getName().startsWith(ignorePath)) {
								readFromIgnorePath(processRuntime, entry, data,
										versionJson);
								continue;
							}
						}

						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder().append("name=")
									.append(entry.getName()).append("\n\tdata=")
									.append(data).toString());
						}
						// The data string is parsed again here, so encrypted and plain entries
						// become contexts in the same way, in the zip's entry order.
						processRuntime.getImportContexts()
								.add(new ImportContext(processRuntime,
										entry.getName(),
										JSONObject.fromObject(data)));
					}

				}
			}
		} finally {
			zip.close();
			if (!file.delete()) {
				logger.warn(new StringBuilder().append("删除临时文件失败:")
						.append(file.getAbsolutePath()).toString());
			}
		}
	}

	/**
	 * Overload for callers that do not need the version info; the fields it would get go to a
	 * throwaway object.
	 */
	private void readFromIgnorePath(ProcessRuntime processRuntime,
			ZipEntry entry, String data) {
		readFromIgnorePath(processRuntime, entry, data, new JSONObject());
	}

	private void readFromIgnorePath(ProcessRuntime processRuntime,
			ZipEntry entry, String data, JSONObject versionJson) {

		// Locals declared final with literal values are compile-time constants, which the switch
		// requires as case labels.
		final String versionInfoFileName = "modeling/datainit/ignore/versionInfo.json";
		final String signatureInfoFileName = "modeling/datainit/ignore/signatureInfo.json";
		switch (entry.getName()) {
		case signatureInfoFileName:
			processRuntime.setSignatureInfo(data);
			break;
		// Only coreVersion and moduleVersion are copied to the caller; the other fields written by
		// exportVersionInfo are not read back here.
		case versionInfoFileName:
			JSONObject versionInfo = JSONObject.fromObject(data);
			versionJson.put("status", 0);
			versionJson.put("msg", "success");
			versionJson.put("coreVersion",
					versionInfo.optString("coreVersion"));
			versionJson.put("moduleVersion",
					versionInfo.optString("moduleVersion"));
			break;
		default:
			break;
		}
	}

	/**
	 * Has effect only on a running import: sets status 3 and writes one importStop entry to the
	 * operation log for each app in appMap.
	 */
	@Override
	public void stopImport() {
		ProcessRuntime processRuntime = getProcessRuntime();
		if (processRuntime == null || !processRuntime.isRunning()) {
			return;
		}

		processRuntime.setStatus(3);
		Map<String, Map<String, String>> appMap = processRuntime.getAppMap();
		if (appMap == null || appMap.isEmpty()) {
			return;
		}
		for (Map<String, String> app : appMap.values()) {
			String fdId = app.get("fdId");
			String fdAppName = app.get("fdAppName");
			String operItemName = OperLogUtil
					.getModuleName("modelingApplication");
			OperLogUtil.log(fdId, fdAppName, "importStop",
					"modelingApplication", fdId, fdAppName, fdId,
					operItemName);
		}

	}

	/**
	 * Writes ignore/versionInfo.json with the core and modeling baselines, the module's isCustom
	 * and serialNum, and up to ten change records from the modeling version.xml.
	 */
	private void exportVersionInfo(String baseFolderPath) throws Exception {

		String coreDescriptionXml = new StringBuilder()
				.append(ConfigLocationsUtil.getKmssConfigPath())
				.append("/version/description.xml")
				.toString();
		String descriptionXml = new StringBuilder()
				.append(ConfigLocationsUtil.getKmssConfigPath())
				.append("/sys/modeling/version/description.xml")
				.toString();
		String versionXml = new StringBuilder()
				.append(ConfigLocationsUtil.getKmssConfigPath())
				.append("/sys/modeling/version/version.xml")
				.toString();

		JSONObject versionInfo = new JSONObject();
		// 获取描述文件xml Document对象
		VersionXMLUtil coreDescriptionXMLUtil = VersionXMLUtil
				.getInstance(coreDescriptionXml);
		Description description = coreDescriptionXMLUtil.getDescriprion();
		String coreVersion = description.getModule().getBaseline();
		versionInfo.put("coreVersion", coreVersion);

		// 获取描述文件xml Document对象
		VersionXMLUtil descriptionXMLUtil = VersionXMLUtil
				.getInstance(descriptionXml);
		description = descriptionXMLUtil.getDescriprion();
		String moduleVersion = description.getModule().getBaseline();
		versionInfo.put("moduleVersion", moduleVersion);

		String isCustom = description.getModule().getIsCustom();
		versionInfo.put("isCustom", isCustom);
		String serialNum = description.getModule().getSerialNum();
		versionInfo.put("serialNum", serialNum);

		// 获取版本文件xml Document对象
		VersionXMLUtil versionXMLUtil = VersionXMLUtil
				.getInstance(versionXml);
		List<Modify> modifyList = versionXMLUtil.getVersionModify();

		JSONArray modelingModifies = new JSONArray();

		JSONObject param = null;
		Modify modify = null;
		String datePattern = "yyyy-MM-dd";
		int exportLength = 10;
		// Only the first ten entries of modifyList, taken in list order, go into the export.
		for (int i = 0; i < modifyList.size(); i++) {
			// 只导出前十条数据
			if (i == exportLength) {
				break;
			}
			modify = modifyList.get(i);
			param = new JSONObject();
			param.put("author", modify.getAuthor());
			param.put("description", modify.getDescription());
			param.put("revisionTime", DateUtil
					.convertDateToString(modify.getRevisionTime(), datePattern));
			param.put("baseline", modify.getBaseline());
			modelingModifies.add(param);
		}
		versionInfo.put("modelingModifies", modelingModifies);

		// 写入JSON文件
		DatainitFileUtil.writeJsonToFile(
				new StringBuilder().append(baseFolderPath)
						.append("/ignore")
						.toString(),
				"versionInfo.json",
				versionInfo, true);
	}

	/**
	 * Writes ignore/signatureInfo.json with one entry per exported app; its presence also makes
	 * import treat the whole zip as encrypted.
	 */
	private void exportSignatureInfo(String baseFolderPath, String[] fdAppIds)
			throws Exception {

		JSONObject signatureInfo = new JSONObject();
		JSONArray applicationInfos = new JSONArray();

		JSONObject applicationInfo = null;
		for (String fdAppId : fdAppIds) {
			ModelingApplication app = (ModelingApplication) modelingApplicationService
					.findByPrimaryKey(fdAppId);
			if (app == null) {
				throw new NoRecordException();
			}

			applicationInfo = new JSONObject();
			com.alibaba.fastjson.JSONObject cdKeyJson = null;
			// An app with a cdKey has it Base64-decoded, AES-decrypted and parsed as JSON; without
			// one, cdKeyJson stays null and the helpers below fall back to defaults.
			if (StringUtil.isNotNull(app.getFdCdKey())) {
				byte[] byteBuff = Base64.decodeBase64(app.getFdCdKey());

				String key = "AES_KEY_PLACEHOLDER";

				// 第一步：创建 AESCrypt 实例， 设置私钥的长度和算法
				AESCrypt aesCrypt = new AESCrypt(key, AESKeySizeEnum.AES_128,
						"AES/CFB/NoPadding");

				byteBuff = aesCrypt.decrypt(byteBuff);
				cdKeyJson = JSON.parseObject(new String(byteBuff, StandardCharsets.UTF_8));
			}

			// 分享类型
			applicationInfo.put("shareMode", getShareMode(cdKeyJson));
			// 贡献者客户ID
			applicationInfo.put("contributingCustomerId",
					getContributingCustomerId(cdKeyJson));
			// 产品代号
			applicationInfo.put("commodityId", getCommodityId(cdKeyJson));
			// 贡献者客户签名
			applicationInfo.put("contributingCustomerSignature",
					getContributingCustomerSignature(cdKeyJson));

			// 应用ID
			applicationInfo.put("applicationId", fdAppId);
			// 自建自用
			applicationInfo.put("selfBuild", cdKeyJson.getBoolean("selfBuild"));

			// 被授权客户ID
			applicationInfo.put("authorizedCustomerId",
					getAuthorizedCustomerId());

			// 授权签名
			applicationInfo.put("authorizeSignature",
					app.getFdCdKey());

			applicationInfos.add(applicationInfo);
		}

		signatureInfo.put("applicationInfos", applicationInfos);

		// 写入JSON文件
		DatainitFileUtil.writeJsonToFile(
				new StringBuilder().append(baseFolderPath)
						.append("/ignore")
						.toString(),
				"signatureInfo.json",
				signatureInfo, true);
	}

	/**
	 * Falls back to 0 when there is no cdKey; otherwise it takes the value from the key JSON,
	 * which may be null if the field is absent.
	 */
	private Integer getShareMode(
			com.alibaba.fastjson.JSONObject cdKeyJson) {
		Integer sharMode = 0;
		if (cdKeyJson == null) {
			return sharMode;
		}
		sharMode = cdKeyJson.getInteger("shareMode");
		return sharMode;
	}

	/**
	 * Falls back to the customer id from the license only when there is no cdKey JSON.
	 */
	private String getContributingCustomerId(
			com.alibaba.fastjson.JSONObject cdKeyJson)
			throws Exception {
		String contributingCustomerId = ModelingLicenseUtil
				.getLicenseModelingCustomerId();
		if (cdKeyJson == null) {
			return contributingCustomerId;
		}
		contributingCustomerId = cdKeyJson.getString("contributingCustomerId");
		return contributingCustomerId;
	}

	/**
	 * Falls back to an empty string when there is no cdKey JSON.
	 */
	private String getCommodityId(
			com.alibaba.fastjson.JSONObject cdKeyJson) {

		String commodityId = "";
		if (cdKeyJson == null) {
			return commodityId;
		}
		commodityId = cdKeyJson.getString("commodityId");
		return commodityId;
	}

	private String getContributingCustomerSignature(
			com.alibaba.fastjson.JSONObject cdKeyJson) {
		if (cdKeyJson == null) {
			return null;
		}
		return cdKeyJson.getString("contributingCustomerSignature");
	}

	/**
	 * Always the customer id from the current license, whatever the app's own cdKey holds.
	 */
	private String getAuthorizedCustomerId() throws Exception {
		String authorizedCustomerId = ModelingLicenseUtil
				.getLicenseModelingCustomerId();

		return authorizedCustomerId;
	}

}
