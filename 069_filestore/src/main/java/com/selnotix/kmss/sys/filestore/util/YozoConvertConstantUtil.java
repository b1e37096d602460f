package com.selnotix.kmss.sys.filestore.util;

public class YozoConvertConstantUtil {

}
