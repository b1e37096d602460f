package com.selnotix.kmss.sys.attachment.plugin;

public class HistoryVersionPlugin {

}
