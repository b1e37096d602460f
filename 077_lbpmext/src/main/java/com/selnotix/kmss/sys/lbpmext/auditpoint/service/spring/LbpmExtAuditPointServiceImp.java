/*
 * Saves and reads audit points tied to approval audit notes. As a raw ApplicationListener it
 * receives every event in the Spring context. It acts only on an LbpmBeforeCreateAuditNoteEvent
 * whose source is an LbpmAuditNote: it reads the auditPointJson operation parameter, parses it as
 * a JSON array and adds one LbpmExtAuditPoint per element, linked to the note's ID.
 * loadAuditPoint4View later queries those rows by note ID in fdOrder order.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmext.auditpoint.model.LbpmExtAuditPoint;
import com.selnotix.kmss.sys.lbpmext.auditpoint.service.ILbpmExtAuditPointService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmBeforeCreateAuditNoteEvent;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class LbpmExtAuditPointServiceImp extends BaseServiceImp implements ILbpmExtAuditPointService,ApplicationListener {

    private static final Log logger = LogFactory.getLog(LbpmExtAuditPointServiceImp.class);

    @Override
    public List<LbpmExtAuditPoint> loadAuditPoint4View(String auditNoteFdId) throws Exception {
        // A null or blank ID yields null, not an empty list, so callers must handle null.
        if (!StringUtil.isNotNull(auditNoteFdId)) {
            return null;
        }

        HQLInfo hql = new HQLInfo();
        // The ID is bound as a named parameter rather than joined into the query text.
        hql.setWhereBlock(" fdAuditNoteId=:fdAuditNoteId ");
        hql.setParameter("fdAuditNoteId", auditNoteFdId);
        // Points come back in their stored fdOrder sequence, e.g. 0, 1, 2.
        hql.setOrderBy(" fdOrder asc ");
        List<LbpmExtAuditPoint> findList = (List<LbpmExtAuditPoint>) findList(hql);
        return findList;
    }

    /**
     * Called for every published event; the checks below drop all but a before-create audit note
     * event whose source is an LbpmAuditNote.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }

        Object obj = event.getSource();
        if (!(obj instanceof LbpmAuditNote)) {
            return;
        }

        // 监听到进行审批
        if (event instanceof LbpmBeforeCreateAuditNoteEvent) {
            try {
                LbpmBeforeCreateAuditNoteEvent auditNoteEvent = (LbpmBeforeCreateAuditNoteEvent) event;
                LbpmAuditNote auditNote = (LbpmAuditNote) obj;
                JSONObject json = auditNoteEvent.getAuditNoteContext()
                        .getOperationParameter();
                if (json == null) {
                    return;
                }
                // A missing or blank auditPointJson means no points were submitted, so nothing is
                // saved.
                if(!json.containsKey("auditPointJson") || !StringUtil.isNotNull(json.getString("auditPointJson"))) {
                    return;
                }

                // 从流程表单里获取关键点相关json
                String auditPointJson = json.getString("auditPointJson");

                if (logger.isDebugEnabled()) {
                    logger.debug("auditPointJson::" + auditPointJson);
                }

                // The text must be a JSON array whose elements are objects; getJSONObject throws
                // for any other element.
                JSONArray array = JSONArray.fromObject(auditPointJson);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    //解析list,生成数据入库
                    LbpmExtAuditPoint model = new LbpmExtAuditPoint();
                    // Links the point to the note that raised the event; loadAuditPoint4View later
                    // looks points up by this ID.
                    model.setFdAuditNoteId(auditNote.getFdId());
                    // Flags and order must arrive as JSON strings, since a JSON boolean or number
                    // fails the String cast. Boolean.valueOf gives true only for "true" in any
                    // letter case, so a missing key or "yes" becomes false.
                    model.setFdIsImportant(Boolean.valueOf((String) object.get("fdIsImportant")));
                    model.setFdIsPass(Boolean.valueOf((String) object.get("fdIsPass")));
                    model.setFdTitle((String) object.get("fdTitle"));
                    model.setFdLangs((String) object.get("fdLangs"));
                    // A missing or non-numeric fdOrder throws NumberFormatException; e.g. "3"
                    // becomes 3, but "" fails.
                    model.setFdOrder(Integer.valueOf((String) object.get("fdOrder")));
                    // Each element is saved by its own add call.
                    this.add(model);
                }
            } catch (Exception e) {
                // A bad element, a failed save or a failure reading the operation parameters is
                // logged and rethrown, so the audit note is not created with partial data.
                // Elements before the failing one have already been passed to add.
                logger.error("Failed to save audit points", e);
                throw new KmssRuntimeException(e);
            }
        }
    }
}
