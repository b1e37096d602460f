/*
 * Common authentication value object shared by the person and enterprise variants. It holds the
 * type and status, the principal name, attachment forms, the owning model name and id, and notify
 * targets. The principal name has no setter at this level; both subtypes declare one.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.ExtendAttachmentForm;
import com.selnotix.kmss.elec.core.ICommonVO;

import java.util.List;

public interface IAuthenticationVO
        extends ElecAuthenticateInfo, ICommonVO {
    /**
     * 需要考虑 授权
     *
     * @return
     */
    String getFdAuthType();

    void setFdAuthType(String fdAuthType);

    /**
     * 审批状态
     *
     * @return
     */
    String getFdAuthStatus();

    void setFdAuthStatus(String fdAuthStatus);


    /**
     * 认证主体名称
     *
     * @return
     */
    String getFdPrincipalName();

    List<ExtendAttachmentForm> getAttachmentForms();

    void setAttachmentForms(List<ExtendAttachmentForm> attachmentForms);

    /**
     * The model name and id together identify the record that this authentication belongs to.
     */
    String getFdModelName();

    void setFdModelName(String fdModelName);

    String getFdModelId();

    void setFdModelId(String fdModelId);

    void setFdNotifyTargets(String fdNotifyTargets);

    String getFdNotifyTargets();

}
