/*
 * Defines the audit point service, adding a lookup of the points saved for one audit note.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.auditpoint.model.LbpmExtAuditPoint;

import java.util.List;

public interface ILbpmExtAuditPointService extends IBaseService {

    /**
     * The implementation returns null for a blank ID, and otherwise the points sorted by fdOrder
     * ascending.
     */
    public List<LbpmExtAuditPoint> loadAuditPoint4View(String auditNoteFdId) throws Exception;
}
