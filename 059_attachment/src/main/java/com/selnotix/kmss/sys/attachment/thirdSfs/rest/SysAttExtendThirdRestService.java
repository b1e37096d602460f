package com.selnotix.kmss.sys.attachment.thirdSfs.rest;

public interface SysAttExtendThirdRestService {

}
