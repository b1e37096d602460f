/*
 * Turns an approval opinion into an audit note record and moves the opinion's attachments onto it.
 * addSendOpinion and addReceiveOpinion build the note from the opinion's content, approval record
 * id, time, approver name and the name of the approver's parent. They save the note to obtain its
 * id, then scan the document's attachments for keys that contain the approval id or the work item
 * id. Each match is cloned, given a new key, the audit note model name and the new note's id, and
 * passed to the attachment DAO's update. findAuditListByType reads notes back by model and opinion
 * type.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.interfaces.KmImissiveSignOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveAuditNote;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAuditNoteService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 自动添加签批意见到记录表中
 */
public class KmImissiveAuditNoteServiceImp extends BaseServiceImp
        implements IKmImissiveAuditNoteService, ApplicationListener {
    /**
     * Attachment service that both add methods use to list the document's attachments and, through
     * its DAO, to update the re-bound copies. It must be injected before either method runs.
     */
    private ISysAttMainCoreInnerService sysAttMainService;

    public void setSysAttMainService(
            ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
    }

    public void addSendOpinion(KmImissiveSignOpinion opinion,
            KmImissiveSendMain main, String opType) throws Exception {
        KmImissiveAuditNote op = new KmImissiveAuditNote();
        String docId = opinion.getDocId();
        op.setFdContent(opinion.getContent());
        op.setFdApprovalRecodeId(opinion.getApprovalId());
        op.setFdApprovalTime(opinion.getApprovalTime());
        // A missing approver gives an empty name and an empty department; an approver without a
        // parent gives only an empty department.
        op.setFdApprover(opinion.getApprover() != null
                ? opinion.getApprover().getFdName() : "");
        if (opinion.getApprover() != null
                && opinion.getApprover().getFdParent() != null) {
            op.setFdApproverDept(opinion.getApprover().getFdParent().getFdName());
        } else {
            op.setFdApproverDept("");
        }

        ModelUtil.getModelClassName(main);
        // The note is saved first because its generated id is needed as the new model id of the
        // attachments.
        String id = super.add(op);
        // 签批意见附件
        List commonAttList = sysAttMainService
                .findAttListByModel(KmImissiveSendMain.class.getName(), docId);
        // Attachments are looked up under the send-main class name and the opinion's document id.
        if (commonAttList != null && commonAttList.size() > 0) {
            for (int i = 0; i < commonAttList.size(); i++) {
                SysAttMain att = (SysAttMain) commonAttList.get(i);
                // An attachment matches when its key contains the approval id or the work item id
                // anywhere, not only as a prefix.
                if (att.getFdKey().indexOf(opinion.getApprovalId()) > -1
                        || att.getFdKey().indexOf(opinion.getWorkItemId()) > -1) {
                    SysAttMain original = (SysAttMain) att.clone();
                    String fdKey = "";
                    // Keys shorter than 50 characters that contain an underscore keep the part
                    // from the first underscore on, so abc_123 becomes audot_note_att_123. Longer
                    // keys, and keys with no underscore, become just audot_note_att.
                    if (att.getFdKey().indexOf("_") > -1
                            && att.getFdKey().length() < 50) {
                        fdKey = "audot_note_att" + att.getFdKey()
                                .substring(att.getFdKey().indexOf("_"));
                    } else {
                        fdKey = "audot_note_att";
                    }
                    original.setFdKey(fdKey);
                    original.setFdModelName(
                            KmImissiveAuditNote.class.getName());
                    original.setFdModelId(id);
                    sysAttMainService.getBaseDao().update(original);
                }
            }
        }
    }

    /**
     * Follows the same steps as addSendOpinion but uses the receive-main attachments; only the new
     * attachment key is built differently.
     */
    public void addReceiveOpinion(KmImissiveSignOpinion opinion,
            KmImissiveReceiveMain main, String opType) throws Exception {
        KmImissiveAuditNote op = new KmImissiveAuditNote();
        String docId = opinion.getDocId();
        op.setFdContent(opinion.getContent());
        op.setFdApprovalRecodeId(opinion.getApprovalId());
        op.setFdApprovalTime(opinion.getApprovalTime());
        op.setFdApprover(opinion.getApprover() != null
                ? opinion.getApprover().getFdName() : "");
        if (opinion.getApprover() != null
                && opinion.getApprover().getFdParent() != null) {
            op.setFdApproverDept(opinion.getApprover().getFdParent().getFdName());
        } else {
            op.setFdApproverDept("");
        }

        ModelUtil.getModelClassName(main);
        String id = super.add(op);
        // 签批意见附件
        List commonAttList = sysAttMainService
                .findAttListByModel(KmImissiveReceiveMain.class.getName(), docId);
        if (commonAttList != null && commonAttList.size() > 0) {
            for (int i = 0; i < commonAttList.size(); i++) {
                SysAttMain att = (SysAttMain) commonAttList.get(i);
                if (att.getFdKey().indexOf(opinion.getApprovalId()) > -1
                        || att.getFdKey().indexOf(opinion.getWorkItemId()) > -1) {
                    SysAttMain original = (SysAttMain) att.clone();
                    String fdKey = "";
                    if (att.getFdKey().indexOf("_") > -1
                            && att.getFdKey().length() < 50) {
                        // Same key rule as the send version, but the prefix is the new note's id:
                        // with id N and key abc_123 the result is N_123, and otherwise just N.
                        fdKey = id + att.getFdKey()
                                .substring(att.getFdKey().indexOf("_"));
                    } else {
                        fdKey = id;
                    }
                    original.setFdKey(fdKey);
                    original.setFdModelName(
                            KmImissiveAuditNote.class.getName());
                    original.setFdModelId(id);
                    sysAttMainService.getBaseDao().update(original);
                }
            }
        }
    }

    /**
     * Matches notes for one model id and model name whose opinion type contains type anywhere,
     * because the LIKE puts % on both sides: type 2 also matches 12 or 23.
     */
    @Override
    public List<KmImissiveAuditNote> findAuditListByType(String fdModelId,
            String fdModelName, String type) throws Exception {
        List<KmImissiveAuditNote> auditNoteList = new ArrayList<>();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "kmImissiveAuditNote.fdModelId=:fdModelId and kmImissiveAuditNote.fdModelName=:fdModelName and kmImissiveAuditNote.fdOpinionType like:fdOpinionType");
        hqlInfo.setParameter("fdModelId", fdModelId);
        hqlInfo.setParameter("fdModelName", fdModelName);
        hqlInfo.setParameter("fdOpinionType", "%" + type + "%");
        auditNoteList = this.findList(hqlInfo);
        return auditNoteList;
    }
}
