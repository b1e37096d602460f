package com.selnotix.kmss.sys.ui.plugin;

public class SysUiPluginUtil {
}
