/*
 * Joins IInvolver with ICommonVO and adds an attachment list, so each IInvolverService method
 * taking this type receives both the party data and its attachments.
 */
package com.selnotix.kmss.elec.core.involver;

import com.selnotix.kmss.elec.core.ExtendAttachmentForm;
import com.selnotix.kmss.elec.core.ICommonVO;

import java.util.List;

/**
 * @Description 用户相关信息，只用来传和取
 */
public interface IInvolverVO extends IInvolver, ICommonVO {
    /**
     * 获取与用户信息相关的附件属性
     * @return list
     */
    List<ExtendAttachmentForm> getAttachmentForms();
    void setAttachmentForms(List<ExtendAttachmentForm> attachmentForms);
}
