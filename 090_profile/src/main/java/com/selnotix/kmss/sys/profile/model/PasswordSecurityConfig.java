/*
 * Holds password, login, verification-code, lockout, redirect, browser-compatibility and
 * account-freeze settings as string entries in the inherited data map, and reads them back with a
 * fallback when an entry is missing. Most getters return the stored text as is, so callers parse
 * numbers themselves; a few parse to int or long, or reduce the value to "true"/"false".
 * Third-party login works differently: save() first splits the single submitted "thirdLoginType"
 * value into one enable flag per plugin key and hands each flag to its IThirdLogin plugin.
 * getThirdLoginType() then rebuilds a ";"-joined list from the plugins and those stored flags.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.profile.interfaces.IThirdLogin;
import com.selnotix.kmss.sys.profile.util.ThirdLoginPluginUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PasswordSecurityConfig extends BaseAppConfig {

    private static final Log logger = LogFactory.getLog(PasswordSecurityConfig.class);

    /**
     * Factory that logs and swallows a constructor exception, so it returns null in that case and
     * callers must check for it.
     */
    public static PasswordSecurityConfig newInstance() {
        PasswordSecurityConfig config = null;
        try {
            config = new PasswordSecurityConfig();
        } catch (Exception e) {
            logger.error(e);
        }
        return config;
    }

    public PasswordSecurityConfig() throws Exception {
        super();
    }

    @Override
    public void save() throws Exception {
        // The combined "thirdLoginType" entry must be split into per-key flags and removed from
        // the map before the parent save runs; calling super.save() first would skip that
        // conversion.
        this._setThirdLoginType(this.getValue("thirdLoginType"));
        super.save();
    }

    /**
     * Like most getters below, this returns any value that is present unchanged, so a stored "yes"
     * comes back as "yes". Only a value that StringUtil.isNull rejects falls back to the default.
     */
    public String getKmssVerifycodeEnabled() {
        String kmssVerifycodeEnabled = this.getValue("kmssVerifycodeEnabled");
        if (StringUtil.isNull(kmssVerifycodeEnabled)) {
            kmssVerifycodeEnabled = "false";
        }
        return kmssVerifycodeEnabled;
    }

    public String getIdentityVerifyAuthEnabled() {
        String identityVerifyAuthEnabled = this
                .getValue("Identity.verify.auth.Enabled");
        if (StringUtil.isNull(identityVerifyAuthEnabled)) {
            identityVerifyAuthEnabled = "false";
        }
        return identityVerifyAuthEnabled;
    }

    public String getKmssVerifycodeTimes() {
        String kmssVerifycodeTimes = this.getValue("kmssVerifycodeTimes");
        if (StringUtil.isNull(kmssVerifycodeTimes)) {
            kmssVerifycodeTimes = "0";
        }
        return kmssVerifycodeTimes;
    }

    public String getKmssVerifycodeForce() {
        String kmssVerifycodeForce = this.getValue("kmssVerifycodeForce");
        if (StringUtil.isNull(kmssVerifycodeForce)) {
            kmssVerifycodeForce = "200";
        }
        return kmssVerifycodeForce;
    }

    public String getKmssAuthlockEnabled() {
        String kmssAuthlockEnabled = this.getValue("kmssAuthlockEnabled");
        if (StringUtil.isNull(kmssAuthlockEnabled)) {
            kmssAuthlockEnabled = "false";
        }
        return kmssAuthlockEnabled;
    }

    public String getKmssAuthlockErrorinterval() {
        String kmssAuthlockErrorinterval = this
                .getValue("kmssAuthlockErrorinterval");
        if (StringUtil.isNull(kmssAuthlockErrorinterval)) {
            kmssAuthlockErrorinterval = "10";
        }
        return kmssAuthlockErrorinterval;
    }

    public String getKmssAuthlockTimes() {
        String kmssAuthlockTimes = this.getValue("kmssAuthlockTimes");
        if (StringUtil.isNull(kmssAuthlockTimes)) {
            kmssAuthlockTimes = "5";
        }
        return kmssAuthlockTimes;
    }

    public String getKmssAuthlockLockinterval() {
        String kmssAuthlockLockinterval = this
                .getValue("kmssAuthlockLockinterval");
        if (StringUtil.isNull(kmssAuthlockLockinterval)) {
            kmssAuthlockLockinterval = "30";
        }
        return kmssAuthlockLockinterval;
    }

    public String getKmssOrgPasswordlength() {
        String kmssOrgPasswordlength = this.getValue("kmssOrgPasswordlength");
        if (StringUtil.isNull(kmssOrgPasswordlength)) {
            kmssOrgPasswordlength = "1";
        }
        return kmssOrgPasswordlength;
    }

    public String getKmssOrgPasswordstrength() {
        String kmssOrgPasswordstrength = this
                .getValue("kmssOrgPasswordstrength");
        if (StringUtil.isNull(kmssOrgPasswordstrength)) {
            kmssOrgPasswordstrength = "1";
        }
        return kmssOrgPasswordstrength;
    }

    public String getKmssOrgPasswordchange() {
        String kmssOrgPasswordchange = this.getValue("kmssOrgPasswordchange");
        if (StringUtil.isNull(kmssOrgPasswordchange)) {
            kmssOrgPasswordchange = "false";
        }
        return kmssOrgPasswordchange;
    }

    public String getKmssOrgPasswordchangeday() {
        String kmssOrgPasswordchangeday = this
                .getValue("kmssOrgPasswordchangeday");
        if (StringUtil.isNull(kmssOrgPasswordchangeday)) {
            kmssOrgPasswordchangeday = "0";
        }
        return kmssOrgPasswordchangeday;
    }

    public String getKmssOrgPasswordremindday() {
        String kmssOrgPasswordremindday = this
                .getValue("kmssOrgPasswordremindday");
        if (StringUtil.isNull(kmssOrgPasswordremindday)) {
            kmssOrgPasswordremindday = "0";
        }
        return kmssOrgPasswordremindday;
    }

    public String getLoginPlaintextDisabled() {
        String loginPlaintextDisabled = this
                .getValue("loginPlaintextDisabled");
        if (StringUtil.isNull(loginPlaintextDisabled)) {
            loginPlaintextDisabled = "false";
        }
        return loginPlaintextDisabled;
    }

    public String getLoginAccountPlaintextDisabled() {
        String loginAccountPlaintextDisabled = this
                .getValue("loginAccountPlaintextDisabled");
        if (StringUtil.isNull(loginAccountPlaintextDisabled)) {
            loginAccountPlaintextDisabled = "false";
        }
        return loginAccountPlaintextDisabled;
    }

    /**
     * 隐藏式会话验证
     */
    public String getKmssSessionCheck() {
        String kmssSessionCheck = this
                .getValue("kmssSessionCheck");
        if (StringUtil.isNull(kmssSessionCheck)) {
            kmssSessionCheck = "false";
        }
        return kmssSessionCheck;
    }

    public String getKmssRedirecttoCheck() {
        String kmssRedirecttoCheck = this.getValue("kmssRedirecttoCheck");
        if (StringUtil.isNull(kmssRedirecttoCheck)) {
            kmssRedirecttoCheck = "false";
        }
        return kmssRedirecttoCheck;
    }

    /**
     * There is no fallback here, so a missing entry reaches the caller as whatever getValue
     * returns, possibly null.
     */
    public String getKmssRedirecttoAllowdomainnames() {
        String kmssRedirecttoAllowdomainnames = this
                .getValue("kmssRedirecttoAllowdomainnames");
        return kmssRedirecttoAllowdomainnames;
    }

    public String getKmssErrorStackDisabled() {
        String kmssErrorStackDisabled = this
                .getValue("kmssErrorStackDisabled");
        if (StringUtil.isNull(kmssErrorStackDisabled)) {
            kmssErrorStackDisabled = "false";
        }
        return kmssErrorStackDisabled;
    }

    public String getKmssHardMode() {
        String kmssHardMode = this.getValue("kmssHardMode");
        if (StringUtil.isNull(kmssHardMode)) {
            kmssHardMode = "false";
        }
        return kmssHardMode;
    }

    public String getKmssNoCacheMode() {
        String kmssNoCacheMode = this.getValue("kmssNoCacheMode");
        if (StringUtil.isNull(kmssNoCacheMode)) {
            kmssNoCacheMode = "false";
        }
        return kmssNoCacheMode;
    }


    public String getKmssHttpsSign() {
        String kmssHttpsSign = this.getValue("kmssHttpsSign");
        if (StringUtil.isNull(kmssHttpsSign)) {
            kmssHttpsSign = "false";
        }
        return kmssHttpsSign;
    }

    /**
     * Fixed path to the page that edits these settings.
     */
    public String getJSPUrl() {
        return "/sys/profile/maintenance/password_security_config.jsp";
    }

    /**
     * 获取验证码重新发送间隔时间，默认为60
     *
     * @return
     */
    public int getReSentIntervalTime() {
        String reSentIntervalTime = getValue("reSentIntervalTime");
        if (StringUtil.isNull(reSentIntervalTime)) {
            reSentIntervalTime = "60";
        }
        // Integer.parseInt throws NumberFormatException if the stored text is not a whole number.
        // The same holds for the next two int getters.
        return Integer.parseInt(reSentIntervalTime);
    }

    /**
     * 获取验证码失效时间，默认为15分钟
     *
     * @return
     */
    public int getCodeEffectiveTime() {
        String codeEffectiveTime = getValue("codeEffectiveTime");
        if (StringUtil.isNull(codeEffectiveTime)) {
            codeEffectiveTime = "15";
        }
        return Integer.parseInt(codeEffectiveTime);
    }

    /**
     * 获取一天最多发送次数，默认为5
     *
     * @return
     */
    public int getMaxTimesOneDay() {
        String maxTimesOneDay = getValue("maxTimesOneDay");
        if (StringUtil.isNull(maxTimesOneDay)) {
            maxTimesOneDay = "5";
        }
        return Integer.parseInt(maxTimesOneDay);
    }

    /**
     * 找回密码参数获取
     *
     * @return
     */
    public String getRetrievePasswordEnable() {
        String enable = getValue("retrievePasswordEnable");
        // Anything other than exactly "true", including "TRUE" or a missing entry, becomes
        // "false", so callers only ever see the two canonical strings.
        if ("true".equals(enable)) {
            return "true";
        }
        return "false";
    }

    /**
     * 移动号码修改校验开关
     */
    public void setMobileNoUpdateCheckEnable(
            String mobileNoUpdateCheckEnable) {
        this.setValue("mobileNoUpdateCheckEnable",
                mobileNoUpdateCheckEnable);
    }

    public String getMobileNoUpdateCheckEnable() {
        String enable = getValue("mobileNoUpdateCheckEnable");
        if (StringUtil.isNull(enable)) {
            return "false";
        }
        // Same normalisation as getRetrievePasswordEnable: only the exact text "true" is reported
        // as enabled.
        if ("true".equals(enable)) {
            return "true";
        }
        return "false";
    }

    /**
     * 短信接收开关
     */
    public void setSmsReceiveEnable(String smsReceiveEnable) {
        this.setValue("smsReceiveEnable",
                smsReceiveEnable);
    }

    public String getSmsReceiveEnable() {
        String smsReceiveEnable = this
                .getValue("smsReceiveEnable");
        if (StringUtil.isNull(smsReceiveEnable)) {
            smsReceiveEnable = "false";
        }
        return smsReceiveEnable;
    }

    /**
     * 双认证开关
     */
    public void setDoubleAuthEnable(String doubleAuthEnable) {
        this.setValue("doubleAuthEnable",
                doubleAuthEnable);
    }

    public String getDoubleAuthEnable() {
        String doubleAuthEnable = this
                .getValue("doubleAuthEnable");
        if (StringUtil.isNull(doubleAuthEnable)) {
            doubleAuthEnable = "false";
        }
        return doubleAuthEnable;
    }

    /**
     * 分类方式配置,allDisable=所有门户都禁用;isUseCode=如果启用验证码使用验证码登录,反之使用动态码登录;isUseDynamicCode=如果启用动态码使用动态码登录,反之使用验证码登录
     *
     * @param policyType
     */
    public void setPolicyType(String policyType) {
        this.setValue("policyType",
                policyType);
    }

    public String getPolicyType() {
        String policyType = this.getValue("policyType");
        if (StringUtil.isNull(policyType)) {
            // With no stored policy, the fallback is the "allDisable" mode described above.
            policyType = "allDisable";
        }
        return policyType;
    }

    /**
     * 第三方登录方式 例如：qq|sina<br/>
     * 每个登录类型的登录状态有第三方登录插件维护
     */
    public void _setThirdLoginType(String loginType) {
        // A missing type becomes an empty string so the indexOf calls below can run without a null
        // check. Every plugin key is then treated as disabled.
        if (StringUtil.isNull(loginType)) {
            loginType = new String();
        }
        IExtension[] extensions = ThirdLoginPluginUtil.getExtensions();
        for (IExtension extension : extensions) {
            IThirdLogin thirdLogin = (IThirdLogin) Plugin.getParamValue(
                    extension, "bean");
            // thirdLogin.key() may list several keys separated by a literal '|', since the pipe is
            // escaped for the regex. Each key gets its own flag.
            String[] key = thirdLogin.key().split("\\|");
            for (int i = 0; i < key.length; i++) {
                // Matching is by substring containment, not by exact token. For loginType
                // "qq;sina" and keys "qq|sina", both keys are enabled; for loginType "sina", "qq"
                // is disabled.
                if (loginType.indexOf(key[i]) > -1) {
                    this._innerSetThirdLoginType(thirdLogin, true, key[i]);
                } else {
                    this._innerSetThirdLoginType(thirdLogin, false, key[i]);
                }
            }

        }
        // The combined value is only an input for the per-key flags, so it is dropped from the map
        // and not kept alongside them.
        this.getDataMap().remove("thirdLoginType");
    }

    private void _innerSetThirdLoginType(IThirdLogin thirdLogin,
            boolean enable, String key) {
        try {
            // The plugin may store the flag itself and report that by returning true. Only when it
            // returns false is the flag kept here as "thirdLoginType_<key>".
            boolean isCustomSetter = thirdLogin.setLoginEnable(enable, key);
            if (!isCustomSetter) {
                this.setValue("thirdLoginType_" + key, String.valueOf(enable));
            }
            // When there is no current request, the plugin's display name is left untouched. When
            // there is one but the "thirdLoginName_<key>" parameter is absent, getParameter yields
            // null and that null is passed to setName.
            HttpServletRequest request = Plugin.currentRequest();
            if (request != null) {
                String param = "thirdLoginName_" + key;
                String name = request.getParameter(param);
                thirdLogin.setName(name);
            }
        } catch (Exception e) {
            // Errors are logged per key, so a failing plugin does not stop the caller's loop from
            // setting the remaining keys.
            logger.error(e);
        }
    }

    public String getThirdLoginType() {
        String thirdLoginType = new String();
        try {
            IExtension[] extensions = ThirdLoginPluginUtil.getExtensions();
            for (IExtension extension : extensions) {
                IThirdLogin thirdLogin = (IThirdLogin) Plugin.getParamValue(
                        extension, "bean");
                String[] key = thirdLogin.key().split("\\|");
                for (int i = 0; i < key.length; i++) {
                    String value = "false";
                    // A plugin that reports its key as enabled wins. Only otherwise is the
                    // "thirdLoginType_<key>" flag stored by _innerSetThirdLoginType consulted.
                    if (thirdLogin.loginEnable(key[i])) {
                        value = "true";
                    } else {
                        value = this.getValue("thirdLoginType_" + key[i]);
                    }
                    if ("true".equals(value)) {
                        // Each enabled key is appended with a trailing ';'. For example, with qq
                        // and sina enabled this yields "qq;sina;".
                        thirdLoginType += key[i] + ";";
                    }
                }

            }
        } catch (Exception e) {
            // An exception ends the scan early, but keys collected before it are still returned.
            logger.error(e);
        }
        // The final separator is cut off, so "qq;sina;" becomes "qq;sina". A string that
        // StringUtil.isNull accepts is returned as is.
        return StringUtil.isNull(thirdLoginType) ? thirdLoginType :
                thirdLoginType.substring(0, thirdLoginType.length() - 1);
    }

    /**
     * 浏览器兼容设置开关，默认为false
     */
    public String getKmssBrowserCompatibleEnable() {
        String kmssBrowserCompatibleEnable = this
                .getValue("kmssBrowserCompatibleEnable");
        if (StringUtil.isNull(kmssBrowserCompatibleEnable)) {
            kmssBrowserCompatibleEnable = "false";
        }
        return kmssBrowserCompatibleEnable;
    }

    /**
     * 获取浏览器类型
     */
    public String getKmssBrowserCompatible() {
        return this.getValue("kmssBrowserCompatible");
    }

    public String getKmssCustomBrowser() {
        return this.getValue("kmssCustomBrowser");
    }

    /**
     * 获取所有浏览器类型
     *
     * @return
     */
    public List<String> getAllBrowserCompatible() {
        List<String> allBrowser = new ArrayList<>();
        String browsers = this.getKmssBrowserCompatible();
        if (StringUtil.isNotNull(browsers)) {
            // Built-in browser types may be separated by either ';' or ',', since the regex ";|,"
            // splits on both.
            allBrowser.addAll(Arrays.asList(browsers.split(";|,")));
        }
        String customBrowser = this.getKmssCustomBrowser();
        if (StringUtil.isNotNull(customBrowser)) {
            String[] customBrowsers = customBrowser.split(";");
            for (String browser : customBrowsers) {
                try {
                    // Each custom entry is URL-decoded as UTF-8 and parsed as a JSON object whose
                    // "name" field is added. For example, an entry that decodes to {"name":"Edge"}
                    // adds "Edge". Only UnsupportedEncodingException is caught; other exceptions
                    // from decoding or parsing propagate to the caller.
                    String browserName = URLDecoder.decode(browser, "UTF-8");
                    allBrowser.add(JSONObject.fromObject(browserName).getString(
                            "name"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        // The list is never empty: with no built-in or custom entries it holds just "IE".
        if (allBrowser.isEmpty()) {
            allBrowser.add("IE");
        }
        return allBrowser;
    }

    public String getNewUserGuidePageEnabled() {
        String newUserGuidePageEnabled = getValue("newUserGuidePageEnabled");
        if (StringUtil.isNull(newUserGuidePageEnabled)) {
            // Unlike most switches in this class, this one falls back to enabled.
            newUserGuidePageEnabled = "true";
        }
        return newUserGuidePageEnabled;
    }

    public String getNewUserForceChangePwdEnabled() {
        String newUserForceChangePwdEnabled = getValue("newUserForceChangePwdEnabled");
        if (StringUtil.isNull(newUserForceChangePwdEnabled)) {
            newUserForceChangePwdEnabled = "false";
        }
        return newUserForceChangePwdEnabled;
    }

    public String getAlterEmailEnabled() {
        String alterEmailEnabled = getValue("alterEmailEnabled");
        if (StringUtil.isNull(alterEmailEnabled)) {
            alterEmailEnabled = "false";
        }
        return alterEmailEnabled;
    }

    @Override
    public String getModelDesc() {
        return ResourceUtil.getString("sys-profile:appConfig.PasswordSecurityConfig");
    }

    /**
     * 获取冻结控制开关
     */
    public String getDongJie() {
        String dongjie = getValue("Identity.Is.DongJie");
        if (StringUtil.isNull(dongjie)) {
            dongjie = "false";
        }
        return dongjie;
    }

    /**
     * 获取异常数量
     */
    public long getExceptionNum(String validateType) {
        // Each validation type has its own threshold under "Identity.Exception.num_<type>". Every
        // type falls back to 5, and Long.parseLong throws on non-numeric text.
        String num = getValue("Identity.Exception.num_" + validateType);

        if (StringUtil.isNull(num)) {
            num = "5";
        }
        return Long.parseLong(num);
    }

    /**
     * 获取解冻时间
     */
    public long getDongJieMilsec() {

        long milsecond = 0;
        String time = getValue("Identity.dongJie.time");
        if (StringUtil.isNull(time)) {
            time = "2";
        }

        // 单位为2时按天计算，否则按小时计算
        String unit = getValue("Identity.dongJie.Unit");
        // Only the exact unit "2" selects days; a missing or any other unit means hours.
        if ("2".equals(unit)) {
            // With the fallback time "2": in days this is 2 * 86,400,000 = 172,800,000 ms, and in
            // hours it is 2 * 3,600,000 = 7,200,000 ms. Long.parseLong makes the product long
            // arithmetic.
            milsecond = Long.parseLong(time) * 24 * 60 * 60 * 1000;
        } else {
            milsecond = Long.parseLong(time) * 60 * 60 * 1000;

        }
        return milsecond;
    }
    
    @Override
    public String getValue(String name) {
        return getDataMap().get(name);
    }

    @Override
    public void setValue(String name, String value) {
        getDataMap().put(name, value);
    }

    /**
     * 免密登录 非人为登录开启 校验referer
     */
    public String getKmssRequestCheckIfUnknownReferer() {
        String kmssRequestCheckIfUnknownReferer = getValue("kmssRequestCheckIfUnknownReferer");
        if (StringUtil.isNull(kmssRequestCheckIfUnknownReferer)) {
            kmssRequestCheckIfUnknownReferer = "false";
        }
        return kmssRequestCheckIfUnknownReferer;
    }

    /**
     * 非人为登录开启 校验referer 白名单
     */
    public String getWhiteListIfUnknownReferer() {
        // There is no fallback, so a missing whitelist reaches the caller as whatever getValue
        // returns.
        return getValue("whiteListIfUnknownReferer");
    }


}
