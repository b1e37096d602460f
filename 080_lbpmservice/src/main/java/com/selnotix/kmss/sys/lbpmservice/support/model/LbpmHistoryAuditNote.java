/*
 * Stores audit note text linked to an LbpmAuditNote, along with attachment IDs, deleted attachment
 * IDs, a creation time and the handler. The handler can be held as an organisation element, as a
 * plain name, or both; the name getter prefers the element.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class LbpmHistoryAuditNote extends BaseModel implements InterceptFieldEnabled {


    /**
     * Despite the Id suffix, this returns the linked LbpmAuditNote object, not an ID string.
     */
    public LbpmAuditNote getFdAuditNoteId() {
        return fdAuditNoteId;
    }

    public void setFdAuditNoteId(LbpmAuditNote fdAuditNoteId) {
        this.fdAuditNoteId = fdAuditNoteId;
    }
    private LbpmAuditNote fdAuditNoteId;

    public String getFdAuditNote() {
        return fdAuditNote;
    }

    public void setFdAuditNote(String fdAuditNote) {
        this.fdAuditNote = fdAuditNote;
    }

    private String fdAuditNote;

    public String getFdAttachmentsId() {
        return fdAttachmentsId;
    }

    public void setFdAttachmentsId(String fdAttachmentsId) {
        this.fdAttachmentsId = fdAttachmentsId;
    }

    private String fdAttachmentsId; // 意见的附件ID

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    private Date fdCreateTime;       //创建时间

    public SysOrgElement getFdHandler() {
        return fdHandler;
    }

    public void setFdHandler(SysOrgElement fdHandler) {
        this.fdHandler = fdHandler;
    }

    private SysOrgElement fdHandler; // 处理人

    public String getFdHandlerName() {

        // When a handler element is set, its name wins over the stored string. Only without one is
        // fdHandlerName returned; for example, a null handler with fdHandlerName "X" gives "X".
        if (getFdHandler() != null)
            return getFdHandler().getFdName();
        else
            return fdHandlerName;
    }

    public void setFdHandlerName(String handlerName) {
        this.fdHandlerName = handlerName;
    }

    private String fdHandlerName; //处理人名称

    public String getFdAttachmentsDelId() {
        return fdAttachmentsDelId;
    }

    public void setFdAttachmentsDelId(String fdAttachmentsDelId) {
        this.fdAttachmentsDelId = fdAttachmentsDelId;
    }

    private String fdAttachmentsDelId; // 意见删除的附件ID

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    @Override
    public Class getFormClass() {
        // Returns null, so no form class is declared for this model.
        return null;
    }
}
