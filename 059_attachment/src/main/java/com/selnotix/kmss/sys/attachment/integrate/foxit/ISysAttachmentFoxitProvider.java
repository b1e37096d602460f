package com.selnotix.kmss.sys.attachment.integrate.foxit;

public interface ISysAttachmentFoxitProvider {

}
