package com.selnotix.kmss.sys.attachment.forms;

public class AttachmentDetailsForm {

}
