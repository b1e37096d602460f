/*
 * Keeps the cd-key mapping table in step with the keys stored on applications. Outside "plateform"
 * and "runner" modes check() ends each listed application instead. In those modes it loads all
 * mapping rows into a map by application id. For each application it calls fixData when the
 * mapping row is missing or holds a different key, and in "runner" mode also when the
 * application's key is null. fixData re-encodes the key, forces fdLicenseType "0" and fdSelfBuild
 * false, saves the application, then updates or adds its mapping row.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 映射表数据验证
 */
public class ModelingAppMappingCheck extends ModelingLicenseCheckAbstract {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppMappingCheck.class);

	@Override
	public void check() throws Exception {
	
		String licenseModelingMode = ModelingLicenseUtil.getLicenseModelingMode();
		HQLInfo hqlInfo = null;
		ModelingApplication app = null;
		ModelingCdKeyMapping cdKeyMapping = null;
		String fdId = null;
		List apps = null;
		List cdKeyMappings = null;
		Map<String, ModelingCdKeyMapping> cdKeyMappingMap = new HashMap<>();
		IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");
		IModelingCdKeyMappingService modelingCdKeyMappingService = (IModelingCdKeyMappingService) SpringBeanUtil
				.getBean("modelingCdKeyMappingService");

		// The test is negated, so this stopping branch runs for every mode except the two
		// recognised ones, including a null mode.
		if (!"plateform".equals(licenseModelingMode) 
			&& !"runner".equals(licenseModelingMode)) {

			hqlInfo = new HQLInfo();
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				try {
					app = (ModelingApplication) apps.get(i);
					logger.info("ModelingAppMappingCheck check doEndApp fdApplicationId:{} fdCdKey:{}", app.getFdId(),
							app.getFdCdKey());
					fdId = app.getFdId();
					modelingApplicationService.doEndApp(fdId);
					OperLogUtil.log(app,"systemStopApp");
				} catch (Exception e) {
					logger.error("ModelingAppMappingCheck check doEndApp error", e);
				}
			}
			return;
		} else {

			//预先获取映射表
			hqlInfo = new HQLInfo();
			// Loaded once before the loop, so a mapping row that fixData adds during the run is
			// not in the map.
			cdKeyMappings = modelingCdKeyMappingService.findList(hqlInfo);
			for (int i = 0; i < cdKeyMappings.size(); i++) {
				cdKeyMapping = (ModelingCdKeyMapping) cdKeyMappings.get(i);
				// If two mapping rows share an application id, the later one in the list wins.
				cdKeyMappingMap.put(cdKeyMapping.getFdApplicationId(), cdKeyMapping);
			}

			hqlInfo = new HQLInfo();
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				// Any failure while comparing or repairing one application is logged, and the loop
				// moves on to the next.
				try {
					app = (ModelingApplication) apps.get(i);
					// In "plateform" mode the mapping row is checked first. A missing row triggers
					// a full repair; otherwise the two keys are compared with the mapping row's
					// key as receiver.
					if ("plateform".equals(licenseModelingMode)) {
						if (!cdKeyMappingMap.containsKey(app.getFdId())) {
							//映射表缺少对应，全量修复
							logger.info("ModelingAppMappingCheck check mapping fix all null fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
							fixData(app,cdKeyMappingMap);
						}else if (!cdKeyMappingMap.get(app.getFdId()).getFdCdKey().equals(app.getFdCdKey())){
							//key对不上 
							logger.info("ModelingAppMappingCheck check mapping fix FdCdKey different fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
							fixData(app,cdKeyMappingMap);
						}
					}else {
						// In "runner" mode a null application key is repaired whether or not a
						// mapping row exists; only non-null keys are compared with the mapping.
						if (app.getFdCdKey() == null) {
							logger.info("ModelingAppMappingCheck check mapping fix FdCdKey null fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
							//app key 为null 
							fixData(app,cdKeyMappingMap);
						}else if(!cdKeyMappingMap.containsKey(app.getFdId()) || !cdKeyMappingMap.get(app.getFdId()).getFdCdKey().equals(app.getFdCdKey())){
							//app key 不为null，映射表没有对应 或 key对不上 
							logger.info("ModelingAppMappingCheck check mapping fix FdCdKey different fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
							fixData(app,cdKeyMappingMap);
						}
					}
				} catch (Exception e) {
					logger.error("ModelingAppMappingCheck check mapping error", e);
				}
			}
		}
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
			// An undecodable key leaves cdKeyJson null; the error is logged and the default
			// payload is used instead of aborting.
			cdKeyJson = ModelingCdKeyUtil.getCdKeyJson(app.getFdCdKey());
		} catch (Exception e) {
			logger.error("ModelingAppMappingCheck getCdKeyJson error", e);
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
		// Unlike the repair in ModelingAppCdKeyLegitimateCheck, this payload never gets a
		// selfBuild entry, whatever the mode.
		String cdKey = ModelingCdKeyUtil.buildCdKey(app.getFdId(), cdKeyJson, false);
		app.setFdCdKey(cdKey);
		// Every repair here resets the license type to "0" and clears self-build, even for an
		// application that was self-built. The repaired application then falls into the set
		// ModelingAppEndTimeCheck examines for expiry.
		app.setFdLicenseType("0");
		app.setFdSelfBuild(false);
		//修复
		modelingApplicationService.update(app);
		//更新映射表
		if (cdKeyMappingMap.containsKey(app.getFdId())) {
			// The existing row from the map is updated with the new key, so after a repair the
			// keys in the application and the mapping are equal, and a later run finds no mismatch
			// for this application.
			cdKeyMapping = cdKeyMappingMap.get(app.getFdId());
			cdKeyMapping.setFdCdKey(app.getFdCdKey());
			modelingCdKeyMappingService.update(cdKeyMapping);
		} else {
			cdKeyMapping = new ModelingCdKeyMapping();
			cdKeyMapping.setFdCdKey(app.getFdCdKey());
			cdKeyMapping.setFdApplicationId(app.getFdId());
			modelingCdKeyMappingService.add(cdKeyMapping);
		}
		// Reached only after both saves succeed; an exception in either save skips this log.
		OperLogUtil.log(app,"systemFixApp");
	}
}
