/*
 * Marker type with no members; FtpFileStoreConfigHandle returns its FTP settings model under this
 * type.
 */
package com.selnotix.kmss.kms.common.filestore.model;

public interface IFileStoreConfig {
}
