/*
 * A portal selection hook that returns true only when the learn, exam and reminder directories all
 * exist under the KMSS config path. The checks run in that order, stop at the first missing
 * directory, and never consult the argument.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.portal.service.ISysPortalEnabledChooseCustom;

import java.io.File;

public class KnowledgePrefectureCustom implements ISysPortalEnabledChooseCustom{
    //只有用到知识学习，知识考试，知识提醒才可选
    public Boolean enableChoose(Object obj){
        if(new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/learn").exists() &&
           new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/exam").exists() &&
           new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/reminder").exists()){
            return true;
        }
        return false;
    }
}
