/*
 * Holds the constants for talking to the U8 endpoint. These are two request-XML templates whose
 * %fdUeai% and %docNumber% placeholders are filled by plain text replacement, the debit and credit
 * direction codes compared with each entry's fdType, and the HTTP method and form content-type
 * header.
 */
package com.selnotix.kmss.fssc.u8.constant;

public interface FsscU8Constant {

    /**
     * Query template that selects vouchers whose iflag is null and whose ctext1 equals the
     * document number. Both placeholders are replaced with escaped values before sending.
     */
    public String UEAI_VOUCHER_XML = "<?xml version='1.0' encoding='utf-8'?>"
            + "<ufinterface roottag='voucher' billtype='' docid='' receiver='u8' sender='%fdUeai%' proc='query' codeexchanged='n' exportneedexch='n' version='2.0'>"
            + "<voucher>"
            + "<field display='是否作废' name='iflag' operation='is null' value='' logic='and'/>"
            + "<field display='备注1' name='ctext1' operation='=' value='%docNumber%' logic=''/>"
            + "</voucher>"
            + "</ufinterface>";

    /**
     * Add template holding only the XML declaration and the opening ufinterface tag, which is left
     * open. VoucherXmlBuilder appends the voucher and the closing tag.
     */
    public String VOUCHER_XML = "<?xml version='1.0' encoding='utf-8'?>"
            + "<ufinterface roottag='voucher' billtype='' docid='' receiver='u8' sender='%fdUeai%' proc='add' codeexchanged='N' renewproofno='Y' exportneedexch='N' timestamp='' lastquerydate=''>";

    // 借方
    public String FD_TYPE_1 = "1";

    // 贷方
    public String FD_TYPE_2 = "2";

    public static final String POST = "POST";

    public static final String PROPERTY1 = "Content-type";

    public static final String PROPERTY2 = "application/x-www-form-urlencoded";
}
