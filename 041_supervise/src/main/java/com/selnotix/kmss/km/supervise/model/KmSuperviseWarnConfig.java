/*
 * Settings for supervision warnings, stored as string key/value entries through the inherited
 * getValue and setValue. Every getter reads its key and, if StringUtil.isNull says the value is
 * empty, stores a fixed default through its own setter and reads the key again. The first read of
 * an unset key therefore both returns and writes the default into this object. Time settings are
 * colon-separated strings such as "7:0:0" or "18:0", and notifier settings are semicolon-separated
 * code lists such as "20;30". getJSPUrl gives the edit page, and getModelDesc gives a label from
 * the resource bundle.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 督办预警单据配置表 Model对象
 *
 */
public class KmSuperviseWarnConfig extends BaseAppConfig {

    /**
     * The body is empty and all setup comes from the parent. Because the constructor declares
     * Exception, every caller must catch or declare it.
     */
    public KmSuperviseWarnConfig() throws Exception {
    }

    /**
     * Path of the page used to edit these settings.
     */
    public String getJSPUrl() {
        return "/km/supervise/km_supervise_warn_config/kmSuperviseWarnConfig_edit.jsp";
    }

    /**
     * 提前督办（工作流审批阶段）
     */
    public String getEarlySuperviseTime() {
        // Each getter follows the same steps: read, test for null or empty, set the default, read
        // again. Nothing is cached here, so every call goes back to getValue.
        String earlySuperviseTime = getValue("earlySuperviseTime");
        if (StringUtil.isNull(earlySuperviseTime)) {
            setEarlySuperviseTime("7:0:0");
            // Reading again after the set returns what the store now holds rather than the
            // literal, so the getter always reports the stored value.
            earlySuperviseTime = getValue("earlySuperviseTime");
        }
        return earlySuperviseTime;
    }

    public void setEarlySuperviseTime(String earlySuperviseTime) {
        setValue("earlySuperviseTime", earlySuperviseTime);
    }

    /**
     * 提前反馈
     */
    public String getEarlyFeedbackTime() {
        String earlyFeedbackTime = getValue("earlyFeedbackTime");
        if (StringUtil.isNull(earlyFeedbackTime)) {
            // Unlike earlySuperviseTime, this default has zeros in every position.
            setEarlyFeedbackTime("0:0:0");
            earlyFeedbackTime = getValue("earlyFeedbackTime");
        }
        return earlyFeedbackTime;
    }

    public void setEarlyFeedbackTime(String earlyFeedbackTime) {
        setValue("earlyFeedbackTime", earlyFeedbackTime);
    }

    /**
     * 最后反馈时间
     */
    public String getEndFeedbackTime() {
        String endFeedbackTime = getValue("endFeedbackTime");
        if (StringUtil.isNull(endFeedbackTime)) {
            // This default has two colon-separated parts, not three like the other time settings,
            // so code that splits this value must not expect a third part.
            setEndFeedbackTime("18:0");
            endFeedbackTime = getValue("endFeedbackTime");
        }
        return endFeedbackTime;
    }

    public void setEndFeedbackTime(String endFeedbackTime) {
        setValue("endFeedbackTime", endFeedbackTime);
    }

    /**
     * 提前督办（节点）
     */
    public String getEarlyStageTime() {
        String earlyStageTime = getValue("earlyStageTime");
        if (StringUtil.isNull(earlyStageTime)) {
            // The default for the stage-level early setting is "1:0:0", which differs from the
            // workflow-level "7:0:0" above.
            setEarlyStageTime("1:0:0");
            earlyStageTime = getValue("earlyStageTime");
        }
        return earlyStageTime;
    }

    public void setEarlyStageTime(String earlyStageTime) {
        setValue("earlyStageTime", earlyStageTime);
    }

    /**
     * 延迟督办（工作流审批阶段）
     */
    public String getDelaySuperviseTime() {
        String delaySuperviseTime = getValue("delaySuperviseTime");
        if (StringUtil.isNull(delaySuperviseTime)) {
            // The three delay time settings below all default to "0:0:0".
            setDelaySuperviseTime("0:0:0");
            delaySuperviseTime = getValue("delaySuperviseTime");
        }
        return delaySuperviseTime;
    }

    public void setDelaySuperviseTime(String delaySuperviseTime) {
        setValue("delaySuperviseTime", delaySuperviseTime);
    }

    /**
     * 延迟督办（节点)
     */
    public String getDelayStageTime() {
        String delayStageTime = getValue("delayStageTime");
        if (StringUtil.isNull(delayStageTime)) {
            setDelayStageTime("0:0:0");
            delayStageTime = getValue("delayStageTime");
        }
        return delayStageTime;
    }

    public void setDelayStageTime(String delayStageTime) {
        setValue("delayStageTime", delayStageTime);
    }

    /**
     * 延迟反馈
     */
    public String getDelayFeedbackTime() {
        String delayFeedbackTime = getValue("delayFeedbackTime");
        if (StringUtil.isNull(delayFeedbackTime)) {
            setDelayFeedbackTime("0:0:0");
            delayFeedbackTime = getValue("delayFeedbackTime");
        }
        return delayFeedbackTime;
    }

    public void setDelayFeedbackTime(String delayFeedbackTime) {
        setValue("delayFeedbackTime", delayFeedbackTime);
    }

    /**
     * 提前督办
     */
    public String getEarlySuperviseNotifier() {
        String earlySuperviseNotifier = getValue("earlySuperviseNotifier");
        if (StringUtil.isNull(earlySuperviseNotifier)) {
            // The default holds two codes. Each notifier getter stores a list like this, with ";"
            // between codes and no trailing separator.
            setEarlySuperviseNotifier("20;30");
            earlySuperviseNotifier = getValue("earlySuperviseNotifier");
        }
        return earlySuperviseNotifier;
    }

    public void setEarlySuperviseNotifier(String earlySuperviseNotifier) {
        setValue("earlySuperviseNotifier", earlySuperviseNotifier);
    }

    /**
     * 提前反馈通知方式
     */
    public String getEarlyFeedbackNotifier() {
        String earlyFeedbackNotifier = getValue("earlyFeedbackNotifier");
        if (StringUtil.isNull(earlyFeedbackNotifier)) {
            // The two feedback notifier settings default to a single code, "10".
            setEarlyFeedbackNotifier("10");
            earlyFeedbackNotifier = getValue("earlyFeedbackNotifier");
        }
        return earlyFeedbackNotifier;
    }

    public void setEarlyFeedbackNotifier(String earlyFeedbackNotifier) {
        setValue("earlyFeedbackNotifier", earlyFeedbackNotifier);
    }

    /**
     * 延迟反馈
     */
    public String getDelayFeedbackNotifier() {
        String delayFeedbackNotifier = getValue("delayFeedbackNotifier");
        if (StringUtil.isNull(delayFeedbackNotifier)) {
            setDelayFeedbackNotifier("10");
            delayFeedbackNotifier = getValue("delayFeedbackNotifier");
        }
        return delayFeedbackNotifier;
    }

    public void setDelayFeedbackNotifier(String delayFeedbackNotifier) {
        setValue("delayFeedbackNotifier", delayFeedbackNotifier);
    }

    /**
     * 提前督办（节点）通知方式
     */
    public String getEarlyStageNotifier() {
        String earlyStageNotifier = getValue("earlyStageNotifier");
        if (StringUtil.isNull(earlyStageNotifier)) {
            // The stage-level early notifier defaults to the single code "40".
            setEarlyStageNotifier("40");
            earlyStageNotifier = getValue("earlyStageNotifier");
        }
        return earlyStageNotifier;
    }

    public void setEarlyStageNotifier(String earlyStageNotifier) {
        setValue("earlyStageNotifier", earlyStageNotifier);
    }

    /**
     * 延迟督办（节点）通知方式
     */
    public String getDelayStageNotifier() {
        String delayStageNotifier = getValue("delayStageNotifier");
        if (StringUtil.isNull(delayStageNotifier)) {
            // The default holds three codes: "20", "30" and "40".
            setDelayStageNotifier("20;30;40");
            delayStageNotifier = getValue("delayStageNotifier");
        }
        return delayStageNotifier;
    }

    public void setDelayStageNotifier(String delayStageNotifier) {
        setValue("delayStageNotifier", delayStageNotifier);
    }

    /**
     * 延迟督办通知方式
     */
    public String getDelaySuperviseNotifier() {
        String delaySuperviseNotifier = getValue("delaySuperviseNotifier");
        if (StringUtil.isNull(delaySuperviseNotifier)) {
            // The default holds three codes: "10", "20" and "30". It shares only "20" and "30"
            // with the early supervise default.
            setDelaySuperviseNotifier("10;20;30");
            delaySuperviseNotifier = getValue("delaySuperviseNotifier");
        }
        return delaySuperviseNotifier;
    }

    public void setDelaySuperviseNotifier(String delaySuperviseNotifier) {
        setValue("delaySuperviseNotifier", delaySuperviseNotifier);
    }

    public String getModelDesc() {
        // The description is not hard-coded. It is looked up by key in the km-supervise resource
        // bundle, so it follows that bundle's locale.
        return ResourceUtil.getString("km-supervise:kmSupervise.kmSuperviseWarnConfig");
    }
}
