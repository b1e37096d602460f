package com.selnotix.kmss.fssc.cashier.util;

public class FsscCashierUtil {
}
