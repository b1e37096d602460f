/*
 * Declares the setting key names for app name, app id, app key, expiry ("expres"), the enable
 * flag, and the Hiez server app id and URL.
 */
package com.selnotix.kmss.kms.common.hiezbase.constants;

public abstract class AbsConfigConstants {

    public static final String KEY_EXPRES = "expres";

    public static final String KEY_ENABLE = "enable";

    public static final String KEY_APP_NAME = "appName";

    public static final String KEY_APP_ID = "appId";

    public static final String KEY_APP_KEY = "appKey";

    public static final String KEY_HIEZ_APP_ID = "hiezServerAppId";

    public static final String KEY_HIEZ_SERVER_URL = "hiezServerUrl";

}
