/*
 * Resolves the multi-language map for a form used in summary approval. It first tries
 * LangCacheManager, keyed by the form file path. Otherwise it loads the form template history rows
 * whose form file name and model id match the request. It converts the first row's multi-language
 * content string to a map. It returns null when nothing matches or when any exception occurs;
 * exceptions are logged as warnings.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.LbpmSummaryApplovalLangHandler;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateHistoryService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormSummaryApprovalLangHandler implements LbpmSummaryApplovalLangHandler {
    private static final Log logger = LogFactory.getLog(SysFormSummaryApprovalLangHandler.class);
    @Override
    public Map<String, Object> handler(Map<String, Object> elems) {
        try {
            String filePath = (String) elems.get("extendFilePath");
            String fdTempalteId = (String) elems.get("fdTemplateId");
            Map<String, Object> map = null;
            // The cache is keyed by file path alone, so a hit is returned whatever fdTemplateId
            // is.
            if((map = LangCacheManager.getCache(filePath))!=null){
                return map;
            }

            HQLInfo hqlInfo = new HQLInfo();
            StringBuffer whereBlock = new StringBuffer();

            whereBlock.append("fdFormFileName = :filePath");
            whereBlock.append(" and fdModelId = :templateId");

            hqlInfo.setWhereBlock(whereBlock.toString());
            hqlInfo.setParameter("filePath", filePath);
            hqlInfo.setParameter("templateId", fdTempalteId);

            ISysFormTemplateHistoryService historyService = (ISysFormTemplateHistoryService) SpringBeanUtil
                    .getBean("sysFormTemplateHistoryService");
            List<SysFormTemplateHistory> sysFormTemplates = historyService.findList(hqlInfo);

            if (sysFormTemplates.isEmpty()) {
                return null;
            }

            // The query sets no ordering, so when several rows match, which one comes first is up
            // to the database.
            SysFormTemplateHistory sysFormTemplateHistory = sysFormTemplates.get(0);
            String fdContent = sysFormTemplateHistory.getFdMultiLangContent();
            return LangUtil.convertStringToMap(fdContent);
        } catch (Exception e) {
            logger.warn("Failed to load summary approval language map", e);
            return null;
        }
    }
}
