/*
 * Records an agreement on an answer post by the current user and raises the post's agree counter.
 * The post id comes from the fdPostId request parameter, and the form supplies only the id for the
 * new agree record.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.model.KmsAskAgree;
import com.selnotix.kmss.kms.ask.model.KmsAskPost;
import com.selnotix.kmss.kms.ask.service.IKmsAskAgreeService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsAskAgreeServiceImp extends BaseServiceImp implements
        IKmsAskAgreeService {

    protected IKmsAskPostService kmsAskPostService;

    public void setKmsAskPostService(IKmsAskPostService kmsAskPostService) {
        this.kmsAskPostService = kmsAskPostService;
    }

    @Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
        String fdPostId = requestContext.getParameter("fdPostId");
        String fdId = "";
        // With no post id, or an id that finds no post, nothing is saved and an empty string is
        // returned.
        if (StringUtil.isNotNull(fdPostId)) {
            KmsAskPost fdKmsAskPost = (KmsAskPost) kmsAskPostService
                    .findByPrimaryKey(fdPostId, null, true);
            if (fdKmsAskPost != null) {
                KmsAskAgree kmsAskAgree = new KmsAskAgree();
                kmsAskAgree.setFdId(form.getFdId());
                kmsAskAgree.setFdAgreeTime(new Date());
                kmsAskAgree.setFdKmsAskPost(fdKmsAskPost);
                kmsAskAgree.setFdPoster(UserUtil.getUser());
                // The agree record is saved before the counter changes, so the returned value
                // comes from saving the agree record rather than the post.
                fdId = this.add(kmsAskAgree);
                // A missing count is treated as zero, so null becomes 1 and 4 becomes 5. The post
                // is then written back through its service.
                int fdAgreeNum = fdKmsAskPost.getFdAgreeNum() == null ? 1
                        : fdKmsAskPost.getFdAgreeNum() + 1;
                fdKmsAskPost.setFdAgreeNum(fdAgreeNum);
                kmsAskPostService.update(fdKmsAskPost);
            }
        }
        return fdId;
    }
}
