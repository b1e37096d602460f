/*
 * Decides which expiring or invalidated documents still need a reminder, and records the reminders
 * that are sent. isSendRemindInfo looks for earlier reminder records with the same module,
 * category, document, lead time, settings and expiry day. It marks each document in the caller's
 * sameDocMap as "0" (send) or "1" (skip) and adds the count of "0" entries under "docCnt".
 * addKmsKnowledgeRemindInfo then builds a record per document and skips those marked "1", so it
 * depends on the map filled by isSendRemindInfo. getProperty reads the document fields both
 * methods need as strings.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindInfo;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeRemindInfoService;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;

public class KmsKnowledgeRemindInfoServiceImp extends BaseServiceImp
        implements IKmsKnowledgeRemindInfoService {
    /**
     * Looked up by bean name on first use in getSysNotifyTodoDoneInfoService and cached here.
     */
    private ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService;


    public ISysNotifyTodoDoneInfoService getSysNotifyTodoDoneInfoService() {
        if (sysNotifyTodoDoneInfoService == null)
            sysNotifyTodoDoneInfoService = (ISysNotifyTodoDoneInfoService) SpringBeanUtil
                    .getBean("sysNotifyTodoDoneInfoService");
        return sysNotifyTodoDoneInfoService;
    }

    @Override
    public boolean isSendRemindInfo(Map<String, String> dataMap, List docList,Map<String, String> sameDocMap)
            throws Exception {
        // Stays true only if every document already has a reminder that needs no resend; any
        // document marked "0" turns it false.
        boolean ret = true;
        int docCnt = 0;
        String moduleKey = dataMap.get("moduleKey");
        String noteCategory = dataMap.get("noteCategory");
        String day = dataMap.get("day");
        String remindType = dataMap.get("remindType");
        String userId = dataMap.get("userId");
        String fdRemindNotifyTypes = dataMap.get("fdRemindNotifyTypes");
        String fdRemindCategorys = dataMap.get("fdRemindCategorys");
        String fdRemindPersonTypes = dataMap.get("fdRemindPersonTypes");

        Session session = getBaseDao().getHibernateSession();
        for (Object rowData : docList) {
            Date expireTime = null;
            String docId = getProperty("fdId", rowData);
            // The expiry field depends on the module key: "10" reads docExpireTime for note
            // category "00" and docFailureTime otherwise, "20" reads expirationTime and "30" reads
            // fdExpTime. Any other key leaves expireTime null, and addKmsKnowledgeRemindInfo uses
            // the same mapping.
            if ("10".equals(moduleKey)) {
                if ("00".equals(noteCategory)) {
                    expireTime = DateUtil.convertStringToDate(getProperty("docExpireTime", rowData), "yyyy-MM-dd HH:mm:ss");
                } else {
                    expireTime = DateUtil.convertStringToDate(getProperty("docFailureTime", rowData), "yyyy-MM-dd HH:mm:ss");
                }

            } else if ("20".equals(moduleKey)) {
                expireTime = DateUtil.convertStringToDate(getProperty("expirationTime", rowData), "yyyy-MM-dd HH:mm:ss");
            } else if ("30".equals(moduleKey)) {
                expireTime = DateUtil.convertStringToDate(getProperty("fdExpTime", rowData), "yyyy-MM-dd HH:mm:ss");
            }
            // Earlier records match on the expiry day rather than the exact time. An expiry at
            // 14:30 matches any stored docExpireTime from 00:00:00 to 23:59:59 of that day, so a
            // changed hour on the same day does not produce a second reminder.
            String expireTimeStr = DateUtil.convertDateToString(expireTime, "yyyy-MM-dd");
            String expireDate1 = expireTimeStr + " 00:00:00";
            String expireDate2 = expireTimeStr + " 23:59:59";
            Date expBeginDate = DateUtil.convertStringToDate(expireDate1, "yyyy-MM-dd HH:mm:ss");
            Date expEndDate = DateUtil.convertStringToDate(expireDate2, "yyyy-MM-dd HH:mm:ss");
            StringBuilder querySql = new StringBuilder();
            querySql.append(" from KmsKnowledgeRemindInfo where ");
            querySql.append(" moduleKey = :moduleKey");
            querySql.append(" and noteCategory = :noteCategory");
            querySql.append(" and docId = :docId");
            querySql.append(" and beforeTime = :beforeTime");
            querySql.append(" and docExpireTime >= :beginDate");
            querySql.append(" and docExpireTime <= :endDate");
            querySql.append(" and remindType = :remindType");
            querySql.append(" and userId = :userId");
            querySql.append(" and fdRemindNotifyTypes = :fdRemindNotifyTypes");
            querySql.append(" and fdRemindCategorys = :fdRemindCategorys");
            querySql.append(" and fdRemindPersonTypes = :fdRemindPersonTypes");

            // Every reminder setting from dataMap takes part in the match, with the lead time
            // "day" compared against beforeTime, so changing any one of them means earlier records
            // no longer count.
            Query query = session.createQuery(querySql.toString());
            query.setParameter("moduleKey", moduleKey);
            query.setParameter("noteCategory", noteCategory);
            query.setParameter("docId", docId);
            query.setParameter("beforeTime", day);
            query.setParameter("beginDate", expBeginDate);
            query.setParameter("endDate", expEndDate);
            query.setParameter("remindType", remindType);
            query.setParameter("userId", userId);
            query.setParameter("fdRemindNotifyTypes", fdRemindNotifyTypes);
            query.setParameter("fdRemindCategorys", fdRemindCategorys);
            query.setParameter("fdRemindPersonTypes", fdRemindPersonTypes);
            List dataList = query.list();
            //如果没有数据，则表示从未发送过，需要发送
            if (dataList.isEmpty()) {
                ret = false;
                sameDocMap.put(docId, "0");
            }else{
                // For remind type "00", an earlier reminder only counts if the user has read it.
                // Each earlier record's batchId becomes a link fragment such as
                // "moduleKey=10&batchId=b1&userId=u1&noteCategory=00". The document is marked "1"
                // only if a to-do whose link contains one of these fragments has a done record.
                if("00".equals(remindType)){
                    List<String> queryNotifyLinkList = new ArrayList<>();
                    for(Object item : dataList) {
                        String batchId = getProperty("batchId",item);
                        StringBuilder queryParam = new StringBuilder();
                        queryParam.append("moduleKey=");
                        queryParam.append(moduleKey);

                        queryParam.append("&batchId=");
                        queryParam.append(batchId);

                        queryParam.append("&userId=");
                        queryParam.append(userId);

                        queryParam.append("&noteCategory=");
                        queryParam.append(noteCategory);
                        queryNotifyLinkList.add(queryParam.toString());
                    }
                    //根据链接判断是否存在已读记录
                    boolean docRead = msgReadExistOneByNotifyLinkList(session, queryNotifyLinkList);
                    if(docRead){
                        sameDocMap.put(docId, "1");
                    }else{
                        ret = false;
                        sameDocMap.put(docId, "0");
                    }
                }else{
                    // For any other remind type, an earlier record alone is enough to skip the
                    // document.
                    sameDocMap.put(docId, "1");
                }
            }
            // Counts the documents marked "0" in this pass; the total is stored under the key
            // "docCnt" in the same map as the per-document marks.
            if("0".equals(sameDocMap.get(docId))){
                docCnt++;
            }
        }
        sameDocMap.put("docCnt",String.valueOf(docCnt));
        return ret;
    }

    /**
     * 根据链接判断待办是否存在已读记录
     * @param  session
     * @param queryStr
     * @return 存在记录返回true,否则返回false
     */
    private boolean msgRead(Session session, String queryStr) {
        // Wraps queryStr in % so that any to-do whose link contains it matches, then checks done
        // records only for the first to-do returned; other matches are not examined.
        boolean docRead = false;
        String querySql = " from SysNotifyTodo where fdLink like :notifyLink";
        List todoList = session.createQuery(querySql)
                .setParameter("notifyLink",  "%" + queryStr +"%").list();
        if (!todoList.isEmpty()){
            String fdId = getProperty("fdId",todoList.get(0));
            String doneSql = " from SysNotifyTodoDoneInfo  where todo.fdId = :fdId";
            List doneList = session.createQuery(doneSql)
                    .setParameter("fdId",fdId).list();
            if (!doneList.isEmpty()){
                docRead = true;
            }
        }
        return docRead;
    }
    /**
     * 根据链接列表判断匹配的待办中是否存在已读记录
     * @param  session
     * @param queryNotifyLinkList
     * @return  存在记录返回true,否则返回false
     */
    private boolean msgReadExistOneByNotifyLinkList(Session session, List<String> queryNotifyLinkList) {
        // Joins one LIKE clause per fragment with OR, using numbered parameters. For two fragments
        // the query becomes "from SysNotifyTodo where fdLink like :queryNotifyLink1 or fdLink like
        // :queryNotifyLink2". isSendRemindInfo always passes at least one fragment, because it
        // only calls this with a non-empty result list.
        boolean docRead = false;
        String querySql = " from SysNotifyTodo where ";
        int index = 1;
        // Keeps each parameter name paired with its %-wrapped pattern until the query object
        // exists to bind them.
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
        for (String queryNotifyLink: queryNotifyLinkList) {
            if(index!=1){
                querySql+=" or ";
            }
            querySql += " fdLink like :queryNotifyLink"+index;
            parameterMap.put("queryNotifyLink"+index, "%" + queryNotifyLink +"%");
            index++;
        }
        Query query = session.createQuery(querySql);
        for(Map.Entry<String, String> parameterEntry : parameterMap.entrySet()){
            query.setParameter(parameterEntry.getKey(), parameterEntry.getValue());
        }
        List<SysNotifyTodo> todoList = query.list();
        if (!todoList.isEmpty()){
            List<String> ids = new ArrayList<>();
            for (SysNotifyTodo sysNotifyTodo:todoList) {
                ids.add(sysNotifyTodo.getFdId());
            }
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setSelectBlock("sysNotifyTodoDoneInfo.fdId");
            // A single IN query covers all matched to-do ids, and the first done record found, if
            // any, is enough to report the message as read.
            hqlInfo.setWhereBlock("sysNotifyTodoDoneInfo.todo.fdId in (:fdIds)");
            hqlInfo.setParameter("fdIds", ids);
            try {
                Object result = getSysNotifyTodoDoneInfoService().findFirstOne(hqlInfo);
                if(result!=null){
                    docRead = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return docRead;
    }
    @Override
    public void addKmsKnowledgeRemindInfo(Map<String, String> dataMap, List docList,Map<String, String> sameDocMap)
            throws Exception {
        String moduleKey = dataMap.get("moduleKey");
        String noteCategory = dataMap.get("noteCategory");
        String day = dataMap.get("day");
        String remindType = dataMap.get("remindType");
        String userId = dataMap.get("userId");
        String batchId = dataMap.get("batchId");
        String fdRemindNotifyTypes = dataMap.get("fdRemindNotifyTypes");
        String fdRemindCategorys = dataMap.get("fdRemindCategorys");
        String fdRemindPersonTypes = dataMap.get("fdRemindPersonTypes");

        for (Object rowData : docList) {
            KmsKnowledgeRemindInfo info = new KmsKnowledgeRemindInfo();
            info.setModuleKey(moduleKey);
            info.setDocSubject(getProperty("docSubject", rowData));
            Date publishTime = DateUtil.convertStringToDate(getProperty("docPublishTime", rowData), "yyyy-MM-dd HH:mm:ss");
            info.setDocCreateTime(publishTime);
            String docId = getProperty("fdId", rowData);
            Date expireTime = null;
            String knowType = "";
            // Document type codes work as follows: module "10" maps fdKnowledgeType "1" to "00"
            // and anything else to "10", modules "20" and "30" keep their own key, and other
            // modules leave it empty.
            if ("10".equals(moduleKey)) {
                String fdKnowledgeType = getProperty("fdKnowledgeType", rowData);
                if ("1".equals(fdKnowledgeType)) {
                    knowType = "00";
                } else {
                    knowType = "10";
                }
                if ("00".equals(noteCategory)) {
                    expireTime = DateUtil.convertStringToDate(getProperty("docExpireTime", rowData), "yyyy-MM-dd HH:mm:ss");
                } else {
                    expireTime = DateUtil.convertStringToDate(getProperty("docFailureTime", rowData), "yyyy-MM-dd HH:mm:ss");
                }
            } else if ("20".equals(moduleKey)) {
                expireTime = DateUtil.convertStringToDate(getProperty("expirationTime", rowData), "yyyy-MM-dd HH:mm:ss");
                knowType = "20";
            } else if ("30".equals(moduleKey)) {
                expireTime = DateUtil.convertStringToDate(getProperty("fdExpTime", rowData), "yyyy-MM-dd HH:mm:ss");
                knowType = "30";
            }
            String expireTimeStr = DateUtil.convertDateToString(expireTime, "yyyy-MM-dd");
            info.setDocExpireTime(expireTime);
            String docDescription = "";
            Date nowDate = new Date();
            Date lastDate = DateUtil.convertStringToDate(expireTimeStr, "yyyy-MM-dd");
            String beginDateStr = DateUtil.convertDateToString(nowDate, "yyyy-MM-dd");
            Date beginDate = DateUtil.convertStringToDate(beginDateStr, "yyyy-MM-dd");
            // Days left are counted between the midnights of today and the expiry day, so an
            // expiry three days ahead at any hour gives 3, and an expiry that has already passed
            // gives a negative number.
            long diffDay = (lastDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
            String text = null;
            // The description template receives diffDay as its {0} argument. Note category "10"
            // uses a separate text for module "30", and any category other than "00" or "10"
            // leaves the description empty.
            if ("00".equals(noteCategory)) {
                text = ResourceUtil.getString("kmsKnowledgeRemind.docDescription.expire", "kms-common");
                docDescription = MessageFormat.format(text, diffDay);
            } else if ("10".equals(noteCategory)) {
                if ("30".equals(moduleKey)) {
                    text = ResourceUtil.getString("kmsKnowledgeRemind.docDescription.invalid.iso", "kms-common");
                } else {
                    text = ResourceUtil.getString("kmsKnowledgeRemind.docDescription.invalid", "kms-common");
                }
                docDescription = MessageFormat.format(text, diffDay);
            }
            info.setDocDescription(docDescription);
            info.setDocRemindTime(new Date());
            info.setDocId(getProperty("fdId", rowData));
            info.setDocType(knowType);
            info.setNoteCategory(noteCategory);
            info.setRemindType(remindType);
            info.setUserId(userId);
            info.setBeforeTime(day);
            info.setTimeUnit("day");
            info.setBatchId(batchId);
            info.setFdRemindCategorys(fdRemindCategorys);
            info.setFdRemindNotifyTypes(fdRemindNotifyTypes);
            info.setFdRemindPersonTypes(fdRemindPersonTypes);
            // Documents marked "1" by isSendRemindInfo are skipped after their record is built, so
            // nothing is saved for them; documents with no entry in sameDocMap are saved.
            if("1".equals(sameDocMap.get(docId))){
                continue;
            }
            // Each remaining record is persisted through the base service's update.
            this.update(info);
        }
    }

    /**
     * Reads a simple bean property as text. String, Integer, Boolean and Date values are
     * converted, with Dates using the same "yyyy-MM-dd HH:mm:ss" pattern that the callers parse
     * back. Null values, other types such as Long, and any read error all give "".
     */
    public String getProperty(String fieldName, Object form) {
        String value = "";
        try {
            Object obj = PropertyUtils.getSimpleProperty(form, fieldName);
            if (obj != null) {
                if (obj instanceof String) {
                    value = (String) obj;
                } else if (obj instanceof Integer) {
                    value = ((Integer) obj).toString();
                } else if (obj instanceof Boolean) {
                    value = ((Boolean) obj).toString();
                } else if (obj instanceof Date) {
                    value = DateUtil.convertDateToString((java.util.Date) obj,
                            "yyyy-MM-dd HH:mm:ss");
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

}
