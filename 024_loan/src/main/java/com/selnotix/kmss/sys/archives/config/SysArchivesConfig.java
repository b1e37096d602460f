package com.selnotix.kmss.sys.archives.config;

public class SysArchivesConfig {
}
