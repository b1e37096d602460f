/*
 * Reports whether the licensed KMS edition is professional, based on the "license-kms-edition"
 * license value.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.sys.config.util.LicenseUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 软件版本工具类
 */
public class KmsEditionUtil {

    public static final String STANDARD_EDITION = "standard";
    public static final String PROFESSIONAL_EDITION = "professional";

    public static boolean isProfessional() {
        String kmsEdition = LicenseUtil.get("license-kms-edition");
        // A missing or empty edition counts as professional. Only a non-empty other value, such as
        // "standard", returns false.
        if (!StringUtils.isEmpty(kmsEdition) && !PROFESSIONAL_EDITION.equals(kmsEdition)) {
            return false;
        }
        return true;
    }

}
