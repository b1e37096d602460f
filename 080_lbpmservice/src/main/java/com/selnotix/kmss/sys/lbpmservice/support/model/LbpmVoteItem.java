/*
 * A single ballot in a vote: it links to its LbpmVoteMain and records the voter, vote time,
 * process id, a vote type code and a weight. LbpmVoteMain filters its items by fdVoteType and sums
 * fdVoteWeight to get its totals, rates and percentages.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class LbpmVoteItem extends BaseModel {
    /*
     * 主表
     */
    private LbpmVoteMain fdVoteMain;

    /*
     * 投票类型
     */
    private int fdVoteType = 0; // 0未参与 1通过 2否决 3弃权

    /*
     * 投票时间
     */
    private Date fdVoteTime;

    /*
     * 投票人
     */
    protected SysOrgElement fdVoter = null;

    // 投票人权重
    private int fdVoteWeight = 1;

    // 流程id
    private String fdProcessId;

    public LbpmVoteMain getFdVoteMain() {
        return fdVoteMain;
    }

    public void setFdVoteMain(LbpmVoteMain fdVoteMain) {
        this.fdVoteMain = fdVoteMain;
    }

    public int getFdVoteType() {
        return fdVoteType;
    }

    /**
     * LbpmVoteMain only recognizes 0 to 3. Any other value is left out of every per-type list and
     * weight sum but still counts toward its total weight.
     */
    public void setFdVoteType(int fdVoteType) {
        this.fdVoteType = fdVoteType;
    }

    public Date getFdVoteTime() {
        return fdVoteTime;
    }

    public void setFdVoteTime(Date fdVoteTime) {
        this.fdVoteTime = fdVoteTime;
    }

    public SysOrgElement getFdVoter() {
        return fdVoter;
    }

    public void setFdVoter(SysOrgElement fdVoter) {
        this.fdVoter = fdVoter;
    }

    public int getFdVoteWeight() {
        return fdVoteWeight;
    }

    /**
     * New items start at weight 1. LbpmVoteMain.getTotalWeight takes the larger of the weight sum
     * and the item count, so three items with weight 0 still give a total of 3.
     */
    public void setFdVoteWeight(int fdVoteWeight) {
        this.fdVoteWeight = fdVoteWeight;
    }

    public String getFdProcessId() {
        return fdProcessId;
    }

    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }

    @Override
    public Class<LbpmVoteItem> getFormClass() {
        return LbpmVoteItem.class;
    }
}
