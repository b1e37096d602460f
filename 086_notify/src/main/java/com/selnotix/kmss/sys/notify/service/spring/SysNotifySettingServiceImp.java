/*
 * Converts notification setting templates between form and model by swapping %key% placeholders
 * for their localized text and back. Loading runs the inherited conversion, then replaceText shows
 * each %key% in subject and content as %localized text% in the request locale. Saving runs the
 * inherited conversion, may log the field changes, and, when the form lists the keys it used,
 * turns each %localized text% back into %key%. Both directions use the same resource lookup and
 * request locale.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.forms.SysNotifySettingForm;
import com.selnotix.kmss.sys.notify.model.SysNotifySetting;
import com.selnotix.kmss.sys.notify.service.ISysNotifySettingService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义通知设置模板Service业务实现
 */
public class SysNotifySettingServiceImp extends BaseCoreInnerServiceImp
        implements ISysNotifySettingService {

    /**
     * Returns null for null input. Otherwise a token such as %a.b% whose key resolves to "Name"
     * becomes %Name%, and a token with no resource text stays exactly as written.
     */
    private String replaceText(String text, RequestContext requestContext) {
        if (text == null) {
            return null;
        }
        String rtnVal = text;
        // A key may hold letters, digits, underscore, dot, hyphen and colon between the percent
        // signs.
        Pattern p = Pattern.compile("%([\\w\\.\\-:]+)%");
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replaceKey = m.group(1);
            String msg = ResourceUtil.getString(replaceKey, requestContext.getLocale());
            // quoteReplacement keeps any $ or backslash in the resource text literal, so
            // appendReplacement does not read it as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(msg == null ? m.group() : "%" + msg + "%"));
        }
        m.appendTail(sb);
        rtnVal = sb.toString();
        return rtnVal;
    }

    @Override
    public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        SysNotifySetting settingModel = (SysNotifySetting) super.convertFormToModel(form, model, requestContext);
        SysNotifySettingForm settingForm = (SysNotifySettingForm) form;
        // When operation logging is allowed, subject, notify type, targets and content are
        // recorded, each pairing the model's value after the inherited conversion with the form's
        // value.
        if (UserOperHelper.allowLogOper("Service_Update",
                "com.selnotix.kmss.sys.oms.notify.model.OrgSynchroNotifyTemplateEmpty")) {
            IUserUpdateOper putUpdate = UserOperContentHelper.putUpdate(settingModel);
            putUpdate.putSimple("fdSubject", settingModel.getFdSubject(), settingForm.getFdSubject());
            putUpdate.putSimple("fdNotifyType", settingModel.getFdNotifyType(), settingForm.getFdNotifyType());
            putUpdate.putSimple("notifyTargets", settingModel.getNotifyTargets(), settingForm.getFdNotifyTargetNames());
            putUpdate.putSimple("fdContent", settingModel.getFdContent(), settingForm.getFdContent());

        }
        // fdReplaceText holds keys separated by semicolons. With "a.b;c" where a.b resolves to
        // "Name", every %Name% in the form's subject and content becomes %a.b%, and these values
        // overwrite what the inherited conversion set on the model.
        if (settingForm.getFdReplaceText() != null && !settingForm.getFdReplaceText().equals("")) {
            String[] replaceKey = settingForm.getFdReplaceText().split(";");
            String title = settingForm.getFdSubject();
            String content = settingForm.getFdContent();
            for (int i = 0; i < replaceKey.length; i++) {
                String replaceText = "%" + ResourceUtil.getString(replaceKey[i], requestContext.getLocale()) + "%";
                replaceKey[i] = "%" + replaceKey[i] + "%";
                title = StringUtil.replace(title, replaceText, replaceKey[i]);
                content = StringUtil.replace(content, replaceText, replaceKey[i]);
            }
            settingModel.setFdSubject(title);
            settingModel.setFdContent(content);
            return settingModel;
        }
        return settingModel;
    }

    @Override
    public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        SysNotifySettingForm settingForm = (SysNotifySettingForm) super.convertModelToForm(form, model, requestContext);
        settingForm.setFdSubject(replaceText(settingForm.getFdSubject(), requestContext));
        settingForm.setFdContent(replaceText(settingForm.getFdContent(), requestContext));
        return settingForm;
    }
}
