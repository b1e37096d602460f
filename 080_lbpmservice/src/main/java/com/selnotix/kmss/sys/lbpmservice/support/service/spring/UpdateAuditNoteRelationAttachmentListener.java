/*
 * Moves attachments uploaded while handling a workitem onto the audit note being created for it.
 * When a LbpmBeforeCreateAuditNoteEvent arrives, onApplicationEvent passes the note to
 * updateAttachmentKey. That method rebuilds the key the attachments were uploaded under, finds
 * them in the note's process document, sets their key to the note id and saves them all in one
 * update call. Checked failures come back as KmssRuntimeException.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * <p>
 * 修改附件关联在审批意见上的附件 <br>
 * </p>
 */
public class UpdateAuditNoteRelationAttachmentListener implements
        ApplicationListener {

    /**
     * Injected through the setter below and used by updateAttachmentKey, so it must be set before
     * any matching event is published.
     */
    private ISysAttMainCoreInnerService sysAttMainCoreService;

    public void setSysAttMainCoreService(
            ISysAttMainCoreInnerService sysAttMainCoreService) {
        this.sysAttMainCoreService = sysAttMainCoreService;
    }

    private void updateAttachmentKey(LbpmAuditNote note) throws Exception {
        SysOrgElement user = note.getFdHandler();
        // With no handler on the note, the key is built from the current user instead.
        if (user == null) {
            user = UserUtil.getUser();
        }
        // Without a workitem id the upload key cannot be rebuilt, so the attachments keep their
        // keys.
        if (StringUtil.isNull(note.getFdWorkitemId())) {
            return;
        }
        // 附件上传的附件标识
        String oldKey = new StringBuilder(note.getFdWorkitemId()).append("_")
                .append(user.getFdId())
                .toString();
        // 附件保存修改为的的附件标识
        String newKey = note.getFdId();
        // 当前文档类型
        String modelName = note.getFdProcess_2().getFdModelName();
        // 当前文档ID
        String modelId = note.getFdProcess_2().getFdModelId();
        // 更改文件集合
        List atts = sysAttMainCoreService.findByModelKey(modelName,modelId,oldKey);
        // No attachments were uploaded under the old key, so there is nothing to re-key or save.
        if(ArrayUtil.isEmpty(atts))
            return;
        for(int i=0;i<atts.size();i++)
        {
            SysAttMain att = (SysAttMain)atts.get(i);
            att.setFdKey(newKey);
        }
        // All keys are changed in memory first and then written in one call; for workitem "w1" and
        // user "u9", attachments keyed "w1_u9" end up keyed by the note id.
        sysAttMainCoreService.update(atts);
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Any other event type is ignored.
        if (event instanceof LbpmBeforeCreateAuditNoteEvent) {
            try {
                LbpmBeforeCreateAuditNoteEvent nEvent = (LbpmBeforeCreateAuditNoteEvent) event;
                this.updateAttachmentKey(nEvent.getAuditNote());
            } catch (Exception e) {
                // onApplicationEvent cannot throw checked exceptions, so failures are wrapped to
                // reach the event publisher.
                throw new KmssRuntimeException(e);
            }
        }
    }

}
