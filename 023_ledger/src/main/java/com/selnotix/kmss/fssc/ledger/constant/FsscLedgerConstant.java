/*
 * Shared string codes for the ledger module: five status codes "0" to "4" and three stock-state
 * codes "1" to "3". The stock codes reuse the same strings as status codes "1" to "3", so a
 * comparison must know which field it is checking.
 */
package com.selnotix.kmss.fssc.ledger.constant;

/**
 * 类描述：三流合一台账常量
 */
public interface FsscLedgerConstant {

    public final static String FSSC_LEDGER_STATUS_0 ="0";

    public final static String FSSC_LEDGER_STATUS_1 ="1";

    public final static String FSSC_LEDGER_STATUS_2 ="2";

    public final static String FSSC_LEDGER_STATUS_3 ="3";

    public final static String FSSC_LEDGER_STATUS_4 ="4";

    /** 期初  */
    public final static String FSSC_LEDGER_STOCK_INIT="1";

    /** 使用中 */
    public final static String FSSC_LEDGER_STOCK_USEING="2";

    /** 已使用  */
    public final static String FSSC_LEDGER_STOCK_USED="3";
}
