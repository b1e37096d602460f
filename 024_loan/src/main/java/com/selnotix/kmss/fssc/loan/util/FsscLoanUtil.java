package com.selnotix.kmss.fssc.loan.util;

public class FsscLoanUtil {
}
