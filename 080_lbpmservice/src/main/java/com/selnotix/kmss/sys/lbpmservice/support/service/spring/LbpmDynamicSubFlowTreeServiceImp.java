/*
 * Serves list data for dynamic subflow pickers and uses the type request parameter to choose what
 * to return. Each branch appends maps to the shared result list: one per available subflow in a
 * category, or a single map holding one subflow's groups or params. A node group is returned only
 * when the embedded subflow it points to through fdRefId has a current-version row flagged
 * available. Group lists are sent as JSON text under the groups key, and both services are fetched
 * lazily by bean name.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlowNodeGroup;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmDynamicSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class  LbpmDynamicSubFlowTreeServiceImp implements IXMLDataBean {

    /**
     * Filled on the first call to getLbpmDynamicSubFlowService; the other methods read it through
     * that getter, not directly.
     */
    private ILbpmDynamicSubFlowService lbpmDynamicSubFlowService;

    /**
     * Filled on the first call to getLbpmEmbeddedSubFlowService and read only through that getter.
     */
    private ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService;

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
        String type = requestInfo.getParameter("type");
        // An unknown or missing type falls through to the category listing.
        if("group".equals(type)){
            getGroupList(rtnList,requestInfo);
        }else if("param".equals(type)){
            getParamList(rtnList,requestInfo);
        }else if ("groups".equals(type)){
            getGroupsList(rtnList,requestInfo);
        }else {
            getDocList(rtnList,requestInfo);
        }
        return rtnList;
    }

    private void getDocList(List<Map<String, Object>> rtnList, RequestContext requestInfo) throws Exception {
        HQLInfo info = new HQLInfo();
        info.setModelName(LbpmDynamicSubFlow.class.getName());
        String cateId = requestInfo.getParameter("cateId");
        // Without cateId nothing is added and the result stays empty; only subflows flagged
        // available in that category are listed.
        if (StringUtil.isNotNull(cateId)) {
            info.setWhereBlock("lbpmDynamicSubFlow.docCategory.fdId=:cateId and lbpmDynamicSubFlow.fdIsAvailable = :fdIsAvailable");
            info.setParameter("cateId", cateId);
            info.setParameter("fdIsAvailable",Boolean.TRUE);
            List<LbpmDynamicSubFlow> list = getLbpmDynamicSubFlowService().findValue(info);
            for (LbpmDynamicSubFlow subFlow : list) {
                Map<String, Object> rtnMap = new HashMap<String, Object>();
                rtnMap.put("id", subFlow.getFdId());
                rtnMap.put("name", subFlow.getFdName());
                List<LbpmDynamicSubFlowNodeGroup> nodeGroupList = subFlow.getNodeGroupList();
                // The groups key is set only when the subflow has groups; it holds a JSON string
                // and may be [] when every group is filtered out.
                if (!ArrayUtil.isEmpty(nodeGroupList)){
                    JSONArray _gList = new JSONArray();
                    for (LbpmDynamicSubFlowNodeGroup group : nodeGroupList) {
                        // Runs one availability query per group and skips groups whose embedded
                        // subflow has no available current version.
                        if(!getIsAvailable(group.getFdRefId())){
                            continue;
                        }
                        JSONObject gMap = new JSONObject();
                        gMap.put("fdId", group.getFdId());
                        gMap.put("fdRefId", group.getFdRefId());
                        gMap.put("fdRefName", group.getNodeGroupName());
                        gMap.put("fdAlias", group.getNodeGroupAlias());
                        _gList.add(gMap);
                    }
                    rtnMap.put("groups", _gList.toString());
                }
                // The stored parameter content is put as is, even when it is null.
                rtnMap.put("params",subFlow.getFdParamSetContent());
                rtnList.add(rtnMap);
            }
        }
    }

    private void getGroupList(List<Map<String, Object>> rtnList, RequestContext requestInfo) throws Exception {
        String fdId = requestInfo.getParameter("fdId");
        if(StringUtil.isNotNull(fdId)){
            // Loads the subflow by fdId and emits a single map; unlike the document list, that map
            // carries no id, name or params.
            LbpmDynamicSubFlow subFlow = (LbpmDynamicSubFlow)getLbpmDynamicSubFlowService().findByPrimaryKey(fdId);
            Map<String,Object> rtnMap = new HashMap<>();
            List<LbpmDynamicSubFlowNodeGroup> nodeGroupList = subFlow.getNodeGroupList();
            if (!ArrayUtil.isEmpty(nodeGroupList)){
                JSONArray _gList = new JSONArray();
                for (LbpmDynamicSubFlowNodeGroup group : nodeGroupList) {
                    if(!getIsAvailable(group.getFdRefId())){
                        continue;
                    }
                    JSONObject gMap = new JSONObject();
                    gMap.put("fdId", group.getFdId());
                    gMap.put("fdRefId", group.getFdRefId());
                    gMap.put("fdRefName", group.getNodeGroupName());
                    gMap.put("fdAlias", group.getNodeGroupAlias());
                    _gList.add(gMap);
                }
                rtnMap.put("groups", _gList.toString());
            }
            // The map is added even when it has no groups key.
            rtnList.add(rtnMap);
        }
    }

    private void getParamList(List<Map<String, Object>> rtnList, RequestContext requestInfo) throws Exception {
        String fdId = requestInfo.getParameter("fdId");
        if(StringUtil.isNotNull(fdId)){
            // Returns only the subflow's parameter content, in a single map.
            LbpmDynamicSubFlow subFlow = (LbpmDynamicSubFlow)getLbpmDynamicSubFlowService().findByPrimaryKey(fdId);
            Map<String,Object> rtnMap = new HashMap<>();
            rtnMap.put("params",subFlow.getFdParamSetContent());
            rtnList.add(rtnMap);
        }
    }

    /**
     * 获取流程是否可用
     */
    private Boolean getIsAvailable(String fdRefId) throws Exception{
        // Selects fdIsAvailable from the current-version embedded subflow rows with this fdRefId
        // and uses the first one; when there is no row the result is false, so groups pointing at
        // a missing subflow are hidden.
        HQLInfo info = new HQLInfo();
        info.setModelName(LbpmEmbeddedSubFlow.class.getName());
        info.setSelectBlock("fdIsAvailable");
        String where = "lbpmEmbeddedSubFlow.fdRefId=:fdRefId and lbpmEmbeddedSubFlow.fdIsCurrentVersion = :fdIsCurrentVersion ";
        info.setParameter("fdIsCurrentVersion",Boolean.TRUE);
        info.setParameter("fdRefId",fdRefId);
        info.setWhereBlock(where);
        List<Boolean> list = getLbpmEmbeddedSubFlowService().findValue(info);
        if(!ArrayUtil.isEmpty(list)){
            return list.get(0);
        }
        return Boolean.FALSE;
    }

    private void getGroupsList(List<Map<String, Object>> rtnList, RequestContext requestInfo) throws Exception {
        String fdId = requestInfo.getParameter("fdId");
        if(StringUtil.isNotNull(fdId)){
            LbpmDynamicSubFlow subFlow = (LbpmDynamicSubFlow)getLbpmDynamicSubFlowService().findByPrimaryKey(fdId);
            Map<String,Object> rtnMap = new HashMap<>();
            List<LbpmDynamicSubFlowNodeGroup> nodeGroupList = subFlow.getNodeGroupList();
            if (!ArrayUtil.isEmpty(nodeGroupList)){
                JSONArray _gList = new JSONArray();
                // Collects every group's fdRefId and fetches their current-version rows in one
                // query instead of calling getIsAvailable per group.
                List<String> fdRefIds = nodeGroupList.stream().map(LbpmDynamicSubFlowNodeGroup::getFdRefId).collect(Collectors.toList());

                HQLInfo info = new HQLInfo();
                info.setModelName(LbpmEmbeddedSubFlow.class.getName());
                info.setSelectBlock("fdRefId,fdIsAvailable,fdContent");
                String where = "lbpmEmbeddedSubFlow.fdRefId in (:fdRefIds) and lbpmEmbeddedSubFlow.fdIsCurrentVersion = :fdIsCurrentVersion ";
                info.setParameter("fdIsCurrentVersion",Boolean.TRUE);
                info.setParameter("fdRefIds",fdRefIds);
                info.setWhereBlock(where);
                List<Object[]> list = getLbpmEmbeddedSubFlowService().findValue(info);
                // Both maps are keyed by fdRefId, and toMap throws IllegalStateException if two
                // current-version rows share an fdRefId. The content map drops null contents
                // because toMap rejects null values.
                Map<Object, Object> fdIsAvailableMap = list.stream().collect(Collectors.toMap(obj -> obj[0], obj -> obj[1]));
                Map<Object, Object> fdContentMap = list.stream().filter(obj -> obj[2] != null).collect(Collectors.toMap(obj -> obj[0], obj -> obj[2]));

                for (LbpmDynamicSubFlowNodeGroup group : nodeGroupList) {
                    // A group whose fdRefId had no current row is skipped, matching the false
                    // default in getIsAvailable.
                    if(!fdIsAvailableMap.containsKey(group.getFdRefId())){
                        continue;
                    }
                    // The flag is read through its text, so only a case-insensitive true counts as
                    // available.
                    Boolean fdIsAvailable = Boolean.valueOf(fdIsAvailableMap.get(group.getFdRefId()).toString());
                    if(!fdIsAvailable){
                        continue;
                    }
                    JSONObject gMap = new JSONObject();
                    gMap.put("fdId", group.getFdId());
                    gMap.put("fdRefId", group.getFdRefId());
                    gMap.put("fdRefName", group.getNodeGroupName());
                    gMap.put("fdAlias", group.getNodeGroupAlias());
                    // Unlike the other listings, each entry also carries the group's parameter
                    // content and, when present, the embedded subflow's content.
                    gMap.put("fdParamContent",group.getFdParamContent());
                    if (fdContentMap.containsKey(group.getFdRefId())) {
                        gMap.put("fdContent", fdContentMap.get(group.getFdRefId()));
                    }
                    _gList.add(gMap);
                }
                rtnMap.put("groups", _gList.toString());
            }
            rtnList.add(rtnMap);
        }
    }

    public ILbpmDynamicSubFlowService getLbpmDynamicSubFlowService() {
        // Resolved by bean name on the first call and cached on this instance.
        if(lbpmDynamicSubFlowService == null) {
           this.lbpmDynamicSubFlowService = (ILbpmDynamicSubFlowService)SpringBeanUtil.getBean("lbpmDynamicSubFlowService");
        }
        return this.lbpmDynamicSubFlowService;
    }

    public ILbpmEmbeddedSubFlowService getLbpmEmbeddedSubFlowService() {
        if(lbpmEmbeddedSubFlowService == null) {
            this.lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService)SpringBeanUtil.getBean("lbpmEmbeddedSubFlowService");
        }
        return this.lbpmEmbeddedSubFlowService;
    }
}
