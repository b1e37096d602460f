/*
 * Relation-document service contract that extends the main relation service with helpers: turning
 * a string array into a map, reading a relevance configuration map and finding a node in it by
 * key, building a result Page from an HQLInfo and a model list, resolving a URL after validation,
 * updating authorisation and deleting a document log.
 */
package com.selnotix.kmss.sys.relation.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.relation.model.SysRelationDocModel;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 关联文档基本信息表service接口
 */
public interface ISysRelationDocService extends ISysRelationMainService {


    public Map transportArrayToMap(String[] strs);

    public Map getRelevanceCfg();

    public SysRelationDocModel getCfgNodeByKey(String key, Map relevanceMap);

    public Page buildBasePage(HQLInfo hqlInfo, List<SysRelationDocModel> list,
            HttpServletRequest request, String type) throws Exception;


    public String redirectAfterValidateUrl(HttpServletRequest request)
            throws Exception;

    public String updateAuthRelationDoc(HttpServletRequest request, String id,
            String type) throws Exception;

    public void deleteDocLog(String id) throws Exception;


}
