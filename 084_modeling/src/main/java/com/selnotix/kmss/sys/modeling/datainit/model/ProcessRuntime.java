/*
 * Tracks one import run. It holds the status and timing, and counters of processed, successful,
 * failed, ignored, added and updated files. It also keeps text logs of failures and ignored files,
 * the ID replacement map, the ImportContext list, check strategies, per-app data and event
 * parameters. setStatus drives the lifecycle: STARTING resets counters and logs and stamps the
 * start time, while ERROR and the other negative codes stamp the end time. getPercent and
 * toAbstract report progress. Convertors are looked up by model class name in the shared map, with
 * an empty convertor as fallback. sendCompleteEvent publishes a Spring event once event parameters
 * have been gathered.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.EmptyAppExportConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 导入文件运行时参数
 *
 */
public class ProcessRuntime {
	public static final int STATUS_NOT_IMPORTZIP = -6; // 未导入ZIP包
	public static final int STATUS_NUM_LESS = -5; // 文件数量不足
	public static final int STATUS_STOPED = -3; // 已停止
	public static final int STATUS_ERROR = -2; // 有错误（已完成:部分失败）
	public static final int STATUS_FINISH = -1; // 已完成（已完成:正常完成）
	public static final int STATUS_READY = 0;
	public static final int STATUS_STARTING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_STOPING = 3;

	private Date startTime;
	private Date endTime;

	/**
	 * Starts at STATUS_READY. Every positive code counts as running.
	 */
	private int status = 0;

	private int processCount = 0;
	private int successCount = 0;
	private int failureCount = 0;
	private int ignoreCount = 0;
	private String errorTitle;
	/**
	 * Both buffers are created only by setStatus(STATUS_STARTING), so that call must come before
	 * addFailureFileInfo or addIgnoreCount.
	 */
	private StringBuffer errorFileFull;
	private StringBuffer ignoreFile;

	private String signatureInfo;
	private Boolean isSameSystem;
	private Boolean isSameApp;

	// 新增表单模块数量
	private int addCount;
	// 更新表单模块数量
	private int updateCount;

	/**
	 * Shared by every ImportContext of the run and emptied by clear().
	 */
	final ValueSetMap<String, String> idReplace;

	final List<ImportContext> importContexts;

	private String docCreatorId;
	// 校验策略
	private final Map<String, List<Map<String, String>>> checkStrategy;
	// 校验的文件名称
	private String fileName;
	// 应用map
	private final Map<String, Map<String, String>> appMap;

	public ProcessRuntime() {
		this.idReplace = new ValueSetMap<>();
		this.importContexts = new ArrayList<>();
		this.checkStrategy = new HashMap<>();
		this.appMap = new HashMap<>();
	}

	public int getProcessCount() {
		return this.processCount;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void addSuccessCount() {
		this.successCount++;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public void addFailureFileInfo(String filePath, Throwable e) {
		this.failureCount++;
		// Entries are numbered by the failure count after the increment. A third failure for
		// "a/b.json" appends "3).a/b.json：", a newline, the exception text and another newline.
		this.errorFileFull.append(this.failureCount);
		this.errorFileFull.append(").");
		this.errorFileFull.append(filePath);
		this.errorFileFull.append("：");
		this.errorFileFull.append("\n");

		this.errorFileFull.append(ExceptionUtil.getExceptionString(e));
		this.errorFileFull.append("\n");
	}

	public void setIgnoreCount(int ignoreCount) {
		this.ignoreCount = ignoreCount;
	}

	public int getIgnoreCount() {
		return ignoreCount;
	}

	public void addIgnoreCount(String filePath) {
		this.ignoreCount++;
		this.ignoreFile.append(filePath);
		this.ignoreFile.append("\n");
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		// Starting a run resets every counter, both logs, the error title and the end time, so a
		// runtime object can be reused for the next import.
		if (this.status == STATUS_STARTING) {
			this.processCount = 0;
			this.successCount = 0;
			this.failureCount = 0;
			this.addCount = 0;
			this.updateCount = 0;
			this.ignoreCount = 0;
			this.errorTitle = null;
			this.errorFileFull = new StringBuffer();
			this.ignoreFile = new StringBuffer();
			this.startTime = new Date();
			this.endTime = null;
		} else if (this.status == STATUS_ERROR) {
			this.endTime = new Date();

			// A partly failed run reports no successes. For example, 5 successes and 2 ignored
			// become 0 successes and 7 ignored, and the add and update counts drop to 0.
			this.addCount = 0;
			this.updateCount = 0;
			this.ignoreCount = this.ignoreCount + this.successCount;
			this.successCount = 0;

		} else if (this.status < 0) {
			// FINISH, STOPED, NUM_LESS and NOT_IMPORTZIP only record the end time and leave the
			// counters as they are.
			this.endTime = new Date();
		}
	}

	public void clear() {
		// Drops per-run working data only. Status, counters, logs, appMap, fileName and
		// docCreatorId are kept.
		this.importContexts.clear();
		this.idReplace.clear();
		this.checkStrategy.clear();
		eventParam.clear();
		this.signatureInfo = null;
	}

	public boolean isRunning() {
		// STARTING, RUNNING and STOPING count as running. READY and every negative code do not.
		if (this.status > 0) {
			return true;
		}
		return false;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public StringBuffer getErrorFileFull() {
		return this.errorFileFull;
	}

	public StringBuffer getIgnoreFile() {
		return this.ignoreFile;
	}

	public int getAddCount() {
		return addCount;
	}

	/**
	 * 增加添加文件数量
	 */
	public void addAddCount() {
		this.addCount++;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	/**
	 * 增加更新文件数量
	 */
	public void addUpdateCount() {
		this.updateCount++;
	}

	public ValueSetMap<String, String> getIdReplace() {
		return this.idReplace;
	}

	public List<ImportContext> getImportContexts() {
		return this.importContexts;
	}

	public boolean checkStop() {
		if (getStatus() == ProcessRuntime.STATUS_STOPED) {
			return true;
		}
		// A pending stop request is turned into STOPED here. Going through setStatus also records
		// the end time.
		if (getStatus() == ProcessRuntime.STATUS_STOPING) {
			this.setStatus(ProcessRuntime.STATUS_STOPED);
			return true;
		}
		return false;
	}

	public Map<String, IModelingAppDatainitConvertor> getConvertorMap() {
		return ModelingDatainitConvertor.newInstance().getConvertorMap();
	}




	public IModelingAppDatainitConvertor getConvertor(Object modelClass) {
		String modelClassName;
		// Accepts a class name, a form (using its model class), a Class, or any other object
		// (using its runtime class). The argument must be non-null.
		if (modelClass instanceof String) {
			modelClassName = (String) modelClass;
		} else if (modelClass instanceof IExtendForm) {
			modelClassName = ((IExtendForm) modelClass).getModelClass().getName();
		} else if (modelClass instanceof Class) {
			modelClassName = ((Class) modelClass).getName();
		} else {
			modelClassName = modelClass.getClass().getName();
		}
		if (getConvertorMap().containsKey(modelClassName)) {
			return getConvertorMap().get(modelClassName);
		}
		// Unknown names get a new EmptyAppExportConvertor on each call instead of null.
		return new EmptyAppExportConvertor();
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public Map<String, List<Map<String, String>>> getCheckStrategy() {
		return checkStrategy;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Map<String, Map<String, String>> getAppMap() {
		return appMap;
	}

	public void appMapPut(String fdId, String key, String value) {
		// Only updates entries that already exist. An fdId not yet in appMap is ignored.
		if (appMap.containsKey(fdId)) {
			Map<String, String> app = appMap.get(fdId);
			app.put(key, value);
		}
	}

	/**
	 * Filled by callers. Being non-empty is what allows sendCompleteEvent to publish.
	 */
	private final Map eventParam = new HashMap();

	public Map getEventParam() {
		return eventParam;
	}

	public int getPercent() {
		if (this.getProcessCount() == 0) {
			return 0;
		}
		// Integer division rounds down: 3 handled of 8 gives 300 / 8 = 37. A handled count above
		// processCount is capped at 100, and a processCount of 0 returns 0 before any division.
		int handleCount = getSuccessCount() + getIgnoreCount() + getFailureCount();
		return handleCount > this.getProcessCount() ? 100 : handleCount * 100 / this.getProcessCount();
	}

	public JSONObject toAbstract() {
		// Gathers status, percent, the three counters and appMap into one JSON object.
		JSONObject abs = new JSONObject();
		abs.put("status", this.getStatus());
		abs.put("process", this.getPercent());
		abs.put("successCount", this.getSuccessCount());
		abs.put("failureCount", this.getFailureCount());
		abs.put("ignoreCount", this.getIgnoreCount());
		abs.put("appMap",this.getAppMap());
		return abs;
	}

	public void sendCompleteEvent() {
		if (this.eventParam.isEmpty()) {
			return;
		}
		if (SpringBeanUtil.getApplicationContext() != null) {
			Map ep = new HashMap();
			// Writes fdIsAvailable = "I" into eventParam itself before wrapping it, so the flag
			// stays in the map after publishing. Without an application context nothing is
			// published.
			this.eventParam.put("fdIsAvailable", "I");
			ep.put("source", this.eventParam);
			ep.put("runtime", this);
			SpringBeanUtil.getApplicationContext()
					.publishEvent(new Event_Common("modelingInstallApplicationComplete", ep));
		}
	}

	public String getSignatureInfo() {
		return signatureInfo;
	}

	public void setSignatureInfo(String signatureInfo) {
		this.signatureInfo = signatureInfo;
	}

	public Boolean getSameSystem() {
		return isSameSystem;
	}

	public void setSameSystem(Boolean sameSystem) {
		isSameSystem = sameSystem;
	}

	public Boolean getSameApp() {
		return isSameApp;
	}

	public void setSameApp(Boolean sameApp) {
		isSameApp = sameApp;
	}
}
