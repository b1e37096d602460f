package com.selnotix.kmss.sys.attachment.util;

public class AttImageUtils {

}
