package com.selnotix.kmss.sys.attachment.jg;

public class JGWebRevision {

}
