/*
 * Reads the low-code license entries with fallbacks: the mode defaults to "plateform", the
 * customer id falls back to the general license customer id, and the count defaults to 0.
 */
package com.selnotix.kmss.sys.modeling.common.util;

import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.util.StringUtil;

/**
 * 低代码平台授权信息工具类
 */
public class ModelingLicenseUtil {

    public static String getLicenseModelingMode() {
        String licenseModelingMode = LicenseUtil.get("license-modeling-mode");
        if (StringUtil.isNull(licenseModelingMode)) {
            licenseModelingMode = "plateform";
        }
        return licenseModelingMode;
    }

    public static String getLicenseModelingCustomerId() throws Exception {
        String customerId = LicenseUtil.get("license-modeling-id");
        if (StringUtil.isNull(customerId)) {
            customerId = LicenseUtil.get("license-customer-id");
        }
        // Throws a ModelingException when neither entry is set, so callers such as buildCdKey fail
        // rather than proceed without a customer.
        if( StringUtil.isNull(customerId)) {
            throw new ModelingException(
                    new RuntimeException("license没有客户id"), "");
        }
        return customerId;
    }

    public static int getLicenseModelingCount(){
        int licenseModelingCount = 0;
        String licenseModelingCountStr = LicenseUtil
                .get("license-modeling-count");
        if(StringUtil.isNotNull(licenseModelingCountStr)) {
            // A non-numeric count throws NumberFormatException to the caller.
            // ModelingAppSelfBuildNumCheck parses the same entry inline rather than calling this
            // method.
            licenseModelingCount = Integer.parseInt(licenseModelingCountStr);
        }

       return licenseModelingCount;
    }

}
