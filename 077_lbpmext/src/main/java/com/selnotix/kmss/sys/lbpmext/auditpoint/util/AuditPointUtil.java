/*
 * Static helpers that supply audit point data to pages. loadAuditPoint4View puts the print-show
 * setting and the saved points for the request's auditNoteFdId into request attributes. The two
 * cfg loaders read the workflow nodes' extended attributes from a main form in handler mode, parse
 * the JSON array stored under lbpmExtAuditPointCfg and number its entries by position. One returns
 * JSON text keyed by node; the other returns a form list from a single node. The service is looked
 * up from Spring on first use and cached, and errors are printed rather than thrown, usually
 * leaving a null result.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.util;

import com.selnotix.kmss.sys.lbpmext.auditpoint.forms.LbpmExtAuditPointForm;
import com.selnotix.kmss.sys.lbpmext.auditpoint.service.ILbpmExtAuditPointService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditPointUtil {

    private static final Log logger = LogFactory.getLog(AuditPointUtil.class);

    /**
     * 审批关键点对应extAttriInfo的key
     */
    private static final String AUDIT_POINT_CFG_KEY = "lbpmExtAuditPointCfg";

    /**
     * Cached after the first lookup without synchronization, so concurrent first calls may each
     * fetch the bean, and the last assignment stays.
     */
    private static ILbpmExtAuditPointService lbpmExtAuditPointService;

    public static ILbpmExtAuditPointService getLbpmExtAuditPointService() {
        if (lbpmExtAuditPointService == null) {
            lbpmExtAuditPointService = (ILbpmExtAuditPointService) SpringBeanUtil.getBean("lbpmExtAuditPointService");
        }
        return lbpmExtAuditPointService;
    }

    /**
     * Sets lbpmext_auditpoint_isPrintShow and lbpmExtAuditPointList on the request; without an
     * auditNoteFdId parameter, the list attribute is null.
     */
    public static void loadAuditPoint4View(HttpServletRequest request) {
        try {
            // The setting is read from a new LbpmSetting on each call, not from
            // LbpmExtAuditPointConfig.
            String isPrintShow = new LbpmSetting().getIsPrintShowAuditPoint();
            request.setAttribute("lbpmext_auditpoint_isPrintShow",isPrintShow);
            // If the lookup throws, the print-show attribute is already set while the list
            // attribute is not.
            request.setAttribute("lbpmExtAuditPointList", getLbpmExtAuditPointService().loadAuditPoint4View(request.getParameter("auditNoteFdId")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns JSON text mapping each node key to that node's configured point array. Returns null
     * when the form is null, the user is not the handler, nothing is configured, or an outer error
     * occurs.
     */
    public static String loadLbpmExtAuditPointCfg(String auditNoteFdId,Object interForm) {
        try {
            if (interForm == null) {
                return null;
            }

            // Stays null when the form is neither workflow type, which leads to a null result
            // below.
            Map<String, Map<String, String>> nodeExtAttriInfos = null;
            if (interForm instanceof ISysWfMainForm) {
                ISysWfMainForm form = (ISysWfMainForm) interForm;
                SysWfBusinessForm sysWfBusinessForm = form
                        .getSysWfBusinessForm();
                // 查看页面不显示
                if (!"true".equals(sysWfBusinessForm.getFdIsHander())) {
                    return null;
                }
                if (sysWfBusinessForm != null) {
                    nodeExtAttriInfos = sysWfBusinessForm
                            .getAllNodeExtAttributeInfo();
                }
            } else if (interForm instanceof ISysLbpmMainForm) {
                ISysLbpmMainForm form = (ISysLbpmMainForm) interForm;
                LbpmProcessForm lbpmProcessForm = form
                        .getSysWfBusinessForm();
                // Same handler check for the process form.
                if (!"true".equals(lbpmProcessForm.getFdIsHander())) {
                    return null;
                }

                if (lbpmProcessForm != null) {
                    nodeExtAttriInfos = lbpmProcessForm.getAllNodeExtAttributeInfo();
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("nodeExtAttriInfos::" + nodeExtAttriInfos);
            }

            Map<String, Object> nodeCfgMap = new HashMap<String, Object>();

            if (nodeExtAttriInfos != null && !nodeExtAttriInfos.isEmpty()) {
                for (Iterator keyIter = nodeExtAttriInfos.keySet()
                        .iterator(); keyIter.hasNext();) {
                    String key = (String) keyIter.next();
                    Map<String, String> values = nodeExtAttriInfos.get(key);
                    // Nodes without this key, or with a blank value, are skipped.
                    String value = values.get(AUDIT_POINT_CFG_KEY);
                    if (StringUtil.isNotNull(value)) {
                        // A parse or cast failure drops only this node, since its array is stored
                        // after the loop; other nodes still appear.
                        try {
                            JSONArray array = JSONArray.fromObject(value);
                            for (int i = 0; i < array.size(); i++) {
                                // Each element must be a JSON object; anything else fails this
                                // cast.
                                JSONObject object = (JSONObject) array.get(i);
                                LbpmExtAuditPointForm pointForm = new LbpmExtAuditPointForm();
                                // accumulate adds the key, but if the stored config already has
                                // it, json-lib keeps both values as an array under that key.
                                object.accumulate("fdId",pointForm.getFdId());
                                // fdOrder is the zero-based position, so the third entry gets "2".
                                object.accumulate("fdOrder", String.valueOf(i));
                                object.accumulate("fdAuditNoteId", auditNoteFdId);
                            }
                            // A node whose array is empty is left out.
                            if (array.size() > 0) {
                                nodeCfgMap.put(key, array);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // No configured node gives null rather than "{}".
            if (nodeCfgMap.isEmpty()) {
                return null;
            }
            // toString(1) pretty-prints with one space of indentation per level.
            return JSONObject.fromObject(nodeCfgMap).toString(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds forms from one node's configuration only. Returns null for a null form, a non-handler
     * form, no node attributes, or a blank configuration. On a parse failure partway through, it
     * returns the forms built so far.
     */
    public static List<LbpmExtAuditPointForm> loadLbpmExtAuditPointCfgList(String auditNoteFdId,Object interForm) {
        // Created before the try so that forms added before an inner parse failure are still
        // returned.
        List<LbpmExtAuditPointForm> cfgList = new ArrayList<LbpmExtAuditPointForm>();
        try {
            if (interForm == null) {
                return null;
            }

            Map<String, Map<String, String>> nodeExtAttriInfos = null;
            if (interForm instanceof ISysWfMainForm) {
                ISysWfMainForm form = (ISysWfMainForm) interForm;
                SysWfBusinessForm sysWfBusinessForm = form
                        .getSysWfBusinessForm();
                // 查看页面不显示
                if (!"true".equals(sysWfBusinessForm.getFdIsHander())) {
                    return null;
                }
                if (sysWfBusinessForm != null) {
                    nodeExtAttriInfos = sysWfBusinessForm
                            .getAllNodeExtAttributeInfo();
                }
            } else if (interForm instanceof ISysLbpmMainForm) {
                ISysLbpmMainForm form = (ISysLbpmMainForm) interForm;
                LbpmProcessForm lbpmProcessForm = form
                        .getSysWfBusinessForm();
                if (!"true".equals(lbpmProcessForm.getFdIsHander())) {
                    return null;
                }

                if (lbpmProcessForm != null) {
                    nodeExtAttriInfos = lbpmProcessForm.getAllNodeExtAttributeInfo();
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("nodeExtAttriInfos::" + nodeExtAttriInfos);
            }

            if (nodeExtAttriInfos == null || nodeExtAttriInfos.isEmpty()) {
                return null;
            }

            // Takes the first entry the map's values view yields; configurations on other nodes
            // are ignored.
            Map<String, String> values = (Map<String, String>) nodeExtAttriInfos.values().toArray()[0];
            if (values == null) {
                return null;
            }
            String value = values.get(AUDIT_POINT_CFG_KEY);
            if (StringUtil.isNotNull(value)) {
                try {
                    JSONArray array = JSONArray.fromObject(value);
                    for (int i = 0; i < array.size(); i++) {
                        // fromObject converts each element, so elements are not cast as in
                        // loadLbpmExtAuditPointCfg.
                        JSONObject object = JSONObject.fromObject(array.get(i));
                        LbpmExtAuditPointForm pointForm = new LbpmExtAuditPointForm();
                        pointForm.getFdId();
                        // Order is the zero-based position, e.g. "0" for the first element,
                        // matching the JSON variant.
                        pointForm.setFdOrder(String.valueOf(i));
                        pointForm.setFdAuditNoteId(auditNoteFdId);
                        // fdIsImportant must be a string or absent. getString for fdTitle throws
                        // when the key is missing, ending the loop with the forms built so far.
                        pointForm.setFdIsImportant((String)object.get("fdIsImportant"));
                        pointForm.setFdTitle(object.getString("fdTitle"));
                        cfgList.add(pointForm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A blank configuration on the first node returns null rather than the empty list.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures outside the JSON parsing, such as reading the form, return null instead of
            // the list.
            return null;
        }
        return cfgList;
    }
}
