/*
 * Reads the login verification-code and account-lock settings from a new PasswordSecurityConfig on
 * every call. Each text value is turned into an int, with a default when it is empty or not a
 * number, and the settings are used to work out how many minutes a person stays locked. The three
 * lock getters return 0 unless the lock switch is exactly "true", and lockTime uses getLOCK_MINU
 * as that gate.
 */
package com.selnotix.kmss.sys.authentication.user;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public abstract class LoginConfig {
    /**
     * 登录校验码次数
     */
    public static int getVERIFY_TIMES() {
        return get(PasswordSecurityConfig.newInstance()
                .getKmssVerifycodeTimes(), 3);
    }

    /**
     * 强制验证码次数
     */
    public static int getVERIFY_FORCE() {
        return get(PasswordSecurityConfig.newInstance()
                .getKmssVerifycodeForce(), 200);
    }

    /**
     * 验证码锁定开关
     */
    public static boolean getLOCK_ENABLED() {
        return "true".equals(PasswordSecurityConfig.newInstance()
                .getKmssAuthlockEnabled());
    }

    /**
     * 统计时间
     */
    public static int getLOCK_CHECK_MINU() {
        return getLOCK_ENABLED()
                ? get(PasswordSecurityConfig.newInstance()
                .getKmssAuthlockErrorinterval(), 0) : 0;
    }

    /**
     * 错误次数
     */
    public static int getLOCK_TIMES() {
        return getLOCK_ENABLED()
                ? get(PasswordSecurityConfig.newInstance()
                .getKmssAuthlockTimes(), 0) : 0;
    }

    /**
     * 锁定时间
     */
    public static int getLOCK_MINU() {
        return getLOCK_ENABLED()
                ? get(PasswordSecurityConfig.newInstance()
                .getKmssAuthlockLockinterval(), 0) : 0;
    }

    /**
     * Empty or null text, as judged by StringUtil.isNotNull, returns defaultValue, and so does
     * text that is not a number: "5" gives 5, while "5x" or "" gives the default.
     */
    private static int get(String value, int defaultValue) {
        if (StringUtil.isNotNull(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 用户剩余解锁时间
     */
    public static int lockTime(SysOrgPerson person) {
        Date lockTime = person.getFdLockTime();
        // Returns 0 when the person has no lock time, or when locking is off or its minutes are 0,
        // since getLOCK_MINU returns 0 in both cases.
        if (lockTime == null || getLOCK_MINU() == 0) {
            return 0;
        }
        // 计算分钟
        double remain = Math
                .ceil((lockTime.getTime() - System.currentTimeMillis()) / (60.0 * 1000));
        // Partial minutes round up, so 90 seconds left gives ceil(1.5) = 2. A lock time already
        // past gives 0 or a negative count, which is returned as it is.
        return (int) remain;
    }

}
