/*
 * Extends IBaseDao with a bulk update that points several records at another template.
 */
package com.selnotix.kmss.km.imeeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImeetingSchemeDao extends IBaseDao {

    public int updateDocumentTemplate(String ids, String templateId)
            throws Exception;
}
