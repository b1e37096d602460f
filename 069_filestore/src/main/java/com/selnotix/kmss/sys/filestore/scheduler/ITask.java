package com.selnotix.kmss.sys.filestore.scheduler;

/**
 * A conversion task as the dispatchers hand it to a converter: the queue row's data plus the
 * stored file's full path and the encryption mode of stored files.
 */
public interface ITask {

	public String getFdId();

	public String getFdFileId();

	public String getFdAttMainId();

	public String getFdFileExtName();

	public String getFdConverterKey();

	public String getFdConverterParam();

	public String getFilePath();

	public String getCryptionMode();
}
