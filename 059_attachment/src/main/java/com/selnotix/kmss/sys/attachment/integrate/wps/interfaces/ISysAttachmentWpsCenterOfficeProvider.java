package com.selnotix.kmss.sys.attachment.integrate.wps.interfaces;

public interface ISysAttachmentWpsCenterOfficeProvider {

}
