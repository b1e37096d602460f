/*
 * Shared base for the business trigger services. It fetches Spring beans for the process manager,
 * metadata parser, dictionary loader and app model service on first use, turns raw input values
 * into strings by field type, and loads the data dictionary of a trigger's target model.
 * Subclasses call formatValue when they convert user input into parameters, and getSysDictModel
 * when they need the service bean that handles the target model.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.service.action.TriggerActionConfig;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBizTrigger {

	/**
	 * Built from getClass(), so log lines carry the concrete subclass name rather than this base
	 * class.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	private ProcessServiceManager processServiceManager;

	private ISysMetadataParser sysMetadataParser;

	private ISysDictLoader sysDictLoader;

	private IModelingAppModelService modelingAppModelService;

	/**
	 * Each getter here looks its bean up by name on the first call and caches it in the field, so
	 * later calls skip the Spring lookup.
	 */
	protected ProcessServiceManager getProcessServiceManager() {
		if (processServiceManager == null) {
			processServiceManager =
					(ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
		}
		return processServiceManager;
	}

	protected ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	public ISysDictLoader getSysDictLoader() {
		if (sysDictLoader == null) {
			sysDictLoader =
					(ISysDictLoader) SpringBeanUtil.getBean("sysDictLoader");
		}
		return sysDictLoader;
	}

	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService =
					(IModelingAppModelService) SpringBeanUtil
							.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	/**
	 * Returns the value as a string in the form the metadata parser gives for the field type. The
	 * type must not be null, because endsWith is called on it.
	 */
	public String formatValue(Object o, String type) throws Exception {
		Object value = null;
		// Shortcut: for an array type that names the org package, a String already holding several
		// ";"-separated entries, such as "a;b", is returned unchanged instead of being parsed.
		if (type.endsWith("[]") && type.indexOf("com.selnotix.kmss.sys.org") > -1
				&& o instanceof String && ((String) o).indexOf(";") > -1) {
			return (String) o;
		}
		value = getSysMetadataParser().formatValue(o, type);
		return ModelingFormulaUtil.formatValueToString(value, type);
	}

	/**
	 * 获取字典模型
	 *
	 * @param config
	 * @return
	 * @throws Exception
	 */
	public SysDictModel getSysDictModel(TriggerActionConfig config)
			throws Exception {
		// The app model supplies the form file path. The target main model class is created by
		// reflection, so it needs a public no-argument constructor.
		ModelingAppModel modelingAppModel =
				(ModelingAppModel) getModelingAppModelService()
						.findByPrimaryKey(config.getTargetAppModelId());
		IExtendDataModel tm =
				(IExtendDataModel) ClassUtils.forName(config.getTargetMainModelName())
						.newInstance();
		// The dictionary loader reads the fields from this extend file path, so the path must be
		// set before loadDict is called.
		tm.setExtendFilePath(XFormUtil.getFileName(modelingAppModel, "modelingApp"));
		return getSysDictLoader().loadDict(tm);
	}
}
