/*
 * Presents a postscript as an audit note so that it can appear in audit-note history lists. The
 * entry's own content comes from the wrapped LbpmPostscript: id, text, origin, time, handler, hide
 * flag, handler names, department and posts. Every other overridden getter reads the wrapped
 * LbpmAuditNote, which supplies node, action, workitem, process, readers, language and extension
 * data. The setters are not overridden, so a setter called on the adapter writes an inherited
 * field that the overridden getters never read.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处理&评论历史记录(兼容附言)
 */
public class LbpmAuditNoteAdapter extends LbpmAuditNote {

    private static final long serialVersionUID = 1L;
    /**
     * Supplies the entry's own data. Its creator is dereferenced by the handler-name, department
     * and post getters, so those getters need a postscript with a non-null creator.
     */
    private LbpmPostscript lbpmPostscript;
    /**
     * Supplies the process context that the postscript has no fields for, such as node, action,
     * readers and languages.
     */
    private LbpmAuditNote lbpmAuditNote;

    /**
     * Neither argument is checked. A null argument makes every getter that reads it throw
     * NullPointerException, so both must be non-null.
     */
    public LbpmAuditNoteAdapter(LbpmPostscript lbpmPostscript,LbpmAuditNote lbpmAuditNote){
        this.lbpmPostscript = lbpmPostscript;
        this.lbpmAuditNote = lbpmAuditNote;
    }

    @Override
    public String getFdId() {
        // The adapter takes the postscript's id, so two postscripts on the same note get distinct
        // ids. The note's id is still available through getLbpmAuditNoteId.
        return lbpmPostscript.getFdId();
    }

    public String getLbpmAuditNoteId(){
        return lbpmAuditNote.getFdId();
    }

    @Override
    public String getFdAuditNote() {
        // The postscript text takes the place of the audit opinion text.
        return lbpmPostscript.getFdPostscript();
    }

    @Override
    public String getFdAuditNoteFrom() {
        return lbpmPostscript.getFdPostscriptFrom();
    }

    @Override
    public Date getFdCreateTime() {
        return lbpmPostscript.getFdCreateTime();
    }

    @Override
    public SysOrgElement getFdHandler() {
        // The handler is the person who wrote the postscript, not the handler recorded on the
        // note.
        return lbpmPostscript.getFdCreator();
    }

    @Override
    public String getFdIsHide() {
        return lbpmPostscript.getFdIsHide();
    }

    @Override
    public String getFdFactNodeId() {
        // From here on, each getter returns the wrapped note's value unchanged, except for the
        // creator-based name, department and post getters further down.
        return lbpmAuditNote.getFdFactNodeId();
    }

    @Override
    public String getFdFactNodeName() {
        return lbpmAuditNote.getFdFactNodeName();
    }

    @Override
    public String getFdActionKey() {
        return lbpmAuditNote.getFdActionKey();
    }

    @Override
    public String getFdActionName() {
        return lbpmAuditNote.getFdActionName();
    }

    @Override
    public String getFdActionInfo() {
        return lbpmAuditNote.getFdActionInfo();
    }

    @Override
    public String getFdNodeId() {
        return lbpmAuditNote.getFdNodeId();
    }

    @Override
    public String getFdWorkitemId() {
        return lbpmAuditNote.getFdWorkitemId();
    }

    @Override
    public LbpmProcess getFdProcess_2() {
        return lbpmAuditNote.getFdProcess_2();
    }

    @Override
    public SysOrgElement getFdByaccr() {
        return lbpmAuditNote.getFdByaccr();
    }

    @Override
    public SysOrgElement getFdExpecter() {
        return lbpmAuditNote.getFdExpecter();
    }

    @Override
    public SysOrgElement getFdAccr() {
        return lbpmAuditNote.getFdAccr();
    }

    @Override
    public String getFdAccrType() {
        return lbpmAuditNote.getFdAccrType();
    }

    @Override
    public SysOrgElement getFdCommissioner() {
        return lbpmAuditNote.getFdCommissioner();
    }

    @Override
    public SysOrgElement getFdAdditionSigner() {
        return lbpmAuditNote.getFdAdditionSigner();
    }

    @Override
    public String getFdRemarks() {
        return lbpmAuditNote.getFdRemarks();
    }

    @Override
    public String getHandlerName() {
        // Both handler-name getters return the creator's plain fdName, so the detail form and the
        // short form are the same string.
        return lbpmPostscript.getFdCreator().getFdName();
    }

    @Override
    public String getDetailHandlerName() {
        return lbpmPostscript.getFdCreator().getFdName();
    }

    @Override
    public SysOrgElement getFdIdentity() {
        return lbpmAuditNote.getFdIdentity();
    }

    @Override
    public String getFdNotifyType() {
        return lbpmAuditNote.getFdNotifyType();
    }

    @Override
    public String getFdExecutionId() {
        return lbpmAuditNote.getFdExecutionId();
    }

    @Override
    public String getFdParentExecutionId() {
        return lbpmAuditNote.getFdParentExecutionId();
    }

    @Override
    public String getFdPrivateGroup() {
        return lbpmAuditNote.getFdPrivateGroup();
    }

    @Override
    public List<LbpmAuditNoteRtReader> getRtReaderList() {
        return lbpmAuditNote.getRtReaderList();
    }

    @Override
    public List<LbpmAuditNoteReader> getReaderList() {
        return lbpmAuditNote.getReaderList();
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        return lbpmAuditNote.getToFormPropertyMap();
    }

    @Override
    public String getFdLangs(){
        return lbpmAuditNote.getFdLangs();
    }

    @Override
    public String getFdAllLangs() {
        return lbpmAuditNote.getFdAllLangs();
    }

    @Override
    public String getFdExtNote() {
        return lbpmAuditNote.getFdExtNote();
    }

    @Override
    public String getFdCurrDept(){
        // The creator's parent becomes a list of zero or one elements. A creator under department
        // D gives [D], and a creator with no parent gives an empty list, which is still passed to
        // LbpmLangUtil.
        SysOrgElement fdParent = lbpmPostscript.getFdCreator().getFdParent();
        List<SysOrgElement> depts = new ArrayList<>();
        if(fdParent != null){
            depts.add(fdParent);
        }
        return LbpmLangUtil.getOrgNameLangWithDefaultJsonArray(depts);
    }

    @Override
    public String getFdCurrPost(){
        // The creator's post list is passed to the language utility as it is, without a null check
        // here.
        List<SysOrgElement> posts = lbpmPostscript.getFdCreator().getFdPosts();
        return LbpmLangUtil.getOrgNameLangWithDefaultJsonArray(posts);
    }

    @Override
    public String getFdExtInfo() {
        return lbpmAuditNote.getFdExtInfo();
    }

    @Override
    public Long getFdWorkTime() {
        return lbpmAuditNote.getFdWorkTime();
    }

    @Override
    public Integer getFdExecStatus() {
        return lbpmAuditNote.getFdExecStatus();
    }

    @Override
    public String getFdIsShowLbpmPostscriptIcon() {
        // The icon flag follows the wrapped note, not the postscript.
        return lbpmAuditNote.getFdIsShowLbpmPostscriptIcon();
    }

}
