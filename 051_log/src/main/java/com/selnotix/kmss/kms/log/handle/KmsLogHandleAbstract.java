/*
 * Shared base for log handles. It resolves the service bean of a log's model through the data
 * dictionary and decides which model names a handle serves, from the plugin registry keyed by
 * getLogType. It also maps a document's category onto a stored log category. The model-name
 * registry is fetched on first use and kept per instance.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class KmsLogHandleAbstract {
	private IKmsLogContextCategoryService kmsLogContextCategoryService = null;

	public void setKmsLogContextCategoryService(
			IKmsLogContextCategoryService kmsLogContextCategoryService) {
		this.kmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	protected abstract int getLogType();

	private SysDataDict sysDataDict = SysDataDict.getInstance();

	public String getOwnerField() {
		return "fd_creator";
	}

	protected IBaseService getLogService(KmsLogApp kmsLogApp) {
		// Takes the service bean name the data dictionary lists for the log's model name.
		SysDictModel model = sysDataDict.getModel(kmsLogApp.getModelName());
		return (IBaseService) SpringBeanUtil
				.getBean(model.getServiceBean());
	}

	private Map<Integer, Set<String>> modelNames = new HashMap<Integer, Set<String>>();

	public boolean isContainsModelName(String modelName) {
		// The registry is fetched again on every call while it stays empty.
		if (modelNames.isEmpty()) {
			modelNames = PluginUtil.getAllTypeModelNames();
		}
		if (modelNames.isEmpty()) {
			return false;
		}
		// A handle whose type has no entry in the registry matches no model name.
		if (modelNames.get(getLogType()) == null) {
			return false;
		}
		return modelNames.get(getLogType()).contains(modelName);
	}

	protected KmsLogContextCategory getCategory(IBaseModel model, KmsLogContextInfo context,
			String modelName)
			throws Exception {
		if (modelName == null) {
			return null;
		}

		// getCategory returns null unless the model's class name equals the name passed in.
		if (!ModelUtil.getModelClassName(model).equals(modelName)) {
			return null;
		}

		String categoryField = PluginUtil
				.getCategoryField(modelName);
		if (StringUtil.isNull(categoryField)) {
			return null;
		}
		SysSimpleCategoryAuthTmpModel category = null;
		// The property path comes from plugin configuration and is read reflectively, then cast to
		// the category type.
		category = (SysSimpleCategoryAuthTmpModel) PropertyUtils
				.getProperty(model, categoryField);
		if (category == null) {
			return null;
		}
		// The context's category map is checked before the category service, both by the
		// category's own id.
		KmsLogContextCategory logCategory = context.getLogContextCategory()
				.get(category.getFdId());
		if (logCategory == null) {
			logCategory = (KmsLogContextCategory) kmsLogContextCategoryService
					.findByPrimaryKey(category.getFdId(), null, true);
		}
		return logCategory;
	}
}
