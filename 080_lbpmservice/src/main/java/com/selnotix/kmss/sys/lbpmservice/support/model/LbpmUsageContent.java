/*
 * Holds named string settings kept by BaseAppConfig: a default text with a "_lang" twin, a text
 * and "_lang" twin for each operation, a required flag and a validated flag for each operation,
 * plus repeat-jump and time-out values. Setting getters read one fixed key each through the
 * inherited getValue, and setters write through setValue. The class keeps no fields of its own, so
 * a getter and its setter are linked only by using the same key literal. getJSPUrl and
 * getModelDesc give the edit page path and the bundle description for these settings.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * Typed view over string config entries, each held under its own key. Every content and flag
 * getter maps a missing entry (null) to a default and a stored "&nbsp;" to "", so none of them
 * returns null. "&nbsp;" therefore means "deliberately blank" and never falls back to the default.
 */
public class LbpmUsageContent extends BaseAppConfig {

    /**
     * Only delegates to the BaseAppConfig constructor; whatever that constructor throws passes
     * unchanged to the code creating this object, which must handle the declared Exception.
     */
    public LbpmUsageContent() throws Exception {
        super();
    }

    /**
     * Base default text, and the only content getter whose missing-entry fallback is not "": it
     * returns the string found under "lbpmProcess.handler.usageContent.default" in the
     * sys-lbpmservice bundle instead.
     */
    public String getDefaultUsageContent() {
        String value = getValue("defaultUsageContent");
        if (value == null) {
            // Used only when the key was never stored. A stored "&nbsp;" does not reach this
            // branch, so an admin-cleared default stays blank instead of showing the bundle text
            // again.
            value = ResourceUtil.getString(
                "lbpmProcess.handler.usageContent.default", "sys-lbpmservice");
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        // The result is the stored text, the bundle text or "" for a cleared entry; any other
        // stored value, including a plain "", is returned unchanged.
        return value;
    }

    /**
     * Language twin of the base default, kept under "defaultUsageContent_lang". It has no bundle
     * fallback, so on a fresh config getDefaultUsageContent returns the bundle text while this
     * returns "".
     */
    public String getDefaultUsageContent4Lang() {
        String value = getValue("defaultUsageContent_lang");
        // Both branches give "", so an unset key, a stored "&nbsp;" and a stored "" all read back
        // as "" here, and callers cannot tell them apart.
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Stores the value as given, with no trimming or mapping. Only a stored "&nbsp;" is read back
     * as "" by the getters.
     */
    public void setDefaultUsageContent(String defaultContent) {
        setValue("defaultUsageContent", defaultContent);
    }

    /**
     * Writes only the "_lang" key; the base text under "defaultUsageContent" keeps its value, so
     * the two are set independently.
     */
    public void setDefaultUsageContent4Lang(String defaultContent) {
        setValue("defaultUsageContent_lang", defaultContent);
    }

    /**
     * Every per-operation text follows the same pattern. Key "defaultUsageContent_<op>" and its
     * "_lang" twin both map null and "&nbsp;" to "". Renaming a key here without also renaming it
     * in the matching setter would make the getter always return "".
     */
    public String getDefaultUsageContent_refuse() {
        // Example: nothing stored gives "", a stored "Rejected" gives "Rejected" and a stored
        // "&nbsp;" gives "". No bundle text is consulted, unlike the base default text.
        String value = getValue("defaultUsageContent_refuse");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_refuse4Lang() {
        // Reads "defaultUsageContent_refuse_lang", the key written by
        // setDefaultUsageContent_refuse4Lang; throughout the class a "4Lang" method suffix pairs
        // with a "_lang" key suffix.
        String value = getValue("defaultUsageContent_refuse_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Stores the caller's value unchanged; passing "&nbsp;" makes getDefaultUsageContent_refuse
     * return "" afterwards.
     */
    public void setDefaultUsageContent_refuse(String defaultContent) {
        setValue("defaultUsageContent_refuse", defaultContent);
    }

    public void setDefaultUsageContent_refuse4Lang(String defaultContent) {
        setValue("defaultUsageContent_refuse_lang", defaultContent);
    }

    /**
     * For commission, communicate and abandon the setters come before the getters; member order
     * has no effect, because only the key strings tie each pair together.
     */
    public void setDefaultUsageContent_commission(String defaultContent) {
        setValue("defaultUsageContent_commission", defaultContent);
    }

    public void setDefaultUsageContent_commission4Lang(String defaultContent) {
        setValue("defaultUsageContent_commission_lang", defaultContent);
    }

    public String getDefaultUsageContent_commission() {
        String value = getValue("defaultUsageContent_commission");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_commission4Lang() {
        String value = getValue("defaultUsageContent_commission_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_communicate(String defaultContent) {
        setValue("defaultUsageContent_communicate", defaultContent);
    }

    public void setDefaultUsageContent_communicate4Lang(String defaultContent) {
        setValue("defaultUsageContent_communicate_lang", defaultContent);
    }

    /**
     * Setting this key leaves "defaultUsageContent_communicate_lang" untouched, so its twin getter
     * keeps reading "" until that key is written too.
     */
    public String getDefaultUsageContent_communicate() {
        String value = getValue("defaultUsageContent_communicate");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_communicate4Lang() {
        String value = getValue("defaultUsageContent_communicate_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_abandon(String defaultContent) {
        setValue("defaultUsageContent_abandon", defaultContent);
    }

    public void setDefaultUsageContent_abandon4Lang(String defaultContent) {
        setValue("defaultUsageContent_abandon_lang", defaultContent);
    }

    /**
     * Example: with only "defaultUsageContent_abandon" stored as "Withdrawn", this returns
     * "Withdrawn" while getDefaultUsageContent_abandon4Lang returns "".
     */
    public String getDefaultUsageContent_abandon() {
        String value = getValue("defaultUsageContent_abandon");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_abandon4Lang() {
        String value = getValue("defaultUsageContent_abandon_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    /**
     * The check uses String.equals, so it is exact and case-sensitive: a stored "&NBSP;" or "
     * &nbsp;" is returned unchanged, not as "".
     */
    public String getDefaultUsageContent_superRefuse() {
        String value = getValue("defaultUsageContent_superRefuse");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_superRefuse4Lang() {
        String value = getValue("defaultUsageContent_superRefuse_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_superRefuse(String defaultContent) {
        setValue("defaultUsageContent_superRefuse", defaultContent);
    }

    public void setDefaultUsageContent_superRefuse4Lang(String defaultContent) {
        setValue("defaultUsageContent_superRefuse_lang", defaultContent);
    }

    /**
     * Stored text is returned as it is, without trimming; a value of a single space is not
     * "&nbsp;" and comes back as a single space.
     */
    public String getDefaultUsageContent_sign() {
        String value = getValue("defaultUsageContent_sign");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_sign4Lang() {
        String value = getValue("defaultUsageContent_sign_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_sign(String defaultContent) {
        setValue("defaultUsageContent_sign", defaultContent);
    }

    public void setDefaultUsageContent_sign4Lang(String defaultContent) {
        setValue("defaultUsageContent_sign_lang", defaultContent);
    }

    /**
     * Uses its own key, separate from the sign text above, so the addition-sign and sign texts are
     * read and written independently.
     */
    public String getDefaultUsageContent_additionSign() {
        String value = getValue("defaultUsageContent_additionSign");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_additionSign4Lang() {
        String value = getValue("defaultUsageContent_additionSign_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_additionSign(String defaultContent) {
        setValue("defaultUsageContent_additionSign", defaultContent);
    }

    public void setDefaultUsageContent_additionSign4Lang(String defaultContent) {
        setValue("defaultUsageContent_additionSign_lang", defaultContent);
    }

    public String getDefaultUsageContent_assign() {
        String value = getValue("defaultUsageContent_assign");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_assign4Lang() {
        String value = getValue("defaultUsageContent_assign_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_assign(String defaultContent) {
        setValue("defaultUsageContent_assign", defaultContent);
    }

    public void setDefaultUsageContent_assign4Lang(String defaultContent) {
        setValue("defaultUsageContent_assign_lang", defaultContent);
    }

    /**
     * assignPass and assignRefuse each have their own key, distinct from the plain assign key
     * above, so setting one does not change the others.
     */
    public String getDefaultUsageContent_assignPass() {
        String value = getValue("defaultUsageContent_assignPass");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_assignPass4Lang() {
        String value = getValue("defaultUsageContent_assignPass_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_assignPass(String defaultContent) {
        setValue("defaultUsageContent_assignPass", defaultContent);
    }

    public void setDefaultUsageContent_assignPass4Lang(String defaultContent) {
        setValue("defaultUsageContent_assignPass_lang", defaultContent);
    }

    public String getDefaultUsageContent_assignRefuse() {
        String value = getValue("defaultUsageContent_assignRefuse");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_assignRefuse4Lang() {
        String value = getValue("defaultUsageContent_assignRefuse_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_assignRefuse(String defaultContent) {
        setValue("defaultUsageContent_assignRefuse", defaultContent);
    }

    public void setDefaultUsageContent_assignRefuse4Lang(String defaultContent) {
        setValue("defaultUsageContent_assignRefuse_lang", defaultContent);
    }

    /**
     * Jump text under "defaultUsageContent_jump"; it is separate from the repeat-jump text further
     * down, which uses "defaultUsageContent_repeatJump".
     */
    public String getDefaultUsageContent_jump() {
        String value = getValue("defaultUsageContent_jump");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_jump4Lang() {
        String value = getValue("defaultUsageContent_jump_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_jump(String defaultContent) {
        setValue("defaultUsageContent_jump", defaultContent);
    }

    public void setDefaultUsageContent_jump4Lang(String defaultContent) {
        setValue("defaultUsageContent_jump_lang", defaultContent);
    }

    /**
     * Suspend and resume texts are stored under separate keys, so reading one never reflects a
     * value written to the other.
     */
    public String getDefaultUsageContent_nodeSuspend() {
        String value = getValue("defaultUsageContent_nodeSuspend");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_nodeSuspend4Lang() {
        String value = getValue("defaultUsageContent_nodeSuspend_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_nodeSuspend(String defaultContent) {
        setValue("defaultUsageContent_nodeSuspend", defaultContent);
    }

    public void setDefaultUsageContent_nodeSuspend4Lang(String defaultContent) {
        setValue("defaultUsageContent_nodeSuspend_lang", defaultContent);
    }

    public String getDefaultUsageContent_nodeResume() {
        String value = getValue("defaultUsageContent_nodeResume");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_nodeResume4Lang() {
        String value = getValue("defaultUsageContent_nodeResume_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_nodeResume(String defaultContent) {
        setValue("defaultUsageContent_nodeResume", defaultContent);
    }

    public void setDefaultUsageContent_nodeResume4Lang(String defaultContent) {
        setValue("defaultUsageContent_nodeResume_lang", defaultContent);
    }

    /**
     * This operation text is unrelated to the repeat-jump values near the end of the class, which
     * live under "defaultRepeatJumpValue" and similar keys.
     */
    public String getDefaultUsageContent_repeatJump() {
        String value = getValue("defaultUsageContent_repeatJump");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_repeatJump4Lang() {
        String value = getValue("defaultUsageContent_repeatJump_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_repeatJump(String defaultContent) {
        setValue("defaultUsageContent_repeatJump", defaultContent);
    }

    public void setDefaultUsageContent_repeatJump4Lang(String defaultContent) {
        setValue("defaultUsageContent_repeatJump_lang", defaultContent);
    }

    /**
     * Time-out text key; the time-out values read by getDefaultTimeOutValue and
     * getSystemTimeOutValue use other keys and are not affected by it.
     */
    public String getDefaultUsageContent_timeOut() {
        String value = getValue("defaultUsageContent_timeOut");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public String getDefaultUsageContent_timeOut4Lang() {
        String value = getValue("defaultUsageContent_timeOut_lang");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultUsageContent_timeOut(String defaultContent) {
        setValue("defaultUsageContent_timeOut", defaultContent);
    }

    public void setDefaultUsageContent_timeOut4Lang(String defaultContent) {
        setValue("defaultUsageContent_timeOut_lang", defaultContent);
    }

    /**
     * Stores the flag string unchanged; nothing here checks for "true" or "false", so a value such
     * as "yes" is written and later read back as "yes".
     */
    public void setIsPassContentRequired(String isRequired) {
        setValue("isPassContentRequired", isRequired);
    }

    /**
     * A missing entry defaults to "false", but a stored "&nbsp;" gives "", not the default. A
     * caller testing equals("false") treats those two cases differently.
     */
    public String getIsPassContentRequired() {
        String value = getValue("isPassContentRequired");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsRefuseContentRequired(String isRequired) {
        setValue("isRefuseContentRequired", isRequired);
    }

    /**
     * A missing refuse flag defaults to "true", so on a fresh config getIsRefuseContentRequired
     * returns "true" while getIsPassContentRequired returns "false".
     */
    public String getIsRefuseContentRequired() {
        String value = getValue("isRefuseContentRequired");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsCommissionContentRequired(String isRequired) {
        setValue("isCommissionContentRequired", isRequired);
    }

    /**
     * A missing entry gives "false", the same default as pass, assignPass, assignRefuse and jump.
     */
    public String getIsCommissionContentRequired() {
        String value = getValue("isCommissionContentRequired");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsCommunicateContentRequired(String isRequired) {
        setValue("isCommunicateContentRequired", isRequired);
    }

    /**
     * A missing entry gives "true", the same default as refuse, abandon, superRefuse and sign.
     */
    public String getIsCommunicateContentRequired() {
        String value = getValue("isCommunicateContentRequired");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsAbandonContentRequired(String isRequired) {
        setValue("isAbandonContentRequired", isRequired);
    }

    /**
     * A missing entry gives "true", while "&nbsp;" gives "", which matches neither "true" nor
     * "false".
     */
    public String getIsAbandonContentRequired() {
        String value = getValue("isAbandonContentRequired");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsSuperRefuseContentRequired(String isRequired) {
        setValue("isSuperRefuseContentRequired", isRequired);
    }

    /**
     * Defaults to "true" like the plain refuse flag, but the two keys are stored and read
     * independently, so clearing one leaves the other as it was.
     */
    public String getIsSuperRefuseContentRequired() {
        String value = getValue("isSuperRefuseContentRequired");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsSignContentRequired(String isRequired) {
        setValue("isSignContentRequired", isRequired);
    }

    /**
     * A missing entry gives "true"; any stored value other than "&nbsp;" is returned as stored.
     */
    public String getIsSignContentRequired() {
        String value = getValue("isSignContentRequired");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsAdditionSignContentRequired(String isRequired) {
        setValue("isAdditionSignContentRequired", isRequired);
    }

    /**
     * A missing entry and "&nbsp;" both give "" here, so an unset flag reads as neither "true" nor
     * "false"; assign, nodeSuspend and nodeResume behave the same way.
     */
    public String getIsAdditionSignContentRequired() {
        String value = getValue("isAdditionSignContentRequired");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsAssignContentRequired(String isRequired) {
        setValue("isAssignContentRequired", isRequired);
    }

    /**
     * A missing entry gives "", not "false", so callers testing equals("false") do not match an
     * unset assign flag.
     */
    public String getIsAssignContentRequired() {
        String value = getValue("isAssignContentRequired");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsAssignPassContentRequired(String isRequired) {
        setValue("isAssignPassContentRequired", isRequired);
    }

    /**
     * A missing entry gives "false", so an unset assignPass flag differs from an unset assign
     * flag, which reads "".
     */
    public String getIsAssignPassContentRequired() {
        String value = getValue("isAssignPassContentRequired");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsAssignRefuseContentRequired(String isRequired) {
        setValue("isAssignRefuseContentRequired", isRequired);
    }

    /**
     * A missing entry gives "false"; a stored "&nbsp;" gives "".
     */
    public String getIsAssignRefuseContentRequired() {
        String value = getValue("isAssignRefuseContentRequired");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsJumpContentRequired(String isRequired) {
        setValue("isJumpContentRequired", isRequired);
    }

    /**
     * A missing entry gives "false", matching the pass flag's default.
     */
    public String getIsJumpContentRequired() {
        String value = getValue("isJumpContentRequired");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsNodeSuspendContentRequired(String isRequired) {
        setValue("isNodeSuspendContentRequired", isRequired);
    }

    /**
     * A missing entry gives "", the same result as a stored "&nbsp;".
     */
    public String getIsNodeSuspendContentRequired() {
        String value = getValue("isNodeSuspendContentRequired");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsNodeResumeContentRequired(String isRequired) {
        setValue("isNodeResumeContentRequired", isRequired);
    }

    /**
     * A missing entry gives "", the same as the nodeSuspend flag.
     */
    public String getIsNodeResumeContentRequired() {
        String value = getValue("isNodeResumeContentRequired");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setIsPassContentValidated(String isValidated) {
        setValue("isPassContentValidated", "false");
    }

    /**
     * Always returns "false", whatever is stored under the key. The same holds for every
     * *ContentValidated getter below, so changing the null or "&nbsp;" branches has no effect on
     * callers.
     */
    public String getIsPassContentValidated() {
        String value = getValue("isPassContentValidated");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsRefuseContentValidated(String isValidated) {
        setValue("isRefuseContentValidated", "false");
    }

    public String getIsRefuseContentValidated() {
        String value = getValue("isRefuseContentValidated");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsCommissionContentValidated(String isValidated) {
        setValue("isCommissionContentValidated", "false");
    }

    public String getIsCommissionContentValidated() {
        String value = getValue("isCommissionContentValidated");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsCommunicateContentValidated(String isValidated) {
        setValue("isCommunicateContentValidated", "false");
    }

    public String getIsCommunicateContentValidated() {
        String value = getValue("isCommunicateContentValidated");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsAbandonContentValidated(String isValidated) {
        setValue("isAbandonContentValidated", "false");
    }

    public String getIsAbandonContentValidated() {
        String value = getValue("isAbandonContentValidated");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsSuperRefuseContentValidated(String isValidated) {
        setValue("isSuperRefuseContentValidated", "false");
    }

    public String getIsSuperRefuseContentValidated() {
        String value = getValue("isSuperRefuseContentValidated");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsSignContentValidated(String isValidated) {
        setValue("isSignContentValidated", "false");
    }

    public String getIsSignContentValidated() {
        String value = getValue("isSignContentValidated");
        if (value == null) {
            value = "true";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsAdditionSignContentValidated(String isValidated) {
        setValue("isAdditionSignContentValidated", "false");
    }

    public String getIsAdditionSignContentValidated() {
        String value = getValue("isAdditionSignContentValidated");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsAssignContentValidated(String isValidated) {
        setValue("isAssignContentValidated", "false");
    }

    public String getIsAssignContentValidated() {
        String value = getValue("isAssignContentValidated");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsAssignPassContentValidated(String isValidated) {
        setValue("isAssignPassContentValidated", "false");
    }

    public String getIsAssignPassContentValidated() {
        String value = getValue("isAssignPassContentValidated");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsAssignRefuseContentValidated(String isValidated) {
        setValue("isAssignRefuseContentValidated", "false");
    }

    public String getIsAssignRefuseContentValidated() {
        String value = getValue("isAssignRefuseContentValidated");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsJumpContentValidated(String isValidated) {
        setValue("isJumpContentValidated", "false");
    }

    public String getIsJumpContentValidated() {
        String value = getValue("isJumpContentValidated");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsNodeSuspendContentValidated(String isValidated) {
        setValue("isNodeSuspendContentValidated", "false");
    }

    public String getIsNodeSuspendContentValidated() {
        String value = getValue("isNodeSuspendContentValidated");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    public void setIsNodeResumeContentValidated(String isValidated) {
        setValue("isNodeResumeContentValidated", "false");
    }

    public String getIsNodeResumeContentValidated() {
        String value = getValue("isNodeResumeContentValidated");
        if (value == null) {
            value = "";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return "false";
    }

    /**
     * The repeat-jump values and the time-out values below all default to "false" when missing,
     * and give "" for "&nbsp;".
     */
    public void setDefaultRepeatJumpValue(String defaultRepeatJumpValue) {
        // Writes the value unchanged, so a stored "&nbsp;" is later read back as "" and any other
        // string as itself.
        setValue("defaultRepeatJumpValue", defaultRepeatJumpValue);
    }

    /**
     * Example: unset gives "false", a stored "true" stays "true" and a stored "&nbsp;" gives "".
     */
    public String getDefaultRepeatJumpValue() {
        String value = getValue("defaultRepeatJumpValue");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setBeforeRepeatJumpValue(String beforeRepeatJumpValue) {
        setValue("beforeRepeatJumpValue", beforeRepeatJumpValue);
    }

    /**
     * Reads its own key with the same mapping; this class applies no precedence among the default,
     * before and system repeat-jump values.
     */
    public String getBeforeRepeatJumpValue() {
        String value = getValue("beforeRepeatJumpValue");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setSystemRepeatJumpValue(String systemRepeatJumpValue) {
        setValue("systemRepeatJumpValue", systemRepeatJumpValue);
    }

    /**
     * System-level repeat-jump value, with the same "false" default when unset; it does not fall
     * back to the other two repeat-jump keys.
     */
    public String getSystemRepeatJumpValue() {
        String value = getValue("systemRepeatJumpValue");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setDefaultTimeOutValue(String defaultTimeOutValue) {
        setValue("defaultTimeOutValue", defaultTimeOutValue);
    }

    /**
     * Reads "defaultTimeOutValue"; an unset entry gives "false" and a stored "&nbsp;" gives "".
     */
    public String getDefaultTimeOutValue() {
        String value = getValue("defaultTimeOutValue");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    public void setSystemTimeOutValue(String systemTimeOutValue) {
        setValue("systemTimeOutValue", systemTimeOutValue);
    }

    /**
     * The default and system time-out keys do not fall back to each other, so an unset system
     * value reads "false" even when the default value is set.
     */
    public String getSystemTimeOutValue() {
        String value = getValue("systemTimeOutValue");
        if (value == null) {
            value = "false";
        } else if ("&nbsp;".equals(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Returns a fixed path literal for the edit page, so moving that JSP means changing this
     * string.
     */
    public String getJSPUrl() {
        return "/sys/lbpmservice/support/lbpm_usage/lbpmUsageContent_edit.jsp";
    }

    /**
     * Looks the description up with a single "module:key" string, unlike getDefaultUsageContent,
     * which passes the key and the bundle name as separate arguments.
     */
    public String getModelDesc() {
        return ResourceUtil
            .getString("sys-lbpmservice-support:table.lbpmUsageContent");
    }
}
