package com.selnotix.kmss.sys.mportal.plugin;

public class MportalLinkUtil {
}
