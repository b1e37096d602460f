/*
 * Holds the data of one sign document on top of the shared main-document model: its template,
 * drafter, draft department, checker, signature element, draft time, print counts, recycle-bin
 * fields and a PDF-change flag. getToFormPropertyMap builds the model-to-form mapping once per
 * instance and caches it, so form conversion flattens each linked record into separate name and id
 * fields. isNeedIndex ties full-text indexing to docDeleteFlag. getTemporaryAuthTMainClass names
 * KmImissiveTempAuthSignMain, whose fdMain field points back to this class.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm;
import com.selnotix.kmss.sys.ftsearch.interfaces.INeedIndex;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public class KmImissiveSignMain extends KmImissiveMain implements InterceptFieldEnabled, ISysRecycleModel, INeedIndex {
    /**
     * Template this document was created from; the form map exposes it as fdTemplateName and
     * fdTemplateId.
     */
    protected KmImissiveSignTemplate fdTemplate = null;

    public KmImissiveSignTemplate getFdTemplate() {
        return fdTemplate;
    }

    public void setFdTemplate(KmImissiveSignTemplate fdTemplate) {
        this.fdTemplate = fdTemplate;
    }

    private String fdNeedContent;

    /**
     * Returns "0" whenever StringUtil.isNull reports the stored value as null, so callers never
     * get a null here. The setter stores its argument unchanged, so the field itself can still be
     * null while the getter reports "0".
     */
    @Override
    public String getFdNeedContent() {
        if (StringUtil.isNull(fdNeedContent))
            return "0";
        return fdNeedContent;
    }

    @Override
    public void setFdNeedContent(String fdNeedContent) {
        this.fdNeedContent = fdNeedContent;
    }

    protected SysOrgElement fdDrafter = null;// 拟稿人
    protected Date fdDraftTime;// 拟稿日期
    protected SysOrgElement fdDraftDept = null;// 拟稿部门
    protected SysOrgElement fdChecker = null;// 核稿人
    /**
     * Organization element for the signature; the form map exposes it as fdSignatureName and
     * fdSignatureId.
     */
    protected SysOrgElement fdSignature = null;
    /**
     * Per-instance cache filled on the first call to getToFormPropertyMap and reused after that.
     */
    private ModelToFormPropertyMap toFormPropertyMap;

    public SysOrgElement getFdSignature() {
        return fdSignature;
    }

    public void setFdSignature(SysOrgElement fdSignature) {
        this.fdSignature = fdSignature;
    }

    //完整打印次数
    protected Integer fdPrintNum;//完整打印次数

    public Integer getFdPrintNum() {
        return fdPrintNum;
    }

    public void setFdPrintNum(Integer fdPrintNum) {
        this.fdPrintNum = fdPrintNum;
    }

    //部分打印页数
    protected Integer fdPrintPageNum;

    public Integer getFdPrintPageNum() {
        return fdPrintPageNum;
    }

    public void setFdPrintPageNum(Integer fdPrintPageNum) {
        this.fdPrintPageNum = fdPrintPageNum;
    }

    public Date getFdDraftTime() {
        return fdDraftTime;
    }

    public void setFdDraftTime(Date fdDraftTime) {
        this.fdDraftTime = fdDraftTime;
    }

    public SysOrgElement getFdDraftDept() {
        return fdDraftDept;
    }

    public void setFdDraftDept(SysOrgElement fdDraftDept) {
        this.fdDraftDept = fdDraftDept;
    }

    public SysOrgElement getFdDrafter() {
        return fdDrafter;
    }

    public void setFdDrafter(SysOrgElement fdDrafter) {
        this.fdDrafter = fdDrafter;
    }

    public SysOrgElement getFdChecker() {
        return fdChecker;
    }

    public void setFdChecker(SysOrgElement fdChecker) {
        this.fdChecker = fdChecker;
    }

    @Override
    public Class getFormClass() {
        return KmImissiveSignMainForm.class;
    }

    /**
     * Keys are dotted model property paths and values are form field names. For example,
     * "fdDrafter.fdName" is copied into the form's fdDrafterName. The map is built once, so any
     * later change to the parent's map does not reach an instance that already built its own.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // The parent's mappings are copied first, and this class's own keys are added on top
            // of them.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
            toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
            toFormPropertyMap.put("fdDrafter.fdName", "fdDrafterName");
            toFormPropertyMap.put("fdDrafter.fdId", "fdDrafterId");
            toFormPropertyMap.put("fdSignature.fdName", "fdSignatureName");
            toFormPropertyMap.put("fdSignature.fdId", "fdSignatureId");
            toFormPropertyMap.put("fdDraftDept.fdName", "fdDraftDeptName");
            toFormPropertyMap.put("fdDraftDept.fdId", "fdDraftDeptId");
            toFormPropertyMap.put("fdChecker.fdName", "fdCheckerName");
            toFormPropertyMap.put("fdChecker.fdId", "fdCheckerId");
            // The draft time goes through a converter set to the "date" type instead of a plain
            // name-to-name copy.
            toFormPropertyMap.put("fdDraftTime", new ModelConvertor_Common("fdDraftTime").setDateTimeType("date"));
        }
        return toFormPropertyMap;
    }

    @Override
    protected void recalculateReaderField() {
        super.recalculateReaderField();
    }

    /**
     * Recycle-bin state, together with docDeleteTime and docDeleteBy; isNeedIndex reads this flag.
     */
    private Integer docDeleteFlag;

    public Integer getDocDeleteFlag() {
        return docDeleteFlag;
    }

    public void setDocDeleteFlag(Integer docDeleteFlag) {
        this.docDeleteFlag = docDeleteFlag;
    }

    private Date docDeleteTime;

    public Date getDocDeleteTime() {
        return docDeleteTime;
    }

    public void setDocDeleteTime(Date docDeleteTime) {
        this.docDeleteTime = docDeleteTime;
    }

    private SysOrgPerson docDeleteBy;

    public SysOrgPerson getDocDeleteBy() {
        return docDeleteBy;
    }

    public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
        this.docDeleteBy = docDeleteBy;
    }

    /**
     * A flag of null or 0 returns true. Any other value, for example 1, returns false, so only
     * documents without a nonzero delete flag are indexed.
     */
    public boolean isNeedIndex() {
        if (docDeleteFlag != null && docDeleteFlag != 0) {
            return false;
        }
        return true;
    }

    /**
     * The class is named by a string, so the compiler does not check it; moving or renaming
     * KmImissiveTempAuthSignMain also requires changing this string.
     */
    @Override
    public String getTemporaryAuthTMainClass() {
        return "com.selnotix.kmss.km.imissive.model.KmImissiveTempAuthSignMain";
    }
    //公文附件是否已更新

    private String fdIsChangePdf;

    public String getFdIsChangePdf() {
        return fdIsChangePdf;
    }

    public void setFdIsChangePdf(String fdIsChangePdf) {
        this.fdIsChangePdf = fdIsChangePdf;
    }

}
