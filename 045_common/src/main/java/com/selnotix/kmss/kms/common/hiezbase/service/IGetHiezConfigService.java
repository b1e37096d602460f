/*
 * Supplies one Hiez configuration, which plugin parsing registers under its appId.
 */
package com.selnotix.kmss.kms.common.hiezbase.service;

import com.selnotix.kmss.kms.common.hiezbase.bean.HiezBaseConfig;

public interface IGetHiezConfigService {
    HiezBaseConfig getConfig() throws Exception;
}
