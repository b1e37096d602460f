/*
 * Stops applications whose key is missing or whose maturity time has passed. In "plateform" or
 * "runner" mode only applications with fdLicenseType "0" and fdSelfBuild false are queried. For
 * each of these, an empty key ends it at once; otherwise an end date is derived from the maturity
 * time read from the key, and the application is ended if that date is already past. In any other
 * mode each listed application is ended. Each stop writes a "systemStopApp" log, and one
 * application's failure does not stop the loop.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 到期时间校验，过期或无cdKey的应用将被停用
 */
public class ModelingAppEndTimeCheck extends ModelingLicenseCheckAbstract {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppEndTimeCheck.class);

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
			hqlInfo.setWhereBlock("modelingApplication.fdLicenseType =:fdLicenseType "
					+ "and modelingApplication.fdSelfBuild =:fdSelfBuild");
			hqlInfo.setParameter("fdLicenseType", "0");
			hqlInfo.setParameter("fdSelfBuild", false);
			apps = modelingApplicationService.findList(hqlInfo);

			for (int i = 0; i < apps.size(); i++) {
				try {
					app = (ModelingApplication) apps.get(i);
					String cdKey = app.getFdCdKey();
					// A key that StringUtil.isNull accepts leaves nothing to read a maturity time
					// from, so the application is ended without a date check.
					if (StringUtil.isNull(cdKey)) {
						logger.info("ModelingAppEndTimeCheck check doEndApp by cdKey is null fdApplicationId:{}",
								app.getFdId());
						fdId = app.getFdId();
						modelingApplicationService.doEndApp(fdId);
						OperLogUtil.log(app,"systemStopApp");
					} else {
						// If reading the maturity time from the key throws, the handler below logs
						// it and the application is left running.
						Date maturityTime = app.getMaturityTime(cdKey);
						// The application is stopped only when endDate, produced by getNextDay
						// from the maturity time with an offset of 1, lies strictly before the
						// current time; an equal moment keeps it running.
						Date endDate = ModelingUtil.getNextDay(maturityTime, 1);
						if (endDate.before(new Date())) {
							logger.info("ModelingAppEndTimeCheck check doEndApp by over maturityTime fdApplicationId:{} fdCdKey:{}",
									app.getFdId(), app.getFdCdKey());
							fdId = app.getFdId();
							modelingApplicationService.doEndApp(fdId);
							OperLogUtil.log(app,"systemStopApp");
						}
					}
				} catch (Exception e) {
					logger.error("ModelingAppEndTimeCheck check doEndApp error", e);
				}
			}
		} else {
			// Outside the two modes no key or date is examined; each listed application is ended.
			hqlInfo = new HQLInfo();
			apps = modelingApplicationService.findList(hqlInfo);
			for (int i = 0; i < apps.size(); i++) {
				try {
					app = (ModelingApplication) apps.get(i);
					logger.info("ModelingAppEndTimeCheck check doEndApp fdApplicationId:{} fdCdKey:{}",app.getFdId(), app.getFdCdKey());
					fdId = app.getFdId();
					modelingApplicationService.doEndApp(fdId);
					OperLogUtil.log(app,"systemStopApp");
				} catch (Exception e) {
					logger.error("ModelingAppEndTimeCheck check doEndApp error", e);
				}
			}
			return;
		}
	}

}
