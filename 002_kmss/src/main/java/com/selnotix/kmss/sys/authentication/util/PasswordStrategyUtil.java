/*
 * Applies the configured password policy: minimum length and strength for ordinary passwords, a
 * fixed rule for the admin account, forced-change flags, and expiry by the password's age. Each
 * check reads PasswordSecurityConfig at call time, so policy edits take effect on the next call.
 * The two strength checks return true when a password fails the policy, not when it passes.
 */
package com.selnotix.kmss.sys.authentication.util;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.util.PasswordUtil;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 密码相关安全策略
 */
public class PasswordStrategyUtil {

	/**
	 * 校验密码是否符合安全策略
	 * @param password
	 * @return
	 */
	public static boolean isPasswordNotStrength(String password) {
		String kmssOrgPasswordlength = PasswordSecurityConfig.newInstance().getKmssOrgPasswordlength();
		// An unset length means a minimum of 1, so only null or empty passwords fail here; a
		// non-numeric setting makes parseInt throw NumberFormatException.
		int pwdlength = StringUtil.isNull(kmssOrgPasswordlength) ? 1 : Integer.parseInt(kmssOrgPasswordlength);
		if (password == null || password.length() < pwdlength)
			return true;
		String kmssOrgPasswordstrength = PasswordSecurityConfig.newInstance().getKmssOrgPasswordstrength();
		// A strength setting of 0 or unset skips the PasswordUtil score check entirely.
		int pwdstreng = StringUtil.isNull(kmssOrgPasswordstrength) ? 0 : Integer.parseInt(kmssOrgPasswordstrength);
		if (pwdstreng > 0 && PasswordUtil.pwdStrength(password) < pwdstreng) {
			return true;
		}
		return false;
	}


    /**
     * 校验admin账号密码安全强度
     * @param password
     * @return
     */
    public static boolean isAdminPasswordNotStrength(String password) {
        // Admin passwords use fixed thresholds that ignore configuration: at least 8 characters
        // and a strength score of at least 3.
        if (password == null || password.length() < 8)
            return true;
        if (PasswordUtil.pwdStrength(password) < 3)
            return true;

        return false;
    }

	/**
	 * 是否强制要求用户修改密码
	 * @return
	 */
	public static boolean isForceUpdatePassword() {
        return "true".equalsIgnoreCase(PasswordSecurityConfig.newInstance().getKmssOrgPasswordchange());
    }

	/**
	 * 新用户首次登录是否强制修改密码
	 * @param person 待检查用户
	 * @return true:强制修改 false：无需强制修改
	 */
	public static boolean isNewUserAndForceChangePassword(SysOrgPerson person) {
		// Only persons with user type "0" are subject; unlike isForceUpdatePassword, the flag must
		// equal "true" exactly, in lower case.
		if ("0".equals(person.getFdUserType())){
			return "true".equals(PasswordSecurityConfig.newInstance().getNewUserForceChangePwdEnabled());
		}
	    return false;
    }

	/**
	 * 校验用户密码是否过期
	 * @return
	 */
	public static PasswordExpireInfo checkPasswordExpire(SysOrgPerson person) {
        String changeDay = PasswordSecurityConfig.newInstance().getKmssOrgPasswordchangeday();
        //配置了密码有效期
		if (StringUtil.isNotNull(changeDay) && changeDay.matches("\\d+")){
			int day = Integer.parseInt(changeDay);
            // Example: a 90-day limit with 30 days used returns 60 days left; exactly 90 used is
            // still not expired, with 0 left; 91 used is expired.
            if (day > 0) {
				Date lastChangeDate = person.getFdLastChangePwd();
                // With no recorded password change, the age is counted from creation time, then
                // from the last alteration time.
                if (lastChangeDate == null) {
					lastChangeDate = person.getFdCreateTime();
                    if (lastChangeDate == null) {
						lastChangeDate = person.getFdAlterTime();
					}
				}
                //已使用天数
				int usedDags = daysBetween(lastChangeDate, new Date());
				if (day < usedDags){
                    return new PasswordExpireInfo(true, -1);
                }else {
                    return new PasswordExpireInfo(false, (day - usedDags));
                }
            }
		}
		return new PasswordExpireInfo(false, -1);
    }

	private static int daysBetween(Date sdate, Date edate) {
	    // Divides milliseconds by one day and truncates, so 47 hours counts as 1 day.
	    return (int) ((edate.getTime() - sdate.getTime()) / (1000 * 3600 * 24));
    }

    /**
     * leftDays is -1 both when the password has expired and when no positive numeric limit is
     * configured; isExpire tells these cases apart.
     */
    public static class PasswordExpireInfo {

        public PasswordExpireInfo(boolean isExpire, int leftDays) {
            this.isExpire = isExpire;
            this.leftDays = leftDays;
        }

        private boolean isExpire;
        private int leftDays;

        public boolean isExpire() {
            return isExpire;
        }

        public void setExpire(boolean expire) {
            isExpire = expire;
        }

        public int getLeftDays() {
            return leftDays;
        }

        public void setLeftDays(int leftDays) {
            this.leftDays = leftDays;
        }
    }
}
