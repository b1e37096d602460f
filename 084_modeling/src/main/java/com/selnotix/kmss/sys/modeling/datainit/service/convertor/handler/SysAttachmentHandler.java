/*
 * Keeps attachment data out of form conversion. attachmentForms is added to the export ignore set,
 * and any form implementing IAttachmentForm has its attachment list cleared after model-to-form
 * conversion.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;

import java.util.Set;

public class SysAttachmentHandler {
    public static void buildExportIgnoreFileds(Set<String> ignoreFileds) {
        ignoreFileds.add("attachmentForms");
    }
    
    public static void afterConvertModelToForm(IBaseModel model, IExtendForm form) {
        if (form instanceof IAttachmentForm) {
            // 清空表单中的附件数据
            ((IAttachmentForm) form).getAttachmentForms().clear();
        }
    }
    
}
