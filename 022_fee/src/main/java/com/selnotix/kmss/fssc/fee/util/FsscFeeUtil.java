package com.selnotix.kmss.fssc.fee.util;

public class FsscFeeUtil {
}
