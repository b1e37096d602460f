/*
 * Records one piece of seal-use evidence tied to an application: when the seal was used, how many
 * uses were counted, which seals were used, and a tag that points at the evidence file by path or
 * by attachment id. It also keeps display strings of person and seal names. validate() requires
 * only the application id, the tag type and the tag, and throws IllegalArgumentException through
 * Spring's Assert at the first missing one. IElecSealUseService.addSealUseEvid takes a list of
 * these.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.elec.core.seal.enums.ElecSealEvidTagTypeEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;

public class ElecExternalSealUseEvidVO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return new StringBuilder("ElecExternalSealUseEvidVO [applyId=").append(applyId)
                .append(", useTime=").append(useTime)
                .append(", hadUsedCount=").append(hadUsedCount)
                .append(", sealIdList=").append(sealIdList)
                .append(", evidTagType=").append(evidTagType)
                .append(", evidTag=").append(evidTag)
                .append("]").toString();
    }

    // 对应的申请记录ID
    private String applyId;
    private Date useTime;
    // 效验后计算出的用印次数
    public int hadUsedCount;
    /**
     * sealIdList is not checked by validate, so it may be null or empty.
     */
    private List<String>  sealIdList;
    // 0：文件路径，1：文件附件ID
    private ElecSealEvidTagTypeEnum evidTagType;
    // 存证标识：文件路径，或文件附件ID
    private String evidTag;
    /**
     * personNames and sealNames are each a single string, not a list, and toString leaves both
     * out.
     */
    private String personNames;
    private String sealNames;



    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public Date getUseTime() {
        return useTime;
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }

    public int getHadUsedCount() {
        return hadUsedCount;
    }

    public void setHadUsedCount(int hadUsedCount) {
        this.hadUsedCount = hadUsedCount;
    }

    public List<String> getSealIdList() {
        return sealIdList;
    }

    public void setSealIdList(List<String> sealIdList) {
        this.sealIdList = sealIdList;
    }

    public ElecSealEvidTagTypeEnum getEvidTagType() {
        return evidTagType;
    }

    public void setEvidTagType(ElecSealEvidTagTypeEnum evidTagType) {
        this.evidTagType = evidTagType;
    }

    public String getEvidTag() {
        return evidTag;
    }

    public void setEvidTag(String evidTag) {
        this.evidTag = evidTag;
    }

    /**
     * useTime, sealIdList and hadUsedCount are not checked, so a record with no use time still
     * passes.
     */
    public void validate() {
        Assert.notNull( this.applyId, "对应的申请记录ID不能为空！");
        Assert.notNull( this.evidTagType, "存证标识类型不能为空！");
        Assert.notNull( this.evidTag, "存证标识不能为空！");
    }

    public String getPersonNames() {
        return personNames;
    }

    public void setPersonNames(String personNames) {
        this.personNames = personNames;
    }

    public String getSealNames() {
        return sealNames;
    }

    public void setSealNames(String sealNames) {
        this.sealNames = sealNames;
    }
}
