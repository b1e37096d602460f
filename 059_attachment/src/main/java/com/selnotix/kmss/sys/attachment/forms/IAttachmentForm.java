package com.selnotix.kmss.sys.attachment.forms;

public interface IAttachmentForm {

}
