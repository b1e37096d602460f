/*
 * Constants for the modeling data-init code: string keys for an app-version result map (status,
 * message, core and module version, custom flag, modeling modifies, serial number), the numeric
 * and text pass or fail values that go with them, keys for signature info, and share-mode codes.
 * Most entries are compile-time literals, but the two message texts come from
 * ResourceUtil.getString. Because they are static final, that lookup runs once, when the class is
 * first initialized, and the strings never change after that.
 */
package com.selnotix.kmss.sys.modeling.datainit.constant;

import com.selnotix.kmss.util.ResourceUtil;

public class ModelingDatainitMainConstant {
    public static final String RETURN_APP_VERSION_INFO_KEY_STATUS = "status";
    public static final String RETURN_APP_VERSION_INFO_KEY_MSG = "msg";
    public static final String RETURN_APP_VERSION_INFO_KEY_CORE_VERSION = "coreVersion";
    public static final String RETURN_APP_VERSION_INFO_KEY_MODULE_VERSION = "moduleVersion";
    public static final String RETURN_APP_VERSION_INFO_KEY_IS_CUSTOM = "isCustom";
    public static final String RETURN_APP_VERSION_INFO_KEY_MODELING_MODIFIES = "modelingModifies";

    public static final String RETURN_APP_VERSION_INFO_KEY_SERIAL_NUM = "serialNum";
    /**
     * Numeric pass and fail codes for the status entry: 0 means pass and 1 means fail.
     */
    public static final int RETURN_APP_VERSION_INFO_KEY_STATUS_PASS = 0;
    public static final int RETURN_APP_VERSION_INFO_KEY_STATUS_FAIL = 1;
    public static final String RETURN_APP_VERSION_INFO_KEY_MSG_PASS = "success";
    /**
     * Unlike the "success" literal above, this text comes from a resource key. It is read once,
     * when the class loads.
     */
    public static final String RETURN_APP_VERSION_INFO_KEY_MSG_FAIL = ResourceUtil.getString(
            "sys-modeling-datainit:modelingDatainitMain.upload.invalid.application");

    /**
     * Also read once at class load, from a resource key in a different bundle than the fail
     * message above.
     */
    public static final String RETURN_APP_VERSION_INFO_KEY_MSG_NUM_LESS_TIP = ResourceUtil.getString(
            "sys-modeling-base:modelingLicense.number.less.tips");
    public static final String SIGNATURE_INFO_KEY_SHARE_MODE = "shareMode";
    public static final String SIGNATURE_INFO_KEY_CONTRIBUTING_CUSTOMER_ID = "contributingCustomerId";
    public static final String SIGNATURE_INFO_KEY_CONTRIBUTING_CUSTOMER_SIGNATURE = "contributingCustomerSignature";
    public static final String SIGNATURE_INFO_KEY_COMMODITY_ID = "commodityId";
    public static final String SIGNATURE_INFO_KEY_APPLICATION_INFOS = "applicationInfos";
    public static final String SIGNATURE_INFO_KEY_APPLICATION_ID = "applicationId";
    public static final String SIGNATURE_INFO_KEY_AUTHORIZED_CUSTOMER_ID = "authorizedCustomerId";
    public static final String SIGNATURE_INFO_KEY_AUTHORIZE_SIGNATURE = "authorizeSignature";
    public static final String SIGNATURE_INFO_KEY_MATURITY_TIME = "maturityTime";
    public static final String SIGNATURE_INFO_KEY_SELF_BUILD = "selfBuild";
    public static final String SIGNATURE_INFO_KEY_IS_FIX_BY_CHECK = "isFixByCheck";
    public static final String SIGNATURE_INFO_KEY_EXTEND_APPLICATION_ID = "extendApplicationId";

    //共享模式
    public static final int SHARE_MODE_IN_PRIVATE = 0;
    /**
     * Mall sharing is 1 and private sharing is 0. Both are plain ints, so nothing limits a value
     * to these two codes.
     */
    public static final int SHARE_MODE_IN_MALL = 1;
}
