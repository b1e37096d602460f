package com.selnotix.kmss.sys.notify.interfaces;

import java.io.File;

/**
 * A file sent with a mail, under the name the receiver sees.
 */
public class MailAttachment {

	private String attachmentFilename;

	private File file;

	public MailAttachment(String attachmentFilename, File file) {
		this.attachmentFilename = attachmentFilename;
		this.file = file;
	}

	public String getAttachmentFilename() {
		return attachmentFilename;
	}

	public File getFile() {
		return file;
	}
}
