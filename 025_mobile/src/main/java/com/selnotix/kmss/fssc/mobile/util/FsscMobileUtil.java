package com.selnotix.kmss.fssc.mobile.util;

public class FsscMobileUtil {
}
