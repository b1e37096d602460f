/*
 * Enterprise authentication record extended with a payment confirmation: transaction number,
 * original transaction number, an int amount and a remark that is separate from the inherited
 * fdRemark.
 */
package com.selnotix.kmss.elec.core.authentication;

public class ElecEnterprisePaymentConfirmInfo extends DefaultEnterpriseAuthentication {
    
    private static final long serialVersionUID = 1L;
    
    
    private String txNo;
    
    private String originalTxNo;
    
    /**
     * An int, so an unset amount reads as 0.
     */
    private int amount;
    
    private String remark;

    public String getTxNo() {
        return txNo;
    }

    public void setTxNo(String txNo) {
        this.txNo = txNo;
    }

    public String getOriginalTxNo() {
        return originalTxNo;
    }

    public void setOriginalTxNo(String originalTxNo) {
        this.originalTxNo = originalTxNo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Prints only this class's four fields, not inherited ones, and writes unset strings as null;
     * with txNo "T1" and amount 100 it gives "ElecEnterprisePaymentConfirmInfo [txNo=T1,
     * originalTxNo=null, amount=100, remark=null]".
     */
    @Override
    public String toString() {
        return new StringBuilder("ElecEnterprisePaymentConfirmInfo [txNo=").append(txNo)
                .append(", originalTxNo=").append(originalTxNo)
                .append(", amount=").append(amount)
                .append(", remark=").append(remark)
                .append("]").toString();
    }
    
}
