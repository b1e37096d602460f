/*
 * A vote held on one node of a process instance: it holds a status, the node id and name, a voting
 * window and a current flag, and owns the list of LbpmVoteItem ballots. The per-type getters
 * filter fdVoteItems by vote type (1 agree, 2 disagree, 3 abstain, 0 not yet voted). The weight
 * getters sum fdVoteWeight over those filtered lists, and the rate and percent getters divide
 * those sums by getTotalWeight. Every call recomputes from the current list, so results track any
 * change to the items.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmVoteMain extends BaseModel {

    private static final long serialVersionUID = -8047506822371461757L;

    // 状态
    private String fdStatus;

    // 流程实例ID
    private String fdProcessId;

    // 节点ID
    private String fdFactNodeId;

    // 节点名称
    private String fdFactNodeName;

    // 可投票开始时间
    private Date fdStartTime;

    // 可投票结束时间
    private Date fdEndTime;

    // 是否为当前投票节点
    protected Boolean fdIsCurrent;

    // 投票子表
    private List<LbpmVoteItem> fdVoteItems = new ArrayList<LbpmVoteItem>();

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public String getFdProcessId() {
        return fdProcessId;
    }

    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }

    public String getFdFactNodeId() {
        return fdFactNodeId;
    }

    public void setFdFactNodeId(String fdFactNodeId) {
        this.fdFactNodeId = fdFactNodeId;
    }

    public String getFdFactNodeName() {
        return fdFactNodeName;
    }

    public void setFdFactNodeName(String fdFactNodeName) {
        this.fdFactNodeName = fdFactNodeName;
    }

    public Date getFdStartTime() {
        return fdStartTime;
    }

    public void setFdStartTime(Date fdStartTime) {
        this.fdStartTime = fdStartTime;
    }

    public Date getFdEndTime() {
        return fdEndTime;
    }

    public void setFdEndTime(Date fdEndTime) {
        this.fdEndTime = fdEndTime;
    }

    public Boolean getFdIsCurrent() {
        return fdIsCurrent;
    }

    public void setFdIsCurrent(Boolean fdIsCurrent) {
        this.fdIsCurrent = fdIsCurrent;
    }

    public List<LbpmVoteItem> getFdVoteItems() {
        return fdVoteItems;
    }

    /**
     * Passing null here makes every getter below that iterates the list throw
     * NullPointerException.
     */
    public void setFdVoteItems(List<LbpmVoteItem> fdVoteItems) {
        this.fdVoteItems = fdVoteItems;
    }

    /**
     * 通过投票明细获取同意投票明细
     * 
     * @return
     */
    public List<LbpmVoteItem> getVoteItemsOfAgree() {
        // Returns a new list on each call, but the items are the same objects as in fdVoteItems,
        // so changing one changes the ballot itself.
        List<LbpmVoteItem> agreeVoteItems = new ArrayList<LbpmVoteItem>();
        for (LbpmVoteItem item : fdVoteItems) {
            if (1 == item.getFdVoteType()) {
                agreeVoteItems.add(item);
            }
        }
        return agreeVoteItems;
    }

    /**
     * 通过投票明细获取不同意投票明细
     * 
     * @return
     */
    public List<LbpmVoteItem> getVoteItemsOfDisagree() {
        List<LbpmVoteItem> disAgreeVoteItems = new ArrayList<LbpmVoteItem>();
        for (LbpmVoteItem item : fdVoteItems) {
            if (2 == item.getFdVoteType()) {
                disAgreeVoteItems.add(item);
            }
        }
        return disAgreeVoteItems;
    }

    /**
     * 通过投票明细获取弃权投票明细
     * 
     * @return
     */
    public List<LbpmVoteItem> getVoteItemsOfAbstain() {
        List<LbpmVoteItem> abstainVoteItems = new ArrayList<LbpmVoteItem>();
        for (LbpmVoteItem item : fdVoteItems) {
            if (3 == item.getFdVoteType()) {
                abstainVoteItems.add(item);
            }
        }
        return abstainVoteItems;
    }

    /**
     * 通过投票明细获取还未投票的明细
     * 
     * @return
     */
    public List<LbpmVoteItem> getVoteItemsOfNotAttend() {
        List<LbpmVoteItem> notAttendVoteItems = new ArrayList<LbpmVoteItem>();
        for (LbpmVoteItem item : fdVoteItems) {
            // 0 is the default type of a new LbpmVoteItem, so items never voted on land here.
            if (item.getFdVoteType() == 0) {
                notAttendVoteItems.add(item);
            }
        }
        return notAttendVoteItems;
    }

    /**
     * 获取总权重（取人数与人员权重之和中的较大者）
     * 
     * @return
     */
    public int getTotalWeight() {
        // Uses the larger of the item count and the weight sum. With weights 2, 1, 1 the sum 4
        // beats the count 3, so the total is 4. With weights 0, 0, 1 the count 3 beats the sum 1,
        // so the total is 3. An empty list gives 0.
        int totalWeight = getFdVoteItems().size();
        int totalVoteWeight = 0;
        for (LbpmVoteItem voteItem : getFdVoteItems()) {
            totalVoteWeight += voteItem.getFdVoteWeight();
        }
        if (totalVoteWeight >= totalWeight) {
            return totalVoteWeight;
        }
        return totalWeight;
    }

    /**
     * 计算总同意权重
     * 
     * @return
     */
    public int getTotalWeightOfAgree() {
        // Sums only type-1 items. Since getTotalWeight is at least the full weight sum, this can
        // never exceed it.
        int totalWeight = 0;
        for (LbpmVoteItem voteItem : getVoteItemsOfAgree()) {
            totalWeight += voteItem.getFdVoteWeight();
        }
        return totalWeight;
    }

    /**
     * 计算总不同意权重
     * 
     * @return
     */
    public int getTotalWeightOfDisagree() {
        int totalWeight = 0;
        for (LbpmVoteItem voteItem : getVoteItemsOfDisagree()) {
            totalWeight += voteItem.getFdVoteWeight();
        }
        return totalWeight;
    }

    /**
     * 计算总弃权权重
     * 
     * @return
     */
    public int getTotalWeightOfAbstain() {
        int totalWeight = 0;
        for (LbpmVoteItem voteItem : getVoteItemsOfAbstain()) {
            totalWeight += voteItem.getFdVoteWeight();
        }
        return totalWeight;
    }

    /**
     * 计算同意权重占总权重的比率（保留两位小数）
     * 
     * @return
     */
    public double getVotePassRate() {
        // Example: agree weight 2 and total weight 3 give 2/3, which rounds half up at two
        // decimals to 0.67. With no items the total is 0 and divide throws ArithmeticException.
        BigDecimal totalWeightOfAgree = new BigDecimal(getTotalWeightOfAgree());
        BigDecimal totalWeight = new BigDecimal(getTotalWeight());
        return totalWeightOfAgree.divide(totalWeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 计算不同意权重占总权重的比率（保留两位小数）
     * 
     * @return
     */
    public double getVoteVetoRate() {
        // Same calculation as getVotePassRate, but on the type-2 weight sum.
        BigDecimal totalWeightOfDisagree = new BigDecimal(getTotalWeightOfDisagree());
        BigDecimal totalWeight = new BigDecimal(getTotalWeight());
        return totalWeightOfDisagree.divide(totalWeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 计算同意百分比（取整）
     * 
     * @return
     */
    public double getVotePassPercent() {
        // Multiplies by 100 before dividing to scale 0. Example: agree weight 2 of total 3 gives
        // 200/3 = 66.67, which rounds to 67.0. This also throws ArithmeticException when there are
        // no items.
        BigDecimal totalWeightOfAgreeHundred = new BigDecimal(getTotalWeightOfAgree() * 100);
        BigDecimal totalWeight = new BigDecimal(getTotalWeight());
        return totalWeightOfAgreeHundred.divide(totalWeight, 0, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * 计算不同意百分比（取整）
     * 
     * @return
     */
    public double getVoteVetoPercent() {
        // Same rounding as getVotePassPercent: disagree weight 1 of total 3 gives 100/3 = 33.33,
        // which rounds to 33.0.
        BigDecimal totalWeightOfDisagreeHundred = new BigDecimal(getTotalWeightOfDisagree() * 100);
        BigDecimal totalWeight = new BigDecimal(getTotalWeight());
        return totalWeightOfDisagreeHundred.divide(totalWeight, 0, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    @Override
    public Class<LbpmVoteMain> getFormClass() {
        return LbpmVoteMain.class;
    }
}
