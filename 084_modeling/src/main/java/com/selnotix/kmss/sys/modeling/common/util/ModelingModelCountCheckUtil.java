/*
 * Decides whether one more model may be added to a modeling application, returning true to block
 * and false to allow. It loads the application and blocks a missing or non-self-built one. The
 * license mode then decides: one mode never blocks, the runner mode blocks once the application's
 * model count reaches the cap, and every other mode blocks.
 */
package com.selnotix.kmss.sys.modeling.common.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class ModelingModelCountCheckUtil {
    /**
     * 判断当前应用下关联模型的数量是否已达上限，runner 模式下最大可用50个
     */
    public static boolean checkMoreThanMaxCount(String fdAppId) throws Exception {
        // A null or empty id counts as blocked rather than allowed.
        if (StringUtil.isNull(fdAppId)) {
            return true;
        }
        IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        ModelingApplication modelingApplication = (ModelingApplication) modelingApplicationService
                .findByPrimaryKey(fdAppId, ModelingApplication.class,
                        true);
        if (modelingApplication == null) {
            return true;
        }
        // 未开启自建的应用，直接视为已达上限
        if (modelingApplication.getFdSelfBuild() != null && !modelingApplication.getFdSelfBuild()) {
            return true;
        }
        String licenseModelingMode = ModelingLicenseUtil.getLicenseModelingMode();
        // 全版本不限制
        if ("plateform".equals(licenseModelingMode)) {
            return false;
        }
        // runner 模式下统计数量
        if ("runner".equals(licenseModelingMode)) {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setSelectBlock("count(*)");
            hqlInfo.setWhereBlock("modelingAppModel.fdApplication.fdId =:fdAppId ");
            hqlInfo.setParameter("fdAppId", fdAppId);
            IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
            List value = modelingAppModelService.findValue(hqlInfo);
            if (value != null && !value.isEmpty()) {
                // The count query yields one Long, so 49 models allows and 50 blocks.
                if (50L <= (Long) value.get(0)) {
                    return true;
                } else {
                    return false;
                }
            }

        }
        // Reached for any other license mode, and when the count query returns no rows.
        return true;
    }
}
