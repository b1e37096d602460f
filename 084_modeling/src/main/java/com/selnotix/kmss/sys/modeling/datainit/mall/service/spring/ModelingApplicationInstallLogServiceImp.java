/*
 * Records and lists installs of applications taken from an outside source. installApplication4Mall
 * builds one log entry from the install data and reports the outcome as JSON rather than throwing.
 * listApplication4Mall reads the entries back newest first, adding each application's name, and
 * getDataList sends the data bean request to it. checkInstallApplicationStatus reads the import
 * runtime held by the data-init service to tell whether another import may start.
 */
package com.selnotix.kmss.sys.modeling.datainit.mall.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.datainit.mall.model.ModelingApplicationInstallLog;
import com.selnotix.kmss.sys.modeling.datainit.mall.service.IModelingApplicationInstallLogService;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The install log of applications installed from a source (the mall): each install is one log entry.
 * As a data bean (modelingDatainitMain.do?method=test) it answers, for the operate type "installed",
 * the installed applications.
 */
public class ModelingApplicationInstallLogServiceImp extends BaseServiceImp
		implements IModelingApplicationInstallLogService, IXMLDataBean {

	private static final Logger logger = LoggerFactory.getLogger(ModelingApplicationInstallLogServiceImp.class);

	@Override
	public JSONObject installApplication4Mall(String applicationId, String installId, String sourceType,
			String sourceId, String currentVersion, String[] extendApplicationIds) {
		JSONObject result = new JSONObject();
		try {
			ModelingApplicationInstallLog log = new ModelingApplicationInstallLog();
			log.setFdApplicationId(applicationId);
			log.setFdInstallId(installId);
			log.setFdSourceType(sourceType);
			log.setFdSourceId(sourceId);
			log.setFdCurrentVersion(currentVersion);
			// The extended application ids are stored as one ';'-joined string, so {"a","b"}
			// becomes "a;b". When the array is null the field stays unset.
			if (extendApplicationIds != null) {
				log.setFdSourceExtend(StringUtil.join(extendApplicationIds, ";"));
			}
			// Status is set before the add runs. If add throws, the catch puts false over it, so
			// the result never reports success for a failed save.
			result.put("status", true);
			result.put("fdId", add(log));
		} catch (Exception e) {
			logger.error("记录应用安装日志失败", e);
			result.put("status", false);
			result.put("msg", e.getMessage());
		}
		return result;
	}

	/** True when no application import is under way. */
	@Override
	public boolean checkInstallApplicationStatus() {
		ProcessRuntime runtime = ((IModelingAppDatainitService) SpringBeanUtil.getBean("modelingAppDatainitService"))
				.getProcessRuntime();
		// A missing runtime counts as free. Otherwise only a status at or below STATUS_READY does,
		// so any higher status gives false.
		return runtime == null || runtime.getStatus() <= ProcessRuntime.STATUS_READY;
	}

	/** The installed applications, one per install log entry, newest first. */
	@Override
	public List<JSONObject> listApplication4Mall() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("modelingApplicationInstallLog.docCreateTime desc");
		List<JSONObject> apps = new ArrayList<JSONObject>();
		for (Object o : findList(hqlInfo)) {
			ModelingApplicationInstallLog log = (ModelingApplicationInstallLog) o;
			JSONObject app = new JSONObject();
			app.put("applicationId", log.getFdApplicationId());
			app.put("installId", log.getFdInstallId());
			app.put("sourceType", log.getFdSourceType());
			app.put("sourceId", log.getFdSourceId());
			app.put("currentVersion", log.getFdCurrentVersion());
			// This makes one lookup per entry. An entry with no application id, or whose lookup
			// returns null, gets an empty appName and does not fail the list.
			ModelingApplication application = StringUtil.isNull(log.getFdApplicationId()) ? null
					: (ModelingApplication) findByPrimaryKey(log.getFdApplicationId(), ModelingApplication.class, true);
			app.put("appName", application == null ? "" : application.getFdAppName());
			apps.add(app);
		}
		return apps;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// Putting the constant first keeps a missing parameter from throwing. Any other or absent
		// operateType gives an empty list.
		if ("installed".equals(requestInfo.getParameter("operateType"))) {
			return listApplication4Mall();
		}
		return new ArrayList<JSONObject>();
	}
}
