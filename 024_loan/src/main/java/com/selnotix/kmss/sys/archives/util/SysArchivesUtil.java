package com.selnotix.kmss.sys.archives.util;

public class SysArchivesUtil {
}
