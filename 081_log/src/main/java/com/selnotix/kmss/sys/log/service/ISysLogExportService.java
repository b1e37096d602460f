/*
 * Contract for export records: adding one, tracking its state and file size, downloading its bytes
 * by id, and clearing expired files.
 */
package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysLogExportService extends IExtendDataService{

    byte[] download(String id) throws Exception;

    void updateExportState(String id, int state) throws Exception;

    void updateExportState(String id, int state, long fileSize) throws Exception;

    String add(String docSubject, String fdDownloadLimit) throws Exception;

    void updateClearExpireFile();
}
