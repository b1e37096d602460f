/*
 * Stops applications when the license mode from ModelingLicenseUtil is neither "plateform" nor
 * "runner". In that case check() fetches the application list through the
 * modelingApplicationService bean, using an HQLInfo with no where block. It ends each application
 * with doEndApp and writes a "systemStopApp" operation log. In either of those two modes it
 * returns without touching any application.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非平台专有、非运行模式下停用所有应用
 */
public class ModelingAppCdKeyEqualStatusCheck extends ModelingLicenseCheckAbstract {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppCdKeyEqualStatusCheck.class);

	@Override
	public void check() throws Exception {

		String licenseModelingMode = ModelingLicenseUtil.getLicenseModelingMode();
		HQLInfo hqlInfo = null;
		ModelingApplication app = null;
		String fdId = null;
		List apps = null;

		IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");

		// The literals are compared first, so a null mode falls through to the stopping loop
		// instead of throwing.
		if ("plateform".equals(licenseModelingMode) 
				|| "runner".equals(licenseModelingMode)) {
			return;
		}

		hqlInfo = new HQLInfo();
		apps = modelingApplicationService.findList(hqlInfo);
		for (int i = 0; i < apps.size(); i++) {
			// Each application has its own try block, so a failure to end or log one is logged and
			// the loop goes on to the next.
			try {
				app = (ModelingApplication) apps.get(i);
				logger.info("ModelingAppCdKeyEqualStatusCheck check doEndApp  fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
				fdId = app.getFdId();
				modelingApplicationService.doEndApp(fdId);
				OperLogUtil.log(app,"systemStopApp");
			} catch (Exception e) {
				logger.error("ModelingAppCdKeyEqualStatusCheck check doEndApp error", e);
			}
		}
	}

}
