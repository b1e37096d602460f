/*
 * Scheduled job that pushes account links, each pairing an app-side id with a person's login name,
 * from the local database to a remote HTTP endpoint. sync first calls configEnable, which checks
 * two flags and also fills the mkPaasUrl and serviceName fields that the posting step reads later,
 * so that order matters. It then pages through the joined rows 1000 at a time via getPage, turns
 * each usable row into JSON and posts each non-empty page as one array. A query error ends the job
 * at once; a post error is logged and paging goes on.
 */
package com.selnotix.kmss.third.intell.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.third.intell.model.EkpIntellOmsRelation;
import com.selnotix.kmss.third.intell.model.IntellConfig;
import com.selnotix.kmss.third.intell.service.IEkpIntellThirdOmsRelation;
import com.selnotix.kmss.third.intell.util.EkpIntellHttpClientUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;

/**
 * 同步钉钉账号关联关系到智能中台
 *
 */
public class EkpIntellThirdOmsRelationImpl implements IEkpIntellThirdOmsRelation {

    private final Log logger = LogFactory.getLog(EkpIntellThirdOmsRelationImpl.class);

    /**
     * Third-party type written into every relation before it is serialized, so it appears in each
     * posted JSON object.
     */
    private final int THIRD_TYPE = 2;
    /**
     * Filled in by configEnable; mkPaasUrl stays empty when no domain is configured, and an empty
     * mkPaasUrl makes sync skip every post while it still pages.
     */
    private String serviceName = "";
    private String mkPaasUrl = "";

    private IBaseDao baseDao;

    public void setBaseDao(IBaseDao baseDao) {
        this.baseDao = baseDao;
    }

    @Override
    public void sync(SysQuartzJobContext context) {

        if(!configEnable()) {
            return;
        }

        int pageNo = 0;
        int rowSize = 1000;

        // Set once the current page number reaches the page count that Page reports, which ends
        // the loop after that page is posted.
        boolean flag = false;

        do {
            pageNo++;
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setPageNo(pageNo);
            hqlInfo.setRowSize(rowSize);
            // A fixed order on the relation id keeps page boundaries stable across the separate
            // query for each page.
            hqlInfo.setOrderBy("m.fd_id asc");
            JSONArray para = new JSONArray();
            try {
                Page page = getPage(hqlInfo);
                if(pageNo >= page.getTotal()) {
                    flag = true;
                }
                logger.debug(new StringBuilder().append("page:").append(pageNo).append(" rowSize:").append(rowSize).append("totalSize:").append(page.getTotalrows()).toString());

                List list = page.getList();
                if(list != null && list.size() > 0) {
                    for(Object obj : list) {
                        if(obj instanceof EkpIntellOmsRelation) {
                            EkpIntellOmsRelation relation = (EkpIntellOmsRelation)obj;
                            relation.setFdThirdType(THIRD_TYPE);//钉钉
                            if(StringUtil.isNotNull(relation.getFdLoginName()) && StringUtil.isNotNull(relation.getFdThirdNo())) {
                                JSONObject jsonObj = JSONObject.fromObject(relation);
                                para.add(jsonObj);
                            }
                        }
                    }
                }
            } catch(Exception e) {
                logger.error("查询关系列表错误", e);
                context.logError("查询关系列表错误", e);
                // Returns without the final task-finish message, so pages posted before the
                // failure stay sent and the rest are skipped.
                return;
            }
            if(para.size() > 0 && StringUtil.isNotNull(mkPaasUrl)) {
                try {
                    logger.debug(new StringBuilder().append("sync para:").append(para).toString());
                    String result = "";
                    // The scheme prefix picks the HTTPS or plain HTTP helper; both post the whole
                    // page array with the service key.
                    if(mkPaasUrl.startsWith("https")) {

                        Object obj = EkpIntellHttpClientUtil.httpsPostArrayData(mkPaasUrl, para,
                                this.serviceName);
                        result = obj.toString();
                    } else {
                        Object obj = EkpIntellHttpClientUtil.httpPostArrayData(mkPaasUrl, para,
                                this.serviceName);
                        result = obj.toString();
                    }
                    logger.debug(new StringBuilder().append("sync result:").append(result).toString());
                } catch(Exception e) {
                    // Only logged, not reported to the job context, and the loop moves on to the
                    // next page.
                    logger.error("调用同步账号关系接口出错", e);
                }
            }
        } while(!flag);
        context.logMessage("task finish");
    }

    /**
     * 判断钉钉是否启用
     * @return
     */
    private boolean configEnable() {
        try {
            IntellConfig config = new IntellConfig();
            String labcUrl = config.getItDomain();
            String innerUrl = config.getInnerItDomain();
            if(StringUtils.isNotBlank(innerUrl)) {
                labcUrl = innerUrl;
            }
            // The inner domain wins over the public one when set. The join adds or strips one
            // slash so exactly one sits between the parts; for example, domain d and path /p give
            // d/p.
            if(labcUrl != null && labcUrl.trim().length() > 0) {

                if(!labcUrl.endsWith("/")) {
                    labcUrl = labcUrl + "/";
                }

                String relationUrl = config.getIntellDingRelationUrl();

                if(relationUrl != null && relationUrl.startsWith("/")) {
                    relationUrl = relationUrl.substring(1);

                }

                this.mkPaasUrl = labcUrl + relationUrl;
                this.serviceName = config.getServerKey();
            }
            logger.debug("config.getItEnabled():" + config.getItEnabled());
            logger.debug("config.getIntellDingRelationEnable():" + config.getIntellDingRelationEnable());
            // Posting is enabled only when both flags are exactly the string true; any exception
            // while reading the config also disables the job.
            if("true".equals(config.getItEnabled()) && "true".equals(config.getIntellDingRelationEnable())) {
                return true;
            } else {
                return false;
            }
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    public Page getPage(HQLInfo hqlInfo) throws Exception {
        // Native SQL that joins each relation to its person by the local person id; column 0
        // becomes the third-party number and column 1 the login name.
        String sql = "select m.fd_app_pk_id,p.fd_login_name from oms_relation_model m,sys_org_person p where m.fd_ekp_id=p.fd_id";
        if(StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
            // The where block is appended as is, so it must carry its own leading space and
            // conjunction.
            sql += hqlInfo.getWhereBlock();
        }
        if(StringUtil.isNotNull(hqlInfo.getOrderBy())) {
            sql += " order by " + hqlInfo.getOrderBy();
        }



        Page page = Page.getEmptyPage();
        SQLQuery sqlQuery = baseDao.getHibernateSession().createSQLQuery(sql);

        // The total is counted by fetching every row once, before the same query is run again,
        // limited to this page's start and row size.
        int total = sqlQuery.list().size();
        // With no rows, the empty page from Page.getEmptyPage is returned with nothing set on it.
        if(total > 0) {
            page.setRowsize(hqlInfo.getRowSize());
            page.setPageno(hqlInfo.getPageNo());
            page.setTotalrows(total);
            page.setOrderby(hqlInfo.getOrderBy());
            page.excecute();


            sqlQuery.setFirstResult(page.getStart());
            sqlQuery.setMaxResults(page.getRowsize());

            List<EkpIntellOmsRelation> list = new ArrayList<EkpIntellOmsRelation>();

            List dlist = sqlQuery.list();
            Object[] o = null;
            for(int i = 0; i < dlist.size(); i++) {
                EkpIntellOmsRelation relation = new EkpIntellOmsRelation();
                o = (Object[])dlist.get(i);
                relation.setFdThirdNo(o[0] == null ? "" : o[0].toString());
                relation.setFdLoginName(o[1] == null ? "" : o[1].toString());
                list.add(relation);
            }
            page.setList(list);

        }


        return page;
    }

}
