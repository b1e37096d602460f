package com.selnotix.kmss.sys.attachment.thirdSfs.rest;

/**
 * Marks the callback services that a third-party document service calls back; each type
 * (WPS center, Yozo, Foxit ...) declares its own callbacks.
 */
public interface SysAttExtendThirdRestService {
}
