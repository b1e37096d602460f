/*
 * Callback applied to each customer or producer map by CustomerUtil.
 */
package com.selnotix.kmss.kms.lservice.util;

import java.util.Map;

public interface LserviceExecuter {
    public  void execute(Map<String, String> map) throws Exception;
}
