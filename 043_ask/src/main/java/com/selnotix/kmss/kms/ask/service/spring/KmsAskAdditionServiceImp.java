/*
 * Builds and saves a supplementary question entry from a submitted KmsAskAdditionForm. It stamps
 * the current time and the current user as creator, then attaches the entry either to an answer
 * post or to a topic. The injected DAOs are used only to load that parent, and the inherited
 * single-argument add then persists the entity and returns its result.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.dao.IKmsAskPostDao;
import com.selnotix.kmss.kms.ask.dao.IKmsAskTopicDao;
import com.selnotix.kmss.kms.ask.forms.KmsAskAdditionForm;
import com.selnotix.kmss.kms.ask.model.KmsAskAddition;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskAdditionService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 补充提问
 */
public class KmsAskAdditionServiceImp extends BaseServiceImp implements
        IKmsAskAdditionService {

    protected IKmsAskTopicDao kmsAskTopicDao;

    public void setKmsAskTopicDao(IKmsAskTopicDao kmsAskTopicDao) {
        this.kmsAskTopicDao = kmsAskTopicDao;
    }

    protected IKmsAskPostDao kmsAskPostDao;

    public void setKmsAskPostDao(IKmsAskPostDao kmsAskPostDao) {
        this.kmsAskPostDao = kmsAskPostDao;
    }

    @Override
	public String add(IExtendForm form, RequestContext requestContext)
            throws Exception {
        KmsAskAdditionForm kmsAskAdditionForm = (KmsAskAdditionForm) form;
        String fdKmsAskPostId = kmsAskAdditionForm.getFdKmsAskPostId();
        String fdKmsAskTopicId = kmsAskAdditionForm.getFdKmsAskTopicId();
        KmsAskAddition kmsAskAddition = new KmsAskAddition();
        kmsAskAddition.setDocCreateTime(new Date());
        kmsAskAddition.setDocContent(kmsAskAdditionForm.getDocContent());
        kmsAskAddition.setDocCreator(UserUtil.getUser());
        // A post id takes priority, so when both ids are filled only the post is linked. When
        // neither is filled, the addition is saved with no parent at all.
        if (StringUtil.isNotNull(fdKmsAskPostId)) {
            // The loaded object is stored as returned, so a lookup that finds nothing leaves the
            // post link null.
            KmsAskPost fdKmsAskPost = (KmsAskPost) kmsAskPostDao
                    .findByPrimaryKey(fdKmsAskPostId, null, true);
            kmsAskAddition.setFdKmsAskPost(fdKmsAskPost);
        } else if (StringUtil.isNotNull(fdKmsAskTopicId)) {
            KmsAskTopic fdKmsAskTopic = (KmsAskTopic) kmsAskTopicDao
                    .findByPrimaryKey(fdKmsAskTopicId, null, true);
            kmsAskAddition.setFdKmsAskTopic(fdKmsAskTopic);
        }
        // Persistence is delegated to the inherited add for the entity, not the form-based add.
        return this.add(kmsAskAddition);
    }
}
