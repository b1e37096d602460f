package com.selnotix.kmss.fssc.ctrip.util;

public class FsscCtripUtil {
}
