/*
 * Refreshes the copies of knowledge base document details held in topic catelog content rows. It
 * reads the time of the previous run, saves the current time as the new mark, and loads the
 * documents last modified from the previous time up to, but not including, now. For each of those
 * documents one HQL bulk update sets the author name, subject, category name, description and
 * publish time on every content row whose fdKmId equals the document id.
 */
package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCatelogContent;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicFilesUpdateTime;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCatelogContentService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.type.StandardBasicTypes;

public class KmsKmtopicUpdateFilesInfoService {
    private IKmsKmtopicCatelogContentService kmsKmtopicCatelogContentService;

    public IKmsKmtopicCatelogContentService getKmsKmtopicCatelogContentService() {
        return kmsKmtopicCatelogContentService;
    }

    public void setKmsKmtopicCatelogContentService(IKmsKmtopicCatelogContentService kmsKmtopicCatelogContentService) {
        this.kmsKmtopicCatelogContentService = kmsKmtopicCatelogContentService;
    }

    /**
     * 更新专题目录内容中知识库文档信息的信息
     */
    public void ____updateFilesInfoQuartz() throws Exception {
        // 知识库文档信息
        String fdModelName = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc";
        // The knowledge document service is found through the data dictionary entry for the model
        // name, and its table name prefixes the modification-time fields in the where block.
        String serviceBean = SysDataDict.getInstance().getModel(fdModelName).getServiceBean();
        IBaseService iBaseService = (IBaseService) SpringBeanUtil.getBean(serviceBean);
        // 知识库文档表名
        String tableName = ModelUtil.getModelTableName(iBaseService.getModelName());

        // 取上次执行时间到现在所有修改内容
        KmsKmtopicFilesUpdateTime updateTime = new KmsKmtopicFilesUpdateTime();
        // The previous run time is read from the stored data map under fdUpdateTime.
        String lastUpdate = updateTime.getDataMap().get("fdUpdateTime");
        Date lastUpdateTime = DateUtil.convertStringToDate(lastUpdate, DateUtil.PATTERN_DATETIME);
        Date curDate = new Date();
        String curTime = DateUtil.convertDateToString(curDate, DateUtil.PATTERN_DATETIME);
        // 更新时间
        updateTime.setFdUpdateTime(curTime);
        updateTime.save();
        HQLInfo hqlInfo = new HQLInfo();
        // 最后修改时间大于等于上次执行时间，且小于现在时间
        StringBuilder whereBlockBuilder = new StringBuilder(String.valueOf(tableName));
        // The window is half-open: with a previous run at 10:00 and now at 10:05, a change at
        // 10:00 is included and one at exactly 10:05 waits for the next run, so no document is
        // handled twice.
        whereBlockBuilder.append(".fdLastModifiedTime >=:preDate and ");
        whereBlockBuilder.append(tableName);
        whereBlockBuilder.append(".fdLastModifiedTime <:nowDate ");
        String whereBlock = whereBlockBuilder.toString();
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("preDate", lastUpdateTime, StandardBasicTypes.TIMESTAMP);
        hqlInfo.setParameter("nowDate", curDate, StandardBasicTypes.TIMESTAMP);

        List<KmsKnowledgeBaseDoc> docList = (List<KmsKnowledgeBaseDoc>) iBaseService.findList(hqlInfo);
        for (KmsKnowledgeBaseDoc baseDoc : docList) {
            // The update is built per document and changes every content row referring to it,
            // across all topics.
            StringBuilder updateSql = new StringBuilder("update ");
            updateSql.append(KmsKmtopicCatelogContent.class.getName());
            updateSql.append(" kmsKmtopicCatelogContent set kmsKmtopicCatelogContent.fdKmAuthor = :fdKmAuthor,");
            updateSql.append(" kmsKmtopicCatelogContent.kmDocSubject = :kmDocSubject, kmsKmtopicCatelogContent.fdKmCategory = :fdKmCategory,");
            updateSql.append(" kmsKmtopicCatelogContent.fdKmDescription = :fdKmDescription, kmsKmtopicCatelogContent.kmDocPublishTime = :kmDocPublishTime");
            updateSql.append(" where kmsKmtopicCatelogContent.fdKmId = :fdKmId");
            Query query = getKmsKmtopicCatelogContentService().getBaseDao().getHibernateSession().createQuery(updateSql.toString());
            // The author and category names are read through their objects, so each changed
            // document is expected to have both set.
            query.setParameter("fdKmAuthor", baseDoc.getDocAuthor().getFdName());
            query.setParameter("kmDocSubject", baseDoc.getDocSubject());
            query.setParameter("fdKmCategory", baseDoc.getDocCategory().getFdName());
            query.setParameter("fdKmDescription", baseDoc.getFdDescription());
            query.setParameter("kmDocPublishTime", baseDoc.getDocPublishTime());
            query.setParameter("fdKmId", baseDoc.getFdId());
            query.executeUpdate();
        }
    }
}
