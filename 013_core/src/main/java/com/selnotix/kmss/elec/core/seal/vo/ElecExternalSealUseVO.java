/*
 * Carries one external seal-use request: when and how seals were used, the application record and
 * its applicant, the module it came from, the seal IDs, and optional evidence entries. Callers
 * fill it through setters and then call validate. validate checks the required fields with Spring
 * Assert, which throws IllegalArgumentException at the first failing check. When evidence is
 * required, it also validates each evidence entry and checks that the entry's apply ID matches
 * this request's apply ID.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.elec.core.ModuleEnum;
import com.selnotix.kmss.elec.core.seal.enums.ElecSealUseTypeEnum;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;

public class ElecExternalSealUseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    // 使用时间
    private Date useTime;

    // 用印类型
    private ElecSealUseTypeEnum useType;

    // 申请时间
    private Date applyTime;

    // 申请编号
    private String applyNo;

    // 申请记录ID
    private String applyId;

    // 申请人
    private SysOrgPerson applyUser;

    // 发起模块使用次数
    private int applyUseNum;

    // 发起模块信息
    private ModuleEnum source;

    // 印章ID集合
    private List<String> sealIdList;

    // 存证信息
    private List<ElecExternalSealUseEvidVO> sealUseEvidList;

    public ElecExternalSealUseVO() {

    }


    @Override
    public String toString() {
        return "ElecExternalSealUseVO [useTime=" + useTime + ", useType=" + useType + ", applyTime=" + applyTime
                + ", applyNo=" + applyNo + ", applyId=" + applyId + ", applyUser=" + applyUser + ", applyUseNum="
                + applyUseNum + ", source=" + source + ", sealIdList=" + sealIdList + ", sealUseEvidList="
                + sealUseEvidList + "]";
    }


    public List<String> getSealIdList() {
        return sealIdList;
    }

    public void setSealIdList(List<String> sealIdList) {
        this.sealIdList = sealIdList;
    }

    public Date getUseTime() {
        return useTime;
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }

    public ElecSealUseTypeEnum getUseType() {
        return useType;
    }

    public void setUseType(ElecSealUseTypeEnum useType) {
        this.useType = useType;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public SysOrgPerson getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(SysOrgPerson applyUser) {
        this.applyUser = applyUser;
    }

    /**
     * Stays at its default of 0 unless set, and validate does not check it.
     */
    public int getApplyUseNum() {
        return applyUseNum;
    }

    public void setApplyUseNum(int applyUseNum) {
        this.applyUseNum = applyUseNum;
    }

    public ModuleEnum getSource() {
        return source;
    }

    public void setSource(ModuleEnum source) {
        this.source = source;
    }

    public List<ElecExternalSealUseEvidVO> getSealUseEvidList() {
        return sealUseEvidList;
    }

    public void setSealUseEvidList(List<ElecExternalSealUseEvidVO> sealUseEvidList) {
        this.sealUseEvidList = sealUseEvidList;
    }

    /**
     * Required fields are useTime, useType, applyTime, applyId, applyUser and source, plus a
     * non-empty sealIdList; applyNo and applyUseNum are not checked. Checks run in this order, so
     * the first missing field decides the error message.
     */
    public void validate(boolean isContainsEvid) throws Exception {
        Assert.notNull(useTime, "使用时间不能为空！");
        Assert.notNull(useType, "用印类型不能为空！");
        Assert.notNull(applyTime, "申请时间不能为空！");
        Assert.notNull(applyId, "申请记录ID不能为空！");
        Assert.notNull(applyUser, "申请人不能为空！");
        Assert.notNull(source, "发起模块不能为空！");
        // notEmpty fails both on a null list and on a list with no elements.
        Assert.notEmpty(sealIdList, "印章id不能为空！");

        // When isContainsEvid is false, the evidence list is not examined at all and may be null.
        if (isContainsEvid) {
            Assert.notEmpty(sealUseEvidList, "存证记录不能为空！");
            for (ElecExternalSealUseEvidVO sealUseEvid : sealUseEvidList) {
                sealUseEvid.validate();
                // applyId was already asserted non-null above, so this equals call cannot throw.
                // An entry with a null or different apply ID fails with the mismatch message after
                // that entry's own validate has passed.
                Assert.isTrue(applyId.equals(sealUseEvid.getApplyId()), "申请记录ID与存证ID不相同！");
            }
        }

    }
}
