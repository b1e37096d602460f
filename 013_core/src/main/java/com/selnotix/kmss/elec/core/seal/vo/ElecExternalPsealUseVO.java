/*
 * Holds an external request to use physical seals: applicant, phone, dates, reason, a take-out
 * flag, a list of per-document use details and an attachment. validate() checks the required
 * values and throws IllegalArgumentException through Spring's Assert at the first broken rule, so
 * a caller sees one message at a time. The nested SealUseDetail and Attachment classes describe
 * each document to seal and its file. A file's content is given as base64 text, an attachment fdId
 * or a URL, chosen by a type code.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;

public class ElecExternalPsealUseVO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * applySubject and applyNo are not checked by validate, so they may be null.
     */
    private String applySubject;
    private String applyNo;
    private String applyPersonId;
    private String phone;
    /**
     * validate requires all three dates but never compares them, so an end date before the begin
     * date passes.
     */
    private Date applyDate;
    private Date beginUseDate;
    private Date endUseDate;
    private String useReason;
    /**
     * Take-out flag. validate accepts only 0 or 1, and 1 limits the detail list to a single entry.
     */
    private Integer outGoUse;
    private List<SealUseDetail> sealUseDetailList;
    private ElecExternalPsealUseVO.Attachment attachment;

    public void validate() {
        Assert.notNull( this.applyPersonId, "申请人ID不能为空！");
        Assert.notNull( this.phone, "申请人手机号不能为空！");
        Assert.notNull( this.applyDate, "申请时间不能为空！");
        Assert.notNull( this.beginUseDate, "开始用印时间不能为空！");
        Assert.notNull( this.endUseDate, "结束用印时间不能为空！");
        Assert.notNull( this.useReason, "用印事由不能为空！");
        Assert.notNull( this.outGoUse, "是否外带不能为空！");
        // Runs after the null check on outGoUse, so unboxing it in the comparison cannot throw
        // NullPointerException. A value such as 2 fails here.
        Assert.isTrue(outGoUse==0||outGoUse==1, "是否外带参数只能传0或1！");
        // Assert.notEmpty rejects a null list as well as an empty one.
        Assert.notEmpty( this.sealUseDetailList, "用印明细不能为空！");
        // Example: outGoUse 1 with two details fails here with the single-detail message, while
        // outGoUse 0 allows any number of details.
        if(outGoUse==1) {
            Assert.isTrue( this.sealUseDetailList.size()==1  , "外带申请只能提交1个明细！");
        }
        // Each detail must name its document and seal and give both counts. The counts are checked
        // only for presence, so zero or negative values pass.
        for(SealUseDetail sealUseDeatil:this.sealUseDetailList) {
            Assert.notNull( sealUseDeatil.getDocSubject(), "用印材料名称不能为空！");
            Assert.notNull( sealUseDeatil.getSealId(), "印章ID不能为空！");
            Assert.notNull( sealUseDeatil.getSingleUseNum(), "单份文件用印次数不能为空！");
            Assert.notNull( sealUseDeatil.getUseNum(), "份数小计不能为空！");

            // A detail's attachment is optional, but when present it needs both content and
            // content type. fileName is not checked, and the request's own top-level attachment is
            // never examined by validate.
            Attachment attachment = sealUseDeatil.getAttachment();
            if(attachment!=null) {
                Assert.notNull(attachment.getFileContext(), "附件内容不能为空！");
                Assert.notNull(attachment.getFileContextType(), "附件内容类型不能为空！");
            }
        }
    }

    /**
     * Describes one file. fileContextType selects how fileContext is read, using the three
     * constants below.
     */
    public static class Attachment implements Serializable{
        private static final long serialVersionUID = 1L;
        public static final int FILE_CONTEXT_TYPE_IS_BASE64 = 0;   // 文件内容是base64
        public static final int FILE_CONTEXT_TYPE_IS_FDID = 1;     // 文件内容是文件附属fdId
        public static final int FILE_CONTEXT_TYPE_IS_URL = 2;      // 文件内容是URL

        // base64文件内容，URL或 文件附属fdId
        private String fileContext;
        // 取值0：base64 内容，1：文件附属fdId，2：URL入参该值为2，则FileContext为URL。
        // 值为0时，FileContent为文件base64内容；值为1时，FileContent为oa系统中文件关联附属fdId；值为2时，fileContent为 url；
        private Integer fileContextType;
        //文件名称，带后缀，如合同.doc
        private String fileName;

        public String getFileContext() {
            return fileContext;
        }

        public void setFileContext(String fileContext) {
            this.fileContext = fileContext;
        }

        public Integer getFileContextType() {
            return fileContextType;
        }

        public void setFileContextType(Integer fileContextType) {
            this.fileContextType = fileContextType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }


    // 外带申请，只允许一条用印明细
    public static class SealUseDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        //用印材料名称，即文件名称
        private String docSubject;
        // 印章编号
        private String sealId;
        // 单份文件用印次数
        private Integer singleUseNum;
        // 份数小计
        private Integer useNum;
        // 是否骑缝章 非必输
        private Boolean isPaging;
        /**
         * A per-detail file; validate checks it only when it is non-null.
         */
        private ElecExternalPsealUseVO.Attachment attachment;

        public String getDocSubject() {
            return docSubject;
        }

        public void setDocSubject(String docSubject) {
            this.docSubject = docSubject;
        }

        public String getSealId() {
            return sealId;
        }

        public void setSealId(String sealId) {
            this.sealId = sealId;
        }

        public Integer getSingleUseNum() {
            return singleUseNum;
        }

        public void setSingleUseNum(Integer singleUseNum) {
            this.singleUseNum = singleUseNum;
        }

        public Integer getUseNum() {
            return useNum;
        }

        public void setUseNum(Integer useNum) {
            this.useNum = useNum;
        }

        public Boolean getIsPaging() {
            return isPaging;
        }

        public void setIsPaging(Boolean isPaging) {
            this.isPaging = isPaging;
        }

        public ElecExternalPsealUseVO.Attachment getAttachment() {
            return attachment;
        }

        public void setAttachment(ElecExternalPsealUseVO.Attachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public String toString() {
            // Attachment defines no toString, so appending it prints Object's default class name
            // and hash rather than any file details.
            return new StringBuilder("SealUseDetail [docSubject=").append(docSubject)
                    .append(", sealId=").append(sealId)
                    .append(", singleUseNum=").append(singleUseNum)
                    .append(", useNum=").append(useNum)
                    .append(", isPaging=").append(isPaging)
                    .append(", attachment=").append(attachment)
                    .append("]").toString();
        }
    }

    public String getApplySubject() {
        return applySubject;
    }

    public void setApplySubject(String applySubject) {
        this.applySubject = applySubject;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getApplyPersonId() {
        return applyPersonId;
    }

    public void setApplyPersonId(String applyPersonId) {
        this.applyPersonId = applyPersonId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public Date getBeginUseDate() {
        return beginUseDate;
    }

    public void setBeginUseDate(Date beginUseDate) {
        this.beginUseDate = beginUseDate;
    }

    public Date getEndUseDate() {
        return endUseDate;
    }

    public void setEndUseDate(Date endUseDate) {
        this.endUseDate = endUseDate;
    }

    public String getUseReason() {
        return useReason;
    }

    public void setUseReason(String useReason) {
        this.useReason = useReason;
    }

    public Integer getOutGoUse() {
        return outGoUse;
    }

    public void setOutGoUse(Integer outGoUse) {
        this.outGoUse = outGoUse;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by later validate calls.
     */
    public List<SealUseDetail> getSealUseDetailList() {
        return sealUseDetailList;
    }

    public void setSealUseDetailList(List<SealUseDetail> sealUseDetailList) {
        this.sealUseDetailList = sealUseDetailList;
    }

    public ElecExternalPsealUseVO.Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(ElecExternalPsealUseVO.Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        // Log output is labelled ElecPsealUseVO and the list appears as sealUserDetailList, so
        // search logs by those labels.
        return new StringBuilder("ElecPsealUseVO [applySubject=").append(applySubject)
                .append(", applyNo=").append(applyNo)
                .append(", applyPersonId=").append(applyPersonId)
                .append(", phone=").append(phone)
                .append(", applyDate=").append(applyDate)
                .append(", beginUseDate=").append(beginUseDate)
                .append(", endUseDate=").append(endUseDate)
                .append(", useReason=").append(useReason)
                .append(", outGoUse=").append(outGoUse)
                .append(", sealUserDetailList=").append(sealUseDetailList)
                .append(", attachment=").append(attachment)
                .append("]").toString();
    }
}
