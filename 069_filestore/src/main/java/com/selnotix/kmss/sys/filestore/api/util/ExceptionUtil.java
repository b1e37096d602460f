package com.selnotix.kmss.sys.filestore.api.util;

public class ExceptionUtil {

}
