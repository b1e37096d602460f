/*
 * Fills the latest-reply fields on every partner-info record from that partner's replies in the
 * same collaboration. For each partner it queries the replies whose creator is the partner's
 * person and whose main is the partner's collaboration, newest first. It copies the newest reply's
 * content and creation time, plus the total number of replies found, and then saves the record.
 * Records whose partner has no replies, or whose newest reply fails the content test, are left
 * unchanged. Whether to run at all is decided by the inherited check().
 */
package com.selnotix.kmss.km.collaborate.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainReplyService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KmCollaborateTransferTask extends KmCollaborateTransferChecker implements ISysAdminTransferTask {
    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService = (IKmCollaboratePartnerInfoService) SpringBeanUtil.getBean("kmCollaboratePartnerInfoService");
        IKmCollaborateMainReplyService kmCollaborateMainReplyService = (IKmCollaborateMainReplyService) SpringBeanUtil.getBean("kmCollaborateMainReplyService");
        try {
            HQLInfo hqlInfo = new HQLInfo();
            List<KmCollaboratePartnerInfo> kmCollaboratePartnerInfolist = new ArrayList<>();
            // The empty HQLInfo has no where block, so every partner-info record is processed.
            kmCollaboratePartnerInfolist = kmCollaboratePartnerInfoService.findList(hqlInfo);

            for (int i = 0; i < kmCollaboratePartnerInfolist.size(); i++) {
                KmCollaboratePartnerInfo kmCollaboratePartnerInfo = kmCollaboratePartnerInfolist.get(i);
                HQLInfo hqlInfos = new HQLInfo();
                List<KmCollaborateMainReply> kmCollaborateMainReplylist = new ArrayList<>();

                String where = "kmCollaborateMainReply.docCreator.fdId =:creatorId and kmCollaborateMainReply.fdCommunicationMain.fdId =:mainId";
                hqlInfos.setWhereBlock(where);
                // Descending creation time puts the newest reply at index 0, which the copy below
                // relies on.
                hqlInfos.setOrderBy("kmCollaborateMainReply.docCreateTime desc");
                hqlInfos.setParameter("creatorId",kmCollaboratePartnerInfo.getFdPerson().getFdId());
                hqlInfos.setParameter("mainId",kmCollaboratePartnerInfo.getFdCommunicationMain().getFdId());
                kmCollaborateMainReplylist = kmCollaborateMainReplyService.findList(hqlInfos);
                // Only the newest reply's content is tested; an older reply with content is never
                // used as a fallback.
                if (kmCollaborateMainReplylist.size() > 0 && StringUtil.isNotNull(kmCollaborateMainReplylist.get(0).getFdContent())) {
                    kmCollaboratePartnerInfo.setFdLatestReply(kmCollaborateMainReplylist.get(0).getFdContent());
                    kmCollaboratePartnerInfo.setFdLatestRTime(kmCollaborateMainReplylist.get(0).getDocCreateTime());
                    // The count covers every matching reply, including those with empty content.
                    // For example, three replies with the newest "ok" at time T give fdLatestReply
                    // "ok", fdLatestRTime T and fdReplyCount 3.
                    kmCollaboratePartnerInfo.setFdReplyCount(Long.valueOf(kmCollaborateMainReplylist.size()));
                    kmCollaboratePartnerInfoService.update(kmCollaboratePartnerInfo);
                }
            }

        } catch (Exception e) {
            logger.error("执行旧数据迁移为空异常", e);
            // Rethrowing lets the framework see the failure instead of an OK result.
            throw new RuntimeException(e);
        }
        // Errors are logged and rethrown, so OK is returned only when all records were updated.
        // Records updated before a failure stay updated.
        return SysAdminTransferResult.OK;
    }
}
