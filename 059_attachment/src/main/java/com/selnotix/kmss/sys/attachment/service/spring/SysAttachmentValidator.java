package com.selnotix.kmss.sys.attachment.service.spring;

public class SysAttachmentValidator {

}
