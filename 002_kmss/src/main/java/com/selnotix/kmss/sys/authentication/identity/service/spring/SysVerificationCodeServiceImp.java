/*
 * Sends and checks six-digit verification codes delivered by SMS or email to the current user.
 * sendValidationCode picks a branch by type. The SMS branch builds a notify builder and an
 * anonymous SmsCodeNotifySendOperator, whose callbacks count and store records in the code log.
 * The email branch reuses a still-valid unused code or makes a new one, mails it, records the send
 * in the bind log and, for a new code, adds a code-log record. validateMobileCode finds a matching
 * unused record inside the type's validity window and sets its status to "1". Every query and
 * record is keyed to the current user's auth entity, and service beans are fetched lazily from
 * Spring.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.identity.actions.SysNotifyEnum;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenRpBindLog;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenRpLog;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenRpLogService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysVerificationCodeService;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.notify.exception.SmsMaxTimesLimitationException;
import com.selnotix.kmss.sys.notify.exception.SmsSendingIntervalTimeException;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendAbstract;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendBuilder;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendOperator;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.provider.MailContext;
import com.selnotix.kmss.sys.notify.provider.SmsCodeNotifySendOperator;
import com.selnotix.kmss.sys.notify.provider.SysNotifySendImpl;
import com.selnotix.kmss.sys.notify.provider.SysNotifySmsSendBuilder;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service beans are not injected here; each is held in a field and filled on first use by its
 * getter at the end of the class.
 */
public class SysVerificationCodeServiceImp
        implements ISysVerificationCodeService {
    /**
     * One shared generator feeds every code from createRandomVcode; SecureRandom is safe to share
     * between threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Logger logger = LoggerFactory
            .getLogger(SysVerificationCodeServiceImp.class);

    /**
     * Code-log service, resolved as bean "sysAuthenRpLogService"; it stores the SysAuthenRpLog
     * rows that sends write and validation reads and marks.
     */
    private ISysAuthenRpLogService sysAuthenRpLogService;

    /**
     * Typed with the code-log interface but resolved as bean "sysAuthenRpBindLogService";
     * insertBindLog adds SysAuthenRpBindLog rows through it.
     */
    private ISysAuthenRpLogService sysAuthenRpBindLogService;

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    private ISysAuthenEntityService sysAuthenEntityService;

    /**
     * Entry point without a request: the SMS branch skips the operator's security config check,
     * and no limit is checked here. Every exception is logged and swallowed, and null is returned
     * on every path, so callers cannot tell success from failure by the result.
     */
    @Override
    public JSONObject sendValidationCode(JSONObject json) {
        TimeCounter.logCurrentTime("VerificationCodeServiceImp-sendValidationCode", true, getClass());
        // optString yields an empty string for a missing key, so a request without "type" matches
        // neither branch and reaches the throw below.
        String mobile = json.optString("mobile");
        String email = json.optString("email");
        String type = json.optString("type");
        try {
            if (SysNotifyEnum.短信验证码.getType().equals(type)) {
                // Module source text comes from the message key of the "/sys/authentication/"
                // module config; scene and subject are read from the resource bundle.
                SysCfgModule sysConfig = SysConfigs
                        .getInstance()
                        .getModule("/sys/authentication/");
                String moduleSource = ResourceUtil
                        .getString(sysConfig.getMessageKey());
                String scene = ResourceUtil
                        .getString("sys-authentication-identity:sysAuthenVerify.notify.scene.verificationCode");
                String code = createRandomVcode();
                String subject = ResourceUtil
                        .getString("sys-authentication-identity:identity.validateCode.subject");
                String notifyContextType = "sys-authentication-identity:identity.validateCode";
                // The builder targets a single recipient list holding just this mobile; the last
                // argument is passed as an empty string.
                ISysNotifySendBuilder<String> builder = new SysNotifySmsSendBuilder(
                        notifyContextType,
                        moduleSource, scene,
                        Arrays.asList(mobile), subject, "");
                // Passing true makes getISysNotifySendOperator call skipSecurityConfigCheck on the
                // operator; the request overload passes false.
                ISysNotifySendOperator<String> operator = getISysNotifySendOperator(
                        builder, code, email, true);
                ISysNotifySendAbstract sendInstantce = new SysNotifySendImpl(
                        operator);
                // send is handed the operator built below, whose overrides supply the code, the
                // text values and the code-log reads and writes for this send.
                sendInstantce.send();
            } else if (SysNotifyEnum.邮箱验证码.getType().equals(type)) {
                // Email branch: a code still unused within its 30-minute window is sent again
                // instead of a new one, so repeated requests inside the window mail the same code.
                boolean needInsertLog = false;
                String code = getPreAvailableCode(type, email);
                if (StringUtil.isNull(code)) {
                    code = createRandomVcode();
                    needInsertLog = true;
                }
                // sendEmail runs before insertLog, so if sending throws, the new code is never
                // written to the code log and validateMobileCode cannot match it.
                sendEmail(email, mobile, type, code);
                if (needInsertLog) { // 发送成功之后，插入记录
                    insertLog(email, mobile, type, code);
                }
            } else {
                // Any type other than the two code types ends here; the catch below only logs it.
                throw new RuntimeException(ResourceUtil
                        .getMessage("{sys-authentication-identity:notify.type.isNot.exist}"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return null;

    }

    /**
     * Request-aware entry point. Unlike the overload above, it limits how many distinct numbers
     * get SMS codes per day, keeps the operator's security check, and turns the limit cases into
     * localized error JSON using the request's locale.
     */
    @Override
    public JSONObject sendValidationCode(JSONObject json,
            HttpServletRequest request) {
        TimeCounter.logCurrentTime("VerificationCodeServiceImp-sendValidationCode", true, getClass());
        String mobile = json.optString("mobile");
        String email = json.optString("email");
        String type = json.optString("type");
        try {
            if (SysNotifyEnum.短信验证码.getType().equals(type)) {
                SysCfgModule sysConfig = SysConfigs
                        .getInstance()
                        .getModule("/sys/authentication/");
                String moduleSource = ResourceUtil
                        .getString(sysConfig.getMessageKey());
                String scene = ResourceUtil
                        .getString("sys-authentication-identity:sysAuthenVerify.notify.scene.verificationCode");
                // Declared outside the inner try so the catch blocks can read its limits when
                // building their messages.
                PasswordSecurityConfig config = null;

                String code = createRandomVcode();
                try {
                    config = new PasswordSecurityConfig();
                    String subject = ResourceUtil
                            .getString(
                                    "sys-authentication-identity:identity.validateCode.subject");
                    // checkMobileNoTimes returns true only when the daily distinct-number limit
                    // blocks this mobile; its own errors come back as false, so a failed count
                    // does not stop the send.
                    if (!checkMobileNoTimes(type, mobile, config)) {
                        String notifyContextType = "sys-authentication-identity:identity.validateCode";
                        ISysNotifySendBuilder<String> builder = new SysNotifySmsSendBuilder(
                                notifyContextType,
                                moduleSource, scene, Arrays.asList(mobile),
                                subject,
                                "");
                        // false here leaves the operator's security config check active for this
                        // send.
                        ISysNotifySendOperator<String> operator = getISysNotifySendOperator(
                                builder, code, email, false);
                        ISysNotifySendAbstract sendInstantce = new SysNotifySendImpl(
                                operator);
                        sendInstantce.send();
                    } else {
                        // Status 0 marks failure for the caller; errMsg carries the localized
                        // reason for hitting the distinct-number limit.
                        JSONObject errJson = new JSONObject();
                        errJson.accumulate("status", 0);
                        errJson.accumulate("errMsg",
                                ResourceUtil.getString(request,
                                        "sysAuthenVerify.error.mobileNoTimes",
                                        "sys-authentication-identity"));

                        return errJson;
                    }
                } catch (SmsMaxTimesLimitationException e) {
                    JSONObject errJson = new JSONObject();
                    errJson.accumulate("status", 0);
                    errJson.accumulate("errMsg",
                            ResourceUtil.getString(request,
                                    "sysAuthenVerify.error.overTimes",
                                    "sys-authentication-identity",
                                    new Object[] { config.getMaxTimesOneDay() }));
                    return errJson;
                } catch (SmsSendingIntervalTimeException e) {
                    JSONObject errJson = new JSONObject();
                    errJson.accumulate("status", 0);
                    errJson.accumulate("errMsg",
                            ResourceUtil.getString(request,
                                    "sysAuthenVerify.error.toOften",
                                    "sys-authentication-identity",
                                    new Object[] { config.getReSentIntervalTime() }));
                    return errJson;
                }
            } else if (SysNotifyEnum.邮箱验证码.getType().equals(type)) {
                boolean needInsertLog = false;
                // Same reuse-or-create logic as the email branch of the overload above, including
                // writing the code-log record only for a newly created code.
                String code = getPreAvailableCode(type, email);
                if (StringUtil.isNull(code)) {
                    code = createRandomVcode();
                    needInsertLog = true;
                }
                sendEmail(email, mobile, type, code);
                if (needInsertLog) { // 发送成功之后，插入记录
                    insertLog(email, mobile, type, code);
                }
            } else {
                // Unknown type is reported through the outer catch, whose errMsg is this localized
                // message.
                throw new RuntimeException(ResourceUtil
                        .getMessage("{sys-authentication-identity:notify.type.isNot.exist}"));
            }
        } catch (Exception e) {
            // The two limit exceptions are handled inside the SMS branch, so only other failures
            // reach here, with the exception message copied into errMsg.
            e.printStackTrace();
            logger.error(e.toString());
            JSONObject errJson = new JSONObject();
            errJson.accumulate("status", 0);
            errJson.accumulate("errMsg", e.getMessage());
            return errJson;
        }
        // Null is returned on success. Error JSON with status 0 is returned for the limit cases
        // above and for any caught failure.
        return null;
    }

    /**
     * Returns true at most once per stored code, because a match is marked used inside
     * IsAvailableCode. Exceptions from IsAvailableCode for an unknown type or a bad mobile or
     * email are not caught here and reach the caller.
     */
    @Override
    public boolean validateMobileCode(JSONObject json) {
        String mobile = json.optString("mobile");
        String email = json.optString("email");
        String type = json.optString("type");
        String vcode = json.optString("vcode");
        // Packs the request fields into the map shape IsAvailableCode reads; empty strings stand
        // for missing keys.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("email", email);
        map.put("type", type);
        map.put("vcode", vcode);

        if (IsAvailableCode(map))// 验证码有效
        {
            return true;
        }

        return false;
    }

    /**
     * 获取有效时间内尚未使用的邮箱验证码，没有则返回null
     */
    private String getPreAvailableCode(String type, String email)
            throws Exception {
        // The type must be known to SysNotifyEnum, otherwise the lookup stops with the
        // params-empty message.
        if (SysNotifyEnum.isExistType(type)) {
            // 获取有效的时间
            Date availableTime = getAvailableTime(type, null);
            // 查询是否有可用的code
            HQLInfo hqlInfo = new HQLInfo();
            StringBuilder whereBlock = new StringBuilder();
            // Matches unused records (status "0") of this type for the current user's entity,
            // created inside the window; fdCreateTime desc makes findFirstOne return the newest
            // match.
            whereBlock.append(
                    "	sysAuthenRpLog.sysAuthenEntity.fdModelId=:fdModelId "
                            + "  and sysAuthenRpLog.sysAuthenEntity.fdModelName=:fdModelName"
                            + " and sysAuthenRpLog.fdType=:type "
                            + "and sysAuthenRpLog.fdStatus=:fdStatus and sysAuthenRpLog.fdCreateTime>:availableTime ");
            hqlInfo
                    .setOrderBy(
                            "sysAuthenRpLog.fdCreateTime desc");

            hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
            hqlInfo.setParameter("fdModelName",
                    "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

            hqlInfo.setParameter("type", type);
            hqlInfo.setParameter("fdStatus", "0");
            hqlInfo.setParameter("availableTime", availableTime,
                    StandardBasicTypes.TIMESTAMP);

            // The email is checked after the other parameters are bound; both an empty value and a
            // bad format throw, which sendValidationCode catches.
            if (StringUtil.isNull(email)) {
                throw new RuntimeException(ResourceUtil
                        .getMessage("{sys-authentication-identity:eamil.cannot.be.empty}"));
            } else if (!SysAuthenUtil.isEmail(email)) {
                throw new RuntimeException(ResourceUtil
                        .getMessage("{sys-authentication-identity:eamil.format.error}"));
            }
            // The email filter is appended before setWhereBlock so its placeholder exists in the
            // final clause.
            whereBlock.append(" and sysAuthenRpLog.fdEmail=:email ");
            hqlInfo.setParameter("email", email);
            hqlInfo.setWhereBlock(whereBlock.toString());
            SysAuthenRpLog obj = (SysAuthenRpLog) getSysAuthenRpLogService()
                    .findFirstOne(hqlInfo);
            // fdLastUseTime is updated on the loaded record before its code is returned for
            // resending.
            if (obj != null) {
                obj.setFdLastUseTime(new Date());
                return obj.getFdCode();
            }
        } else {
            throw new RuntimeException(ResourceUtil
                    .getMessage("{sys-authentication-identity:params.cannot.be.empty}"));
        }
        return null;
    }

    /**
     * 检查短信验证码发送是否过于频繁
     */
    @SuppressWarnings("unused")
    private boolean checkToOften(Map<String, String> map,
            PasswordSecurityConfig config) {
        try {
            if (map != null && SysNotifyEnum.isExistType(map.get("type"))) {
                String type = map.get("type");
                if (!SysNotifyEnum.短信验证码.getType().equals(type)) { // 邮箱验证码暂不需要验证接收频率
                    return false;
                }
                // 获取有效的时间
                Date availableTime = new Date(new Date().getTime()
                        - config.getReSentIntervalTime() * 1000L);
                // 查询间隔时间内的发送记录
                HQLInfo hqlInfo = new HQLInfo();
                StringBuilder whereBlock = new StringBuilder();
                whereBlock.append(
                        "	sysAuthenRpLog.sysAuthenEntity.fdModelId=:fdModelId "
                                + "  and sysAuthenRpLog.sysAuthenEntity.fdModelName=:fdModelName"
                                + " and sysAuthenRpLog.fdType=:type "
                                + "and sysAuthenRpLog.fdLastUseTime>:availableTime ");
                hqlInfo
                        .setOrderBy(
                                "sysAuthenRpLog.fdLastUseTime desc");

                hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
                hqlInfo.setParameter("fdModelName",
                        "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

                hqlInfo.setParameter("type", type);
                hqlInfo.setParameter("availableTime", availableTime,
                        StandardBasicTypes.TIMESTAMP);

                String mobile = map.get("mobile");

                if (StringUtil.isNull(mobile)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.cannot.be.empty}"));
                } else if (!SysAuthenUtil.isMobileNO(mobile)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.format.error}"));
                }
                whereBlock.append(" and sysAuthenRpLog.fdMobile=:mobile ");
                hqlInfo.setParameter("mobile", mobile);
                hqlInfo.setWhereBlock(whereBlock.toString());
                List<SysAuthenRpLog> list = getSysAuthenRpLogService()
                        .findList(hqlInfo);
                if (list == null || list.isEmpty()) { // 间隔时间内无发送记录
                    return false;
                }
                return true;
            } else {
                throw new RuntimeException(ResourceUtil
                        .getMessage("{sys-authentication-identity:params.cannot.be.empty}"));
            }
        } catch (Exception e) {
            logger.error("查询出错");
            return false;
        }

    }

    /**
     * 检查当天短信验证码发送次数是否超过上限
     */
    @SuppressWarnings("unused")
    private boolean checkOverTimes(Map<String, String> map,
            PasswordSecurityConfig config) {
        try {
            if (map != null && SysNotifyEnum.isExistType(map.get("type"))) {
                String type = map.get("type");
                if (!SysNotifyEnum.短信验证码.getType().equals(type)) { // 邮箱验证码暂不需要验证接收频率
                    return false;
                }
                // 当天零点
                Date availableTime = getDate(new Date(), 0);
                // 查询当天的发送记录
                HQLInfo hqlInfo = new HQLInfo();
                StringBuilder whereBlock = new StringBuilder();
                whereBlock.append(
                        "	sysAuthenRpBindLog.sysAuthenEntity.fdModelId=:fdModelId "
                                + "  and sysAuthenRpBindLog.sysAuthenEntity.fdModelName=:fdModelName"
                                + " and sysAuthenRpBindLog.fdType=:type "
                                + "and sysAuthenRpBindLog.fdCreateTime>:availableTime ");
                hqlInfo.setOrderBy(
                        "sysAuthenRpBindLog.fdCreateTime desc");

                hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
                hqlInfo.setParameter("fdModelName",
                        "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

                hqlInfo.setParameter("type", type);
                hqlInfo.setParameter("availableTime", availableTime,
                        StandardBasicTypes.TIMESTAMP);

                String mobile = map.get("mobile");

                if (StringUtil.isNull(mobile)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.cannot.be.empty}"));
                } else if (!SysAuthenUtil.isMobileNO(mobile)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.format.error}"));
                }
                whereBlock.append(" and sysAuthenRpBindLog.fdMobile=:mobile ");
                hqlInfo.setParameter("mobile", mobile);
                hqlInfo.setWhereBlock(whereBlock.toString());
                List<SysAuthenRpBindLog> list = getSysAuthenRpBindLogService()
                        .findList(hqlInfo);
                if (list == null || list.size() < config.getMaxTimesOneDay()) { // 未达到每天的次数上限
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 检查当天发送过验证码的手机号码数是否已达上限
     */
    private boolean checkMobileNoTimes(String type, String mobile,
            PasswordSecurityConfig config) {
        // Returns true only when the current user already had SMS codes sent to five distinct
        // numbers since midnight and this mobile is not among them. Email types return false, and
        // any thrown error, including an unknown type or a bad mobile, is caught and returns
        // false.
        try {
            if (SysNotifyEnum.isExistType(type)) {
                if (SysNotifyEnum.短信验证码.getType().equals(type)) {
                    // Window start is 00:00 today from getDate with no day offset.
                    Date availableTime = getDate(new Date(), 0);
                    if (StringUtil.isNull(mobile)) {
                        throw new RuntimeException(ResourceUtil.getMessage(
                                "{sys-authentication-identity:mobile.number.cannot.be.empty}"));
                    } else if (!SysAuthenUtil.isMobileNO(mobile)) {
                        throw new RuntimeException(ResourceUtil.getMessage(
                                "{sys-authentication-identity:mobile.number.format.error}"));
                    }
                    // Projection query on distinct fdMobile values of this user's SMS-code log
                    // records created since midnight; it runs on the Hibernate session directly
                    // rather than through HQLInfo.
                    String hql = "select distinct"
                            + " sysAuthenRpLog.fdMobile from com.selnotix.kmss.sys.authentication.identity.model.SysAuthenRpLog "
                            + " sysAuthenRpLog where" + "	sysAuthenRpLog.sysAuthenEntity.fdModelId=:fdModelId "
                            + "  and sysAuthenRpLog.sysAuthenEntity.fdModelName=:fdModelName"
                            + " and sysAuthenRpLog.fdType=:type "
                            + "and sysAuthenRpLog.fdCreateTime>:availableTime";
                    // Parameters are bound with the older setString and setTimestamp methods of
                    // the query, hence the deprecation suppression.
                    @SuppressWarnings("deprecation")
                    Query query = getSysAuthenRpLogService().getBaseDao()
                            .getHibernateSession().createQuery(hql);
                    query.setString("fdModelId", UserUtil.getUser().getFdId());
                    query.setString("fdModelName",
                            "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

                    query.setString("type", type);
                    query.setTimestamp("availableTime", availableTime);
                    @SuppressWarnings("unchecked")
                    List<String> list = query.list();
                    // Second de-duplication pass over the distinct result; a repeated value,
                    // including null, is kept only once.
                    List<String> mobileList = new ArrayList<String>();
                    for (String no : list) {
                        if (!mobileList.contains(no))
                            mobileList.add(no);
                    }
                    // Example: numbers A to E were used today; a request for C returns false here
                    // and may send, while a request for F falls through to the check below.
                    if (mobileList != null && mobileList.size() == 5) { // 已达5个号码时，当天用过的号码仍可发送
                        for (String no : mobileList) {
                            if (mobile.equals(no)) {
                                return false;
                            }
                        }
                    }
                    // Five or more distinct numbers block any number not already returned above;
                    // four or fewer never block.
                    if (mobileList != null && mobileList.size() >= 5)
                        return true;
                    else
                        return false;

                } else
                    return false; // 只有短信验证码才能限制
            } else {
                throw new RuntimeException(ResourceUtil
                        .getMessage("{sys-authentication-identity:params.cannot.be.empty}"));
            }
        } catch (Exception e) {
            // Every failure in this method, including the deliberate throws above, ends as false.
            return false;
        }

    }

    /**
     * Moves the date by the given number of days and truncates it to 00:00:00.000 in the default
     * time zone. A time of 15:42 with day 0 gives midnight of that day, day 1 gives midnight of
     * the next day, and null input returns null.
     */
    private Date getDate(Date date, int day) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 根据邮箱验证码还是短信验证码获取有效时间：短信为配置的有效时间或15分钟，邮箱有效时间为半个小时
     */
    private Date getAvailableTime(String type,
            PasswordSecurityConfig config) {
        // Returns the earliest creation time a code of this type may have and still count as
        // valid, that is now minus the validity period.
        if (SysNotifyEnum.短信验证码.getType().equals(type)) {
            // 启用了短信接收配置时，使用配置的有效时间
            if (config != null && "true".equals(config.getSmsReceiveEnable())) {
                // Configured minutes are converted to milliseconds with a long factor; a
                // configured 5 gives now minus 300000 ms. Only the string "true" enables this
                // path.
                return new Date(new Date().getTime() - Integer.valueOf(config.getCodeEffectiveTime()) * 60L * 1000);
            } else { // 否则使用默认的15分钟有效时间
                // Default SMS window is 900000 ms; IsAvailableCode falls back to it when its
                // config is null.
                return new Date(new Date().getTime() - 15 * 60 * 1000);
            }
        } else {
            if (SysNotifyEnum.邮箱验证码.getType().equals(type)) {
                // Email window is 1800000 ms, the same 30 minutes that sendEmail puts into the
                // mail text.
                return new Date(new Date().getTime() - 30 * 60 * 1000);
            }
            // Types other than the two code types reach this throw.
            throw new RuntimeException(ResourceUtil
                    .getMessage("{sys-authentication-identity:notify.type.cannot.be.empty}"));
        }
    }

    /**
     * 生成验证码
     */
    public static String createRandomVcode() {
        // Builds six decimal digits, each drawn from 0 to 9, so leading zeros stay part of the
        // string and there are 1000000 possible codes.
        String vcode = "";
        for (int i = 0; i < 6; i++) {
            vcode = vcode + RANDOM.nextInt(10);
        }

        return vcode;
    }

    /**
     * 发送邮箱验证码
     */
    private void sendEmail(String email, String mobile, String type, String code)
            throws Exception {
        // Loads the email template context by key and fills its placeholders from the map: the
        // code, a validity of "30" minutes and the address.
        NotifyContext notifyContext = getSysNotifyMainCoreService()
                .getContext("sys-authentication-identity:identity.validateCode.email");

        HashMap<String, String> replaceMap = new HashMap<String, String>();

        replaceMap.put("code", code);
        replaceMap.put("validateTime", "30");
        replaceMap.put("email", email);

        // Recipient is set on the MailContext extension and the notify type is forced to "email",
        // so this context goes out only by mail to the one address.
        MailContext mailContext = notifyContext
                .getExtendContext(MailContext.class);
        notifyContext.setNotifyType("email");
        List<String> list = new ArrayList<String>();
        list.add(email);
        mailContext.setExtendEmail(list);
        notifyContext.setSubject(ResourceUtil.getString(
                "sys-authentication-identity:identity.validateCode.subject.email"));
        // No notify model is passed, only the context and the replacement map.
        getSysNotifyMainCoreService().send(null, notifyContext, replaceMap);
        // 插入已发送的验证码日志
        insertBindLog(email, mobile, type, code);

    }

    /**
     * 判断验证码是否有效
     */
    private boolean IsAvailableCode(Map<String, String> map) {
        // Checks a submitted code and consumes it on success. The record must be unused (status
        // "0"), match type, code and current user, lie inside the window from getAvailableTime,
        // and for SMS match the mobile or for email match the address. Unknown types and bad
        // mobile or email values throw rather than return false.
        if (map != null && SysNotifyEnum.isExistType(map.get("type"))) {
            String type = map.get("type");
            String vcode = map.get("vcode");
            PasswordSecurityConfig config = null;
            try {
                // A config that fails to load stays null, and getAvailableTime then uses the
                // 15-minute SMS default.
                config = new PasswordSecurityConfig();
            } catch (Exception e1) {
                logger.error("加载安全配置错误");
                e1.printStackTrace();
            }

            // 获取有效的时间
            Date availableTime = this.getAvailableTime(type, config);
            // 查询指定有效时间内是否存在有效的code
            HQLInfo hqlInfo = new HQLInfo();
            StringBuilder whereBlock = new StringBuilder();
            // fdCode is part of the where clause, so a wrong code simply finds no row; newest
            // first picks the latest matching record.
            whereBlock.append(
                    "	 sysAuthenRpLog.sysAuthenEntity.fdModelId=:fdModelId "
                            + " and sysAuthenRpLog.sysAuthenEntity.fdModelName=:fdModelName and sysAuthenRpLog.fdType=:type "
                            + "and sysAuthenRpLog.fdStatus=:fdStatus and sysAuthenRpLog.fdCreateTime>:availableTime and sysAuthenRpLog.fdCode=:fdCode ");
            hqlInfo
                    .setOrderBy(
                            "sysAuthenRpLog.fdCreateTime desc");

            hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
            hqlInfo.setParameter("fdModelName",
                    "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

            hqlInfo.setParameter("type", type);
            hqlInfo.setParameter("fdStatus", "0");
            hqlInfo.setParameter("fdCode", vcode);
            hqlInfo.setParameter("availableTime", availableTime,
                    StandardBasicTypes.TIMESTAMP);
            if (SysNotifyEnum.短信验证码.getType().equals(type)) {
                String mobile = map.get("mobile");

                if (StringUtil.isNull(mobile)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.cannot.be.empty}"));
                } else if (!SysAuthenUtil.isMobileNO(mobile)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.format.error}"));
                }
                // SMS codes are bound to the mobile they were sent to, so the same code entered
                // for another number does not match.
                whereBlock.append(" and sysAuthenRpLog.fdMobile=:mobile ");
                hqlInfo.setParameter("mobile", mobile);
            } else if (SysNotifyEnum.邮箱验证码.getType().equals(type)) {
                String email = map.get("email");
                if (StringUtil.isNull(email)) {
                    throw new RuntimeException(ResourceUtil
                            .getMessage("{sys-authentication-identity:eamil.cannot.be.empty}"));
                } else if (!SysAuthenUtil.isEmail(email)) {
                    throw new RuntimeException(ResourceUtil
                            .getMessage("{sys-authentication-identity:eamil.format.error}"));
                }
                // Email codes are bound to the address they were mailed to.
                whereBlock.append(" and sysAuthenRpLog.fdEmail=:email ");
                hqlInfo.setParameter("email", email);
            }
            hqlInfo.setWhereBlock(whereBlock.toString());
            Object obj = null;
            try {
                obj = getSysAuthenRpLogService().findFirstOne(hqlInfo);
            } catch (Exception e) {
                // A query failure is reported as an invalid code rather than thrown.
                return false;
            }
            if (obj != null) {
                SysAuthenRpLog sysAuthenRpLog = (SysAuthenRpLog) obj;
                // 将当前记录标记为已使用
                sysAuthenRpLog.setFdStatus("1");
                try {
                    // An update failure is only logged, and the result stays true.
                    getSysAuthenRpLogService().update(sysAuthenRpLog);
                } catch (Exception e) {
                    logger.error(e.toString());
                }
                return true;
            }
        } else {
            throw new RuntimeException(ResourceUtil
                    .getMessage("{sys-authentication-identity:params.cannot.be.empty}"));
        }
        return false;
    }

    /**
     * 插入验证码日志
     */
    private void insertLog(String email, String mobile, String type,
            String code) throws Exception {
        // Status "0" makes the row a candidate for getPreAvailableCode and IsAvailableCode;
        // creation time starts the validity window.
        SysAuthenRpLog log = new SysAuthenRpLog();
        log.setFdCode(code);
        log.setFdCreateTime(new Date());
        log.setFdLastUseTime(new Date());
        log.setFdEmail(email);
        log.setFdMobile(mobile);
        log.setFdType(type);
        log.setFdStatus("0");
        log.setFdId(IDGenerator.generateID());
        // saveAndGetEntity supplies the auth entity for the current user and person model, which
        // every query here filters on.
        SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
                .saveAndGetEntity(UserUtil.getUser().getFdId(),
                        "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
        log.setSysAuthenEntity(sysAuthenEntity);
        getSysAuthenRpLogService().add(log);
    }

    /**
     * 插入验证码发送日志
     */
    private void insertBindLog(String email, String mobile, String type,
            String code) throws Exception {
        // Same fields as insertLog, but written through the bind-log bean as a SysAuthenRpBindLog
        // record of each email send.
        SysAuthenRpBindLog log = new SysAuthenRpBindLog();
        log.setFdCode(code);
        log.setFdCreateTime(new Date());
        log.setFdLastUseTime(new Date());
        log.setFdEmail(email);
        log.setFdMobile(mobile);
        log.setFdType(type);
        log.setFdStatus("0");
        log.setFdId(IDGenerator.generateID());
        SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
                .saveAndGetEntity(UserUtil.getUser().getFdId(),
                        "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
        log.setSysAuthenEntity(sysAuthenEntity);
        getSysAuthenRpBindLogService().add(log);
    }

    /**
     * First call looks the bean up by name and caches it in the field; later calls reuse the
     * cached instance.
     */
    protected ISysAuthenRpLogService getSysAuthenRpLogService() {
        if (sysAuthenRpLogService == null) {
            sysAuthenRpLogService = (ISysAuthenRpLogService) SpringBeanUtil
                    .getBean("sysAuthenRpLogService");
        }
        return sysAuthenRpLogService;
    }

    /**
     * Looks up "sysAuthenRpBindLogService" but casts to the code-log interface, matching the
     * field's type.
     */
    protected ISysAuthenRpLogService getSysAuthenRpBindLogService() {
        if (sysAuthenRpBindLogService == null) {
            sysAuthenRpBindLogService = (ISysAuthenRpLogService) SpringBeanUtil
                    .getBean("sysAuthenRpBindLogService");
        }
        return sysAuthenRpBindLogService;
    }

    /**
     * Notify core used by sendEmail for both the template context and the actual send.
     */
    protected ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    /**
     * Public, unlike the other getters, and also used inside the anonymous operator to link saved
     * logs to the user's entity.
     */
    public ISysAuthenEntityService getSysAuthenEntityService() {
        if (sysAuthenEntityService == null) {
            sysAuthenEntityService = (ISysAuthenEntityService) SpringBeanUtil
                    .getBean("sysAuthenEntityService");
        }
        return sysAuthenEntityService;
    }

    /**
     * Wraps the builder in an anonymous SmsCodeNotifySendOperator whose overrides tie the send to
     * this service: the captured code is the text sent, the captured email is stored on the log
     * record, and the log queries use the current user's entity.
     */
    private ISysNotifySendOperator<String> getISysNotifySendOperator(
            ISysNotifySendBuilder<String> builder,
            final String code,
            final String email,
            final boolean skipSecurityCheck) throws Exception {

        SmsCodeNotifySendOperator<String> operator = new SmsCodeNotifySendOperator<String>(
                builder) {

            // Counts this user's SMS-code log records for the number whose fdLastUseTime is after
            // startTime; a null list counts as 0. An empty or malformed number throws before
            // querying.
            @Override
            protected int getSendedLogCount(String phoneNum,
                    Date startTime) throws Exception {
                HQLInfo hqlInfo = new HQLInfo();
                StringBuilder whereBlock = new StringBuilder();
                whereBlock.append(
                        "	sysAuthenRpLog.sysAuthenEntity.fdModelId=:fdModelId "
                                + "  and sysAuthenRpLog.sysAuthenEntity.fdModelName=:fdModelName"
                                + " and sysAuthenRpLog.fdType=:type "
                                + "and sysAuthenRpLog.fdLastUseTime>:availableTime ");
                hqlInfo
                        .setOrderBy(
                                "sysAuthenRpLog.fdLastUseTime desc");

                hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
                hqlInfo.setParameter("fdModelName",
                        "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

                // The type is fixed to the SMS code type here, not taken from any caller value.
                hqlInfo.setParameter("type", SysNotifyEnum.短信验证码.getType());
                hqlInfo.setParameter("availableTime", startTime,
                        StandardBasicTypes.TIMESTAMP);

                if (StringUtil.isNull(phoneNum)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.cannot.be.empty}"));
                } else if (!SysAuthenUtil.isMobileNO(phoneNum)) {
                    throw new RuntimeException(ResourceUtil.getMessage(
                            "{sys-authentication-identity:mobile.number.format.error}"));
                }
                whereBlock.append(" and sysAuthenRpLog.fdMobile=:mobile ");
                hqlInfo.setParameter("mobile", phoneNum);
                hqlInfo.setWhereBlock(whereBlock.toString());
                List<SysAuthenRpLog> result = getSysAuthenRpLogService()
                        .findList(hqlInfo);

                return result == null ? 0 : result.size();
            }

            // The code parameter hides the captured code, so the stored value is the one passed to
            // this callback. The record is saved unused with status "0" and becomes the row
            // IsAvailableCode later matches.
            @Override
            protected void saveSendedLog(String code, String phoneNum)
                    throws Exception {
                SysAuthenRpLog log = new SysAuthenRpLog();
                log.setFdCode(code);
                log.setFdCreateTime(new Date());
                log.setFdLastUseTime(new Date());
                log.setFdEmail(email);
                log.setFdMobile(phoneNum);
                log.setFdType(SysNotifyEnum.短信验证码.getType());
                log.setFdStatus("0");
                log.setFdId(IDGenerator.generateID());
                SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService()
                        .saveAndGetEntity(UserUtil.getUser().getFdId(),
                                "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
                log.setSysAuthenEntity(sysAuthenEntity);
                getSysAuthenRpLogService().add(log);
            }

            @Override
            public String getSmsCode(String phoneNum) {
                return code;
            }

            public HashMap getReplaceMap() {
                HashMap<String, String> replaceMap = new HashMap<String, String>();
                replaceMap.put("code", code);
                // The SMS text says the configured codeEffectiveTime when SMS receive config is
                // enabled, otherwise 15 minutes.
                String validateTime = "15";
                // If the config cannot be loaded, validateTime keeps "15" and the error is only
                // logged.
                try {
                    PasswordSecurityConfig config = new PasswordSecurityConfig();
                    if ("true".equals(config.getSmsReceiveEnable())) {
                        validateTime = String.valueOf(config.getCodeEffectiveTime());
                    }
                } catch (Exception e) {
                    logger.error(e.toString());
                }
                replaceMap.put("validateTime", validateTime);

                return replaceMap;
            }

            // No notify model is supplied for this send.
            public ISysNotifyModel getSysNotifyModel() {
                return null;
            }
        };

        // Only the overload without a request passes true; the request overload leaves the
        // operator's security config check in place.
        if (skipSecurityCheck) {
            operator.skipSecurityConfigCheck();
        }

        return operator;
    }
}
