package com.selnotix.kmss.sys.webservice2.forms;

public class AttachmentForm {

}
