/*
 * Combines the shared attachment helpers with the ISysAttachmentJGAddtionFunction contract for
 * subclasses.
 */
package com.selnotix.kmss.sys.attachment.jg;

public abstract class AbstractSysAttachmentJGAddtionFunction extends AbstractSysAttachmentFunction implements ISysAttachmentJGAddtionFunction {

}
