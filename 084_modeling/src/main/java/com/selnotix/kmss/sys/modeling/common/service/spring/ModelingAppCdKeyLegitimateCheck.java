/*
 * Repairs applications whose stored key fails the legitimacy test, instead of stopping them, when
 * the license mode is "plateform" or "runner". check() first loads all cd-key mapping rows into a
 * map keyed by application id, then walks the applications. In "plateform" mode an application
 * with an empty key goes straight to fixData; otherwise legitimateCheck decides whether fixData
 * runs. fixData rebuilds a key from the decoded old one or from default values, saves the
 * application, then updates or adds the matching mapping row. In any other mode each listed
 * application is ended and logged instead.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.model.ModelingCdKeyMapping;
import com.selnotix.kmss.sys.modeling.common.service.IModelingCdKeyMappingService;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cdKey合法性校验，不合法的应用修复数据
 */
public class ModelingAppCdKeyLegitimateCheck extends ModelingLicenseCheckAbstract {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppCdKeyLegitimateCheck.class);

	@Override
	public void check() throws Exception {

		String licenseModelingMode = ModelingLicenseUtil.getLicenseModelingMode();
		HQLInfo hqlInfo = null;
		ModelingApplication app = null;
		String fdId = null;
		List apps = null;

		IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");
		IModelingCdKeyMappingService modelingCdKeyMappingService = (IModelingCdKeyMappingService) SpringBeanUtil
				.getBean("modelingCdKeyMappingService");
		// Filled once per run and handed to fixData, which uses it to choose between updating an
		// existing mapping row and adding a new one.
		Map<String, ModelingCdKeyMapping> cdKeyMappingMap = new HashMap<>();
		
		List cdKeyMappings = null;
		ModelingCdKeyMapping cdKeyMapping = null;

		if ("plateform".equals(licenseModelingMode) 
				|| "runner".equals(licenseModelingMode)) {

			//预先获取映射表
			hqlInfo = new HQLInfo();
			cdKeyMappings = modelingCdKeyMappingService.findList(hqlInfo);
			for (int i = 0; i < cdKeyMappings.size(); i++) {
				cdKeyMapping = (ModelingCdKeyMapping) cdKeyMappings.get(i);
				// If two mapping rows share an application id, the later one in the list replaces
				// the earlier one in the map.
				cdKeyMappingMap.put(cdKeyMapping.getFdApplicationId(), cdKeyMapping);
			}
		
			hqlInfo = new HQLInfo();
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				app = (ModelingApplication) apps.get(i);
				// A failed check or repair for one application is logged and the loop continues
				// with the next.
				try {
					// The empty-key shortcut applies only in "plateform" mode; in "runner" mode an
					// application whose key StringUtil.isNull accepts still goes through
					// legitimateCheck.
					if ("plateform".equals(licenseModelingMode) && StringUtil.isNull(app.getFdCdKey())) {
						//平台专有模式，如果是key是null，则说明是老数据
						logger.info("ModelingAppCdKeyLegitimateCheck legitimateCheck  fix old data fdApplicationId:{} fdCdKey:{}",
								app.getFdId(), app.getFdCdKey());
						fixData(app,cdKeyMappingMap);
					} else if (!legitimateCheck(app)) {
						logger.info("ModelingAppCdKeyLegitimateCheck legitimateCheck  fix fdApplicationId:{} fdCdKey:{}",
								app.getFdId(), app.getFdCdKey());
						fixData(app,cdKeyMappingMap);
					}
				} catch (Exception e) {
					logger.error("ModelingAppCdKeyLegitimateCheck legitimateCheck error", e);
				}
			}
			return;
		} else {
			// Outside the two modes no repair is tried; each listed application is ended and a
			// "systemStopApp" log is written.
			hqlInfo = new HQLInfo();
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				try {
					app = (ModelingApplication) apps.get(i);
					logger.info("ModelingAppCdKeyLegitimateCheck check doEndApp fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
					fdId = app.getFdId();
					modelingApplicationService.doEndApp(fdId);
					OperLogUtil.log(app,"systemStopApp");
				} catch (Exception e) {
					logger.error("ModelingAppCdKeyLegitimateCheck check doEndApp error", e);
				}
			}
			return;
		}
	}

	

	/**
	 * 校验cdKey的合法性
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean legitimateCheck(ModelingApplication application) throws Exception {
		// Checks the key against the license's customer id only; unlike the formal check, the
		// application id is not passed.
		return ModelingCdKeyUtil.checkCdKeyLegitimate(application.getFdCdKey(),
				ModelingLicenseUtil.getLicenseModelingCustomerId());
	}


	/**
	 * 修复数据
	 * 
	 * @param app
	 * @param cdKeyMappingMap
	 * @throws Exception
	 */
	private void fixData(ModelingApplication app, Map<String, ModelingCdKeyMapping> cdKeyMappingMap) throws Exception {
		IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");
		IModelingCdKeyMappingService modelingCdKeyMappingService = (IModelingCdKeyMappingService) SpringBeanUtil
				.getBean("modelingCdKeyMappingService");
		JSONObject cdKeyJson = null;
		ModelingCdKeyMapping cdKeyMapping = null;
		try {
			// A key that cannot be decoded leaves cdKeyJson null, so the error is logged and the
			// default payload below is used rather than aborting the repair.
			cdKeyJson = ModelingCdKeyUtil.getCdKeyJson(app.getFdCdKey());
		} catch (Exception e) {
			logger.error("ModelingAppCdKeyLegitimateCheck getCdKeyJson error", e);
		}
		if (cdKeyJson == null) {
			//如果cdKeyJson获取不到，就生成一个默认的cdKey
			cdKeyJson = new JSONObject();
			cdKeyJson.put("shareMode", Integer.valueOf(0));
			cdKeyJson.put("commodityId", "-1");
			cdKeyJson.put("contributingCustomerId", "-1");
			cdKeyJson.put("contributingCustomerSignature", "-1");
		}
		//添加修复标签
		cdKeyJson.put("isFixByCheck", "true");
		// Re-reads the mode and tests the key before setFdCdKey replaces it, so this matches the
		// old-data case in check(). Only a "plateform" application with an empty key keeps its
		// stored license type and self-build flag and gets selfBuild true in the payload.
		if ("plateform".equals(ModelingLicenseUtil.getLicenseModelingMode()) && StringUtil.isNull(app.getFdCdKey())) {
			//平台专有模式下key为null的老数据，标记为自建
			cdKeyJson.put("selfBuild", Boolean.valueOf(true));
		} else {
			//其他情况按照工作流模式处理
			app.setFdLicenseType("0");
			// Every other repaired application ends with fdLicenseType "0" and fdSelfBuild false,
			// which is the set ModelingAppEndTimeCheck queries for expiry.
			app.setFdSelfBuild(false);

		}
		// The built key becomes the application's stored key and is then copied into the mapping
		// row, so both hold the same value after the repair.
		String cdKey = ModelingCdKeyUtil.buildCdKey(app.getFdId(), cdKeyJson, false);
		app.setFdCdKey(cdKey);
		//修复
		modelingApplicationService.update(app);
		//更新映射表
		if (cdKeyMappingMap.containsKey(app.getFdId())) {
			// The row comes from the map built in check(), so it is the entity loaded at the start
			// of this run that gets updated.
			cdKeyMapping = cdKeyMappingMap.get(app.getFdId());
			cdKeyMapping.setFdCdKey(app.getFdCdKey());
			modelingCdKeyMappingService.update(cdKeyMapping);
		} else {
			// The new row is not put into the map. Each application is visited once per run, so
			// the map is not consulted again for it.
			cdKeyMapping = new ModelingCdKeyMapping();
			cdKeyMapping.setFdCdKey(app.getFdCdKey());
			cdKeyMapping.setFdApplicationId(app.getFdId());
			modelingCdKeyMappingService.add(cdKeyMapping);
		}
		// Logged only after both the application and its mapping row have been saved; an exception
		// in either save skips this log.
		OperLogUtil.log(app,"systemFixApp");
	}
}
