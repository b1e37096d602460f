/*
 * Applies the formal license check to applications. In "plateform" or "runner" mode it loads
 * applications whose fdLicenseType is "1" or null and ends those that formalCheck rejects. In any
 * other mode it ends every application the unfiltered query returns, without looking at keys. Each
 * stop is followed by a "systemStopApp" operation log, and a failure for one application is logged
 * without aborting the loop.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 正式授权校验，未通过的应用将被停用
 */
public class ModelingAppCdKeyFormalCheck extends ModelingLicenseCheckAbstract {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppCdKeyFormalCheck.class);

	@Override
	public void check() throws Exception {
		String licenseModelingMode = ModelingLicenseUtil.getLicenseModelingMode();
		HQLInfo hqlInfo = null;
		ModelingApplication app = null;
		String fdId = null;
		List apps = null;

		IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");

		if ("plateform".equals(licenseModelingMode) 
				|| "runner".equals(licenseModelingMode)) {
			hqlInfo = new HQLInfo();
			// Null fdLicenseType is matched as well as "1", so rows that were never given a type
			// still go through the formal check.
			hqlInfo.setWhereBlock("modelingApplication.fdLicenseType =:fdLicenseType "
					+ "or modelingApplication.fdLicenseType is null ");
			hqlInfo.setParameter("fdLicenseType", "1");
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				app = (ModelingApplication) apps.get(i);
				// The handler covers both formalCheck and doEndApp, so if checking an application
				// throws, that application is left running and the loop continues.
				try {
					if (!formalCheck(app)) {
						logger.info("ModelingAppCdKeyFormalCheck formalCheck doEndApp  fdApplicationId:{} fdCdKey:{}",
								app.getFdId(), app.getFdCdKey());
						fdId = app.getFdId();
						modelingApplicationService.doEndApp(fdId);
						OperLogUtil.log(app,"systemStopApp");
					}
				} catch (Exception e) {
					logger.error("ModelingAppCdKeyFormalCheck formalCheck error", e);
				}
			}
			
		} else {
			// Outside the two recognised modes no key is examined, and each listed application is
			// ended.
			hqlInfo = new HQLInfo();
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				try {
					app = (ModelingApplication) apps.get(i);
					logger.info("ModelingAppCdKeyFormalCheck check doEndApp  fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
					fdId = app.getFdId();
					modelingApplicationService.doEndApp(fdId);
					OperLogUtil.log(app,"systemStopApp");
				} catch (Exception e) {
					logger.error("ModelingAppCdKeyFormalCheck check doEndApp error", e);
				}
			}
			return;
		}
	}

	/**
	 * 正式版本验证
	 * 
	 * @return 是否通过验证
	 * @throws Exception
	 */
	private boolean formalCheck(ModelingApplication application) throws Exception {
		// Passes the stored key, the application id and the customer id from the license. A false
		// result makes check() end the application, while an exception propagates to check(),
		// which logs it and leaves the application alone.
		return ModelingCdKeyUtil.checkCdKeyFormalForBackGround(application.getFdCdKey(), application.getFdId(),
				ModelingLicenseUtil.getLicenseModelingCustomerId());
	}

}
