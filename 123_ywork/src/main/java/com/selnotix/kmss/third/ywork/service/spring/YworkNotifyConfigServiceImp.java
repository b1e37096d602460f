/*
 * Looks up notify configurations for one platform type through the inherited findList query,
 * newest update first, and turns any query failure into a KmssRuntimeException.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.model.YworkNotifyConfig;
import com.selnotix.kmss.third.ywork.service.IYworkNotifyConfigService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class YworkNotifyConfigServiceImp extends BaseServiceImp implements IYworkNotifyConfigService {
    private static final Log logger = LogFactory
            .getLog(YworkNotifyConfigServiceImp.class);

    @Override
    public List<YworkNotifyConfig> findYworkNotfiyConfigConfigCondition(String platformType) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fdPlatformType=:fdPlatformType");
        // platformType must be a decimal integer string, so "2" becomes 2; null or non-numeric
        // text throws NumberFormatException here, outside the try block, so that error is not
        // wrapped or logged.
        hqlInfo.setParameter("fdPlatformType", Integer.parseInt(platformType));
        hqlInfo.setOrderBy("fdUpdateTime desc");
        // The empty list is only a placeholder, because findList either replaces it or the catch
        // block throws.
        List<YworkNotifyConfig> result = new ArrayList<YworkNotifyConfig>();
        try {
            // A query failure is logged at info level and rethrown with its message inside a
            // KmssMessages, so callers never receive an empty list in place of a failed query.
            result = this.findList(hqlInfo);
        } catch (Exception e) {
            // 打印日志
            String errmsg = new StringBuilder("YworkNotifyConfigServiceImp.findYworkNotfiyConfigConfigCondition,异常信息:").append(e.getMessage()).toString();
            logger.info(errmsg);
            KmssMessages messages = new KmssMessages();
            messages.addError(new KmssMessage(errmsg));
            throw new KmssRuntimeException(messages);
        }
        return result;
    }


}
