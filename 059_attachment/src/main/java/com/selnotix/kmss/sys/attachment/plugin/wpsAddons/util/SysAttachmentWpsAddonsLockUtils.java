package com.selnotix.kmss.sys.attachment.plugin.wpsAddons.util;

public class SysAttachmentWpsAddonsLockUtils {

}
