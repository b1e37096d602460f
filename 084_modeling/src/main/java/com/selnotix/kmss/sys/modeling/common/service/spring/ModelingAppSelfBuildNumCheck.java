/*
 * Enforces the licensed limit on self-built applications as one step of the license check chain,
 * which CheckOrderUtil ranks 3. When the mode is "plateform", it does nothing. In runner mode it
 * loads valid, published applications that are self-built or have no self-built flag. It stops
 * those whose version does not resolve to a base version, then stops the surplus beyond the
 * licensed count. In any other mode, every application returned by an unfiltered query is stopped,
 * and each stop goes through doEndApp and is logged as systemStopApp.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppVersionService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自建应用数量校验
 */
public class ModelingAppSelfBuildNumCheck extends ModelingLicenseCheckAbstract{
    private static Logger logger = LoggerFactory
            .getLogger(ModelingAppSelfBuildNumCheck.class);

    @Override
    public void check() throws Exception {
        String licenseModelingMode = ModelingLicenseUtil.getLicenseModelingMode();
        // getLicenseModelingMode returns "plateform" when the license has no mode entry, so an
        // unset mode skips this check entirely.
        if("plateform".equals(licenseModelingMode)) {
            return ;
        }
        HQLInfo hqlInfo = null;
        ModelingApplication app = null;
        ModelingAppVersion modelingAppVersion = null;
        String fdId = null;
        List apps = null;
        IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean(
                "modelingApplicationService");
        if ("runner".equals(licenseModelingMode)) {
            IModelingAppVersionService modelingAppVersionService = (IModelingAppVersionService) SpringBeanUtil.getBean("modelingAppVersionService");
            // A missing count is treated as 0, which leaves every counted application to be
            // stopped. A non-numeric value throws NumberFormatException out of check, where
            // ModelingLicenseCheckUtil logs it and moves on to the next check.
            String licenseModelingCountStr =  LicenseUtil.get("license-modeling-count");
            if (StringUtil.isNull(licenseModelingCountStr)) {
                licenseModelingCountStr = "0";
            }
            Integer licenseModelingCount = Integer.parseInt(licenseModelingCountStr);
            hqlInfo = new HQLInfo();
            // A null fdSelfBuild counts as self-built here. The results are newest first, and the
            // surplus loop below relies on that order.
            hqlInfo.setWhereBlock("( modelingApplication.fdSelfBuild =:fdSelfBuild or modelingApplication.fdSelfBuild is null ) and modelingApplication.fdValid =:fdValid and modelingApplication.fdPublish =:fdPublish");
            hqlInfo.setParameter("fdSelfBuild", true);
            hqlInfo.setParameter("fdValid", true);
            hqlInfo.setParameter("fdPublish", true);
            hqlInfo.setOrderBy("modelingApplication.docCreateTime desc");
            apps = modelingApplicationService.findList(hqlInfo);
            // Walks backwards so that apps.remove(i) does not shift the indexes still to visit. An
            // application whose version id differs from its base version id is always dropped from
            // the counted list. It is also stopped when its base version is missing or itself
            // points to another base. Exceptions in this loop are not caught here.
            for(int i = apps.size()-1;i>=0;i--){
                app = (ModelingApplication) apps.get(i);
                if(!app.getFdVersion().getFdId().equals(app.getFdVersion().getFdBaseVersionId())) {
                    modelingAppVersion = (ModelingAppVersion) modelingAppVersionService.findByPrimaryKey(app.getFdVersion().getFdBaseVersionId(), ModelingAppVersion.class,true);
                    if(modelingAppVersion == null) {
                        logger.info("ModelingAppSelfBuildNumCheck check doEndApp by modelingAppVersion is null fdApplicationId:{} fdCdKey:{}",app.getFdId(),app.getFdCdKey());
                        fdId = app.getFdId();
                        modelingApplicationService.doEndApp(fdId);
                        OperLogUtil.log(app,"systemStopApp");
                    } else if(!modelingAppVersion.getFdId().equals(modelingAppVersion.getFdBaseVersionId())) {
                        logger.info("ModelingAppSelfBuildNumCheck check doEndApp by versionInfo error fdApplicationId:{} fdCdKey:{}",app.getFdId(),app.getFdCdKey());
                        fdId = app.getFdId();
                        modelingApplicationService.doEndApp(fdId);
                        OperLogUtil.log(app,"systemStopApp");
                    }
                    apps.remove(i);
                }
                
            }
            // Example: with 7 applications left and a licensed count of 5, shutDownCount is 2 and
            // indexes 0 and 1 are stopped. Because the list is ordered by creation time
            // descending, these are the two newest, and the oldest five keep running.
            if(apps.size()>licenseModelingCount) {
                int shutDownCount = apps.size()-licenseModelingCount;
                for(int i=0;i< shutDownCount;i++) {
                    // Each stop has its own catch, so one failing application does not prevent the
                    // rest from being stopped.
                    try {
                        app = (ModelingApplication) apps.get(i);
                        logger.info("ModelingAppSelfBuildNumCheck check doEndApp  fdApplicationId:{} fdCdKey:{}",app.getFdId(),app.getFdCdKey());
                        fdId = app.getFdId();
                        modelingApplicationService.doEndApp(fdId);
                        OperLogUtil.log(app,"systemStopApp");
                    } catch (Exception e) {
                        logger.error("ModelingAppSelfBuildNumCheck check doEndApp error",e);
                    }
                }
            }
            return;
        }
        // Reached for any mode other than "plateform" and "runner". The query has no where block,
        // so every application found is stopped.
        hqlInfo = new HQLInfo();
        apps = modelingApplicationService.findList(hqlInfo);
        for(int i=0;i< apps.size();i++) {
            try {
                app = (ModelingApplication) apps.get(i);
                logger.info("ModelingAppSelfBuildNumCheck check doEndApp  fdApplicationId:{} fdCdKey:{}",app.getFdId(),app.getFdCdKey());
                fdId = app.getFdId();
                modelingApplicationService.doEndApp(fdId);
                OperLogUtil.log(app,"systemStopApp");
            } catch (Exception e) {
                logger.error("ModelingAppSelfBuildNumCheck check doEndApp error",e);
            }
        }
    }

}
