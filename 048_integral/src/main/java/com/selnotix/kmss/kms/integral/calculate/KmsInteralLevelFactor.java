/*
 * Returns level factors for evaluation and introduce logs from two static maps taken from the
 * integral configuration. The maps are loaded by refresh on first use, or whenever refresh is
 * called. A factor is looked up under the key type + fdParam and parsed as a float. Every case
 * that is not configured falls back to 1.
 */
package com.selnotix.kmss.kms.integral.calculate;

import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 计算系数,根据不同的日志类型计算出当前日志的系数值
 */
public class KmsInteralLevelFactor {

    /**
     * 类型计算系数名称
     */
    static enum TYPE {
        /**
         * 评论系数
         */
        EVALUATION, /**
         * 发布系数
         */
        INTRODUCE
    }

    /**
     * 默认计算系数
     */
    private static final float DEFAULT_FACTOR = 1f;
    /**
     * 所有评论系数
     */
    private static Map<String, String> evaluations = null;
    /**
     * 发布系数
     */
    private static Map<String, String> introduces = null;

    public static float getFactorValue(String type, String fdParam)
            throws Exception {
        // A null, empty or non-digit parameter, or a null type, gives factor 1 without touching
        // the maps.
        if (!isNumeric(fdParam) || type == null) {
            return 1f;
        }
        if (TYPE.EVALUATION.name().equalsIgnoreCase(type)) {
            // The key keeps the type exactly as passed. For example, type "evaluation" with
            // parameter "3" looks up "evaluation3".
            return toFactor(getEvaluations().get(type + fdParam));
        } else if (TYPE.INTRODUCE.name().equalsIgnoreCase(type)) {
            return toFactor(getIntroduces().get(type + fdParam));
        }
        return DEFAULT_FACTOR;
    }

    private static float toFactor(String value) {
        // A configured value that is not a number makes Float.valueOf throw NumberFormatException.
        return value == null ? DEFAULT_FACTOR : Float.valueOf(value);
    }

    private static Map<String, String> getEvaluations() throws Exception {
        if (evaluations == null) {
            // refresh reloads both maps, so the first access to either map also loads the other.
            refresh();
        }
        return evaluations;
    }

    private static Map<String, String> getIntroduces() throws Exception {
        if (introduces == null) {
            refresh();
        }
        return introduces;
    }

    /**
     * 刷新系数用于点击配置的系数刷新内存
     *
     * @throws Exception
     */
    public static void refresh() throws Exception {
        // Builds a fresh configuration and replaces both cached maps; call this after the factor
        // configuration changes.
        KmsIntegralConfig config = new KmsIntegralConfig(true);
        evaluations = config.getEvaluations();
        introduces = config.getIntroduce();
    }

    /**
     * 是否是数字
     *
     * @param str
     * @return
     */
    private static boolean isNumeric(String str) {
        if (StringUtil.isNull(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
