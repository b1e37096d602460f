/*
 * Combines the shared attachment helpers with the ISysAttachmentJGFunction contract for
 * subclasses.
 */
package com.selnotix.kmss.sys.attachment.jg;

public abstract class AbstractSysAttachmentJGFunction extends AbstractSysAttachmentFunction implements ISysAttachmentJGFunction {

}
