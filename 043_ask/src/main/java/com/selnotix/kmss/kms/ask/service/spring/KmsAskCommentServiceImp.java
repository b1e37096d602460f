/*
 * Adds and deletes comments on an answer post while keeping the post's fdCommentNum counter in
 * step. Both methods take the post id and comment data from the request rather than the form. They
 * load the post through the DAO, change the comment and then write the new count back to the post.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.dao.IKmsAskPostDao;
import com.selnotix.kmss.kms.ask.model.KmsAskComment;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.service.IKmsAskCommentService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsAskCommentServiceImp extends
        BaseServiceImp implements
        IKmsAskCommentService {

    protected IKmsAskPostDao kmsAskPostDao;

    public void setKmsAskPostDao(IKmsAskPostDao kmsAskPostDao) {
        this.kmsAskPostDao = kmsAskPostDao;
    }

    @Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
        // The comment is built here only when both fdPostId and docContent are present and the
        // post exists. Otherwise the inherited form-based add runs and the counter is left
        // unchanged.
        String fdPostId = requestContext.getParameter("fdPostId");
        String docContent = requestContext.getRequest().getParameter(
                "docContent");
        if (StringUtil.isNotNull(fdPostId) && StringUtil.isNotNull(docContent)) {
            KmsAskPost fdKmsAskPost = (KmsAskPost) kmsAskPostDao
                    .findByPrimaryKey(fdPostId);
            if (fdKmsAskPost != null) {
                KmsAskComment kmsAskComment = new KmsAskComment();
                kmsAskComment.setDocContent(docContent);
                kmsAskComment.setFdCommentTime(new Date());
                kmsAskComment.setFdKmsAskPost(fdKmsAskPost);
                kmsAskComment.setFdPoster(UserUtil.getUser());
                this.add(kmsAskComment);
                // A null count is first set to 0, so the increment below gives 1, and a stored 3
                // becomes 4.
                if (fdKmsAskPost.getFdCommentNum() == null) {
                    fdKmsAskPost.setFdCommentNum(new Integer("0"));
                }
                fdKmsAskPost.setFdCommentNum(new Integer(fdKmsAskPost
                        .getFdCommentNum().intValue() + 1));
                kmsAskPostDao.update(fdKmsAskPost);
                // Returns the id read from the comment after it has been saved.
                return kmsAskComment.getFdId();
            }
        }
        return super.add(form, requestContext);
    }

    @Override
	public void deleteComment(IExtendForm form, RequestContext requestContext)
            throws Exception {
        // Deletes a comment and lowers the post's count. Nothing happens unless fdPostId names an
        // existing post and fdCommentId is present.
        String fdPostId = requestContext.getParameter("fdPostId");
        String fdCommentId = requestContext.getParameter("fdCommentId");
        // Starts at zero, so a post with no stored count is saved with 0 after a delete.
        int fdCommentNum = new Integer("0");
        if (StringUtil.isNotNull(fdPostId)) {
            KmsAskPost fdKmsAskPost = (KmsAskPost) kmsAskPostDao
                    .findByPrimaryKey(fdPostId);
            if (fdKmsAskPost != null) {
                if (StringUtil.isNotNull(fdCommentId)) {
                    // The comment is removed before the counter is recomputed and the post is
                    // updated.
                    this.delete(fdCommentId);
                    if (fdKmsAskPost.getFdCommentNum() != null) {
                        // Subtracts one from the stored count, so 5 becomes 4.
                        fdCommentNum = new Integer(fdKmsAskPost.getFdCommentNum()
                                .intValue() - 1);
                    }
                    fdKmsAskPost.setFdCommentNum(fdCommentNum);
                    kmsAskPostDao.update(fdKmsAskPost);
                }
            }
        }
    }
}
