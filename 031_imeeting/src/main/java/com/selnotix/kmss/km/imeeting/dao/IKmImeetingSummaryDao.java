/*
 * Extends IBaseDao with one bulk update that reassigns the template of listed records.
 */
package com.selnotix.kmss.km.imeeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImeetingSummaryDao extends IBaseDao {

    public int updateDocumentTemplate(String ids, String templateId)
            throws Exception;
}
