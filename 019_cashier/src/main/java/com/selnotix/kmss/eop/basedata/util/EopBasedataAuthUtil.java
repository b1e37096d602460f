package com.selnotix.kmss.eop.basedata.util;

public class EopBasedataAuthUtil {
}
