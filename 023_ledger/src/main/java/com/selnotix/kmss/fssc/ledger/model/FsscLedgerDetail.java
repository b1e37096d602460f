/*
 * Holds one line item that belongs to an FsscLedgerInvoice through docMain, plus an Integer
 * docIndex. Every other field is a String, so this class does no numeric or date parsing, rounding
 * or validation. The static form mapping is built on the first call and adds only the parent
 * invoice's number and id to the base mappings.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerDetailForm;

public class FsscLedgerDetail extends BaseModel {
    /**
     * 【序号】
     */
    private String fdXh;

    public String getFdXh() {
        return fdXh;
    }

    public void setFdXh(String fdXh) {
        this.fdXh = fdXh;
    }

    /**
     * 【商品名称】
     */
    private String fdSpmc;

    public String getFdSpmc() {
        return fdSpmc;
    }

    public void setFdSpmc(String fdSpmc) {
        this.fdSpmc = fdSpmc;
    }

    /**
     * 【规格型号】
     */
    private String fdGgxh;

    public String getFdGgxh() {
        return fdGgxh;
    }

    public void setFdGgxh(String fdGgxh) {
        this.fdGgxh = fdGgxh;
    }

    /**
     * 【计量单位】
     */
    private String fdJldw;

    public String getFdJldw() {
        return fdJldw;
    }

    public void setFdJldw(String fdJldw) {
        this.fdJldw = fdJldw;
    }

    /**
     * 【数量】
     */
    private String fdSl;

    /**
     * fdSl, fdDj, fdJe, fdSlv and fdSe are Strings like every other field here; code treating them
     * as numbers must parse them itself and handle null or non-numeric text, since nothing in this
     * class converts or cross-checks them.
     */
    public String getFdSl() {
        return fdSl;
    }

    public void setFdSl(String fdSl) {
        this.fdSl = fdSl;
    }

    /**
     * 【单价】
     */
    private String fdDj;

    public String getFdDj() {
        return fdDj;
    }

    public void setFdDj(String fdDj) {
        this.fdDj = fdDj;
    }

    /**
     * 【金额】
     */
    private String fdJe;

    public String getFdJe() {
        return fdJe;
    }

    public void setFdJe(String fdJe) {
        this.fdJe = fdJe;
    }

    /**
     * 【税率】
     */
    private String fdSlv;

    public String getFdSlv() {
        return fdSlv;
    }

    public void setFdSlv(String fdSlv) {
        this.fdSlv = fdSlv;
    }

    /**
     * 【税额】
     */
    private String fdSe;

    public String getFdSe() {
        return fdSe;
    }

    public void setFdSe(String fdSe) {
        this.fdSe = fdSe;
    }

    /**
     * 【项目名称】
     */
    private String fdXmmc;

    public String getFdXmmc() {
        return fdXmmc;
    }

    public void setFdXmmc(String fdXmmc) {
        this.fdXmmc = fdXmmc;
    }

    /**
     * 【车牌号】
     */
    private String fdCph;

    public String getFdCph() {
        return fdCph;
    }

    public void setFdCph(String fdCph) {
        this.fdCph = fdCph;
    }

    /**
     * 【类型】
     */
    private String fdLx;

    public String getFdLx() {
        return fdLx;
    }

    public void setFdLx(String fdLx) {
        this.fdLx = fdLx;
    }

    /**
     * 【通行日期起】
     */
    private String fdTxrqq;

    /**
     * fdTxrqq and fdTxrqz are also plain Strings rather than Date, so no date convertor applies to
     * them in the form mapping and their format is whatever the setter receives.
     */
    public String getFdTxrqq() {
        return fdTxrqq;
    }

    public void setFdTxrqq(String fdTxrqq) {
        this.fdTxrqq = fdTxrqq;
    }

    /**
     * 【通行日期止】
     */
    private String fdTxrqz;

    public String getFdTxrqz() {
        return fdTxrqz;
    }

    public void setFdTxrqz(String fdTxrqz) {
        this.fdTxrqz = fdTxrqz;
    }

    /**
     * 【发票】
     */
    private FsscLedgerInvoice docMain;

    public FsscLedgerInvoice getDocMain() {
        return docMain;
    }

    public void setDocMain(FsscLedgerInvoice docMain) {
        this.docMain = docMain;
    }

    /**
     * A wrapper Integer, so an unset value is null; this class neither assigns nor checks it, and
     * the mapping below does not name it.
     */
    private Integer docIndex;

    public Integer getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(Integer docIndex) {
        this.docIndex = docIndex;
    }

    /**
     * Static, shared by all detail instances, and filled only on the first call to
     * getToFormPropertyMap.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    public Class<FsscLedgerDetailForm> getFormClass() {
        return FsscLedgerDetailForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The form's docMainName carries the invoice's fdInvoiceNumber rather than a name
            // field; an invoice with fdInvoiceNumber "0042" and fdId "i9" gives docMainName "0042"
            // and docMainId "i9".
            toFormPropertyMap.put("docMain.fdInvoiceNumber", "docMainName");
            toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
    }
}
