/*
 * Service contract for install logs. Installing a mall application takes its ids, source, version
 * and optional extend application ids and returns JSON. There is also a boolean status check and a
 * mall listing that may throw.
 */
package com.selnotix.kmss.sys.modeling.datainit.mall.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import net.sf.json.JSONObject;

public interface IModelingApplicationInstallLogService extends IBaseService {

    JSONObject installApplication4Mall(String applicationId, String installId, String sourceType, String sourceId, String currentVersion, String[] extendApplicationIds);

    boolean checkInstallApplicationStatus();

    List<JSONObject> listApplication4Mall() throws Exception;
}
