package com.selnotix.kmss.sys.modeling.datainit.util;

public class UserAgentUtil {
}
