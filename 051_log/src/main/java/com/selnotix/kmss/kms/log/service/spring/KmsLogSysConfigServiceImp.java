/*
 * Service for KmsLogSysConfig rows that adds two steps to the base service. convertModelToForm
 * replaces the stored module and method keys with localised names, then has the item's config item
 * rewrite the stored content for display. initLogSysConfig visits each module from
 * PluginUtil.getAllModuleKey("2") and each of that module's model keys, letting the matching
 * config item write its initial content. Both methods find the config item through the simple
 * class name of the item key. initLogSysConfig logs and swallows any exception; convertModelToForm
 * does so only around the content conversion.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.forms.KmsLogSysConfigForm;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogSysConfigService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogSysConfigServiceImp extends BaseServiceImp implements IKmsLogSysConfigService {

	private static Log logger = LogFactory.getLog(KmsLogSysConfigServiceImp.class);
	
	/**
	 * The form must be a KmsLogSysConfigForm. The rule is looked up by item key and stored method.
	 * With no rule found, module name and method stay as stored.
	 */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		super.convertModelToForm(form, model, requestContext);

		KmsLogSysConfigForm sysConfigForm = (KmsLogSysConfigForm) form;

		// 转换模块key与操作方法,成为国际化名
		KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(
				sysConfigForm.getFdItemKey(), sysConfigForm.getFdOprateMethod());

		if (logType != null) {
			// The two branches differ only in the key used to look up the module name: the rule's
			// module key if it has one, otherwise the form's item key.
			if (StringUtil.isNotNull(logType.getFdModuleKey())) {
				// 按规则中的模块key取模块名
				sysConfigForm
						.setFdModuleName(ResourceUtil.getString(PluginUtil
								.getModuleName(logType.getFdModuleKey())));
				sysConfigForm.setFdOprateMethod(ResourceUtil.getString(logType
						.getFdName()));
			} else {
				// 按条目key取模块名
				sysConfigForm
						.setFdModuleName(ResourceUtil.getString(PluginUtil
								.getModuleName(sysConfigForm.getFdItemKey())));
				sysConfigForm.setFdOprateMethod(ResourceUtil.getString(logType
						.getFdName()));
			}
		}

		// 转换为国际化json字串显示的形式
		String itemName = this.getSysConfigItemName(sysConfigForm
				.getFdItemKey());
		IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
				.getConfigItem(itemName);

		// With no config item for this item, the content is shown as stored. If conversion fails,
		// the error is logged and the stored content is kept.
		if (sysConfigItem != null) {
			try {
				String convText = sysConfigItem.internationalJsonContent(this,
						sysConfigForm.getFdKeyPrefix(),
						sysConfigForm.getFdContent());

				sysConfigForm.setFdContent(convText);
			} catch (Exception e) {
				logger.error("模型转换为form显示发生异常", e);
			}
		}

		return form;
	}

	/**
	 * Model keys are made unique through a HashSet, so each model is initialised once per module,
	 * in no fixed order. Any exception ends the whole run, leaving later modules uninitialised,
	 * and is only logged.
	 */
	@Override
	public void initLogSysConfig() {
		try {
			List<String> moduleKeyList = PluginUtil.getAllModuleKey("2");

			for (String moduleKey : moduleKeyList) {
				// 某个模块下的实体
				List<String> sysItemKeyList = new ArrayList<String>();

				List<String> modelKeyList = PluginUtil
						.getAllModelKey(moduleKey);
				sysItemKeyList.addAll(modelKeyList);

				// 给出去重,不考虑排序
				Set<String> h = new HashSet<String>(sysItemKeyList);
				sysItemKeyList.clear();
				sysItemKeyList.addAll(h);

				Map<String, String> dataMap = null;

				for (String itemKey : sysItemKeyList) {

					String itemName = this.getSysConfigItemName(itemKey);
					IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
							.getConfigItem(itemName);
					// Models that have no config item are skipped.
					if (sysConfigItem == null) {
						continue;
					}

					// A fresh map is built for each item, with the same itemKey and moduleKey
					// entries the proxy's delete path passes.
					dataMap = new HashMap<String, String>();
					dataMap.put("itemKey", itemKey);
					dataMap.put("moduleKey", moduleKey);

					// 初始化该条目的配置日志
					sysConfigItem.initConfigContent(this, dataMap);
				}
			}

			return;
		} catch (Exception e) {
			logger.error("初始化日志记录发生异常",e);
		}
	}

	/**
	 * Same logic as the proxy's helper: "a.b.C" gives "C", no dot returns the name whole, and null
	 * or empty gives "".
	 */
	private String getSysConfigItemName(String fdModelName) {
		if (StringUtil.isNull(fdModelName)) {
			return "";
		}

		int m = fdModelName.lastIndexOf(".");
		if (m < 0) {
			return fdModelName;
		}

		return fdModelName.substring(m + 1);
	}

}
