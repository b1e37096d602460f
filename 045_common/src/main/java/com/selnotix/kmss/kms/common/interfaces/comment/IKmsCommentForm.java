package com.selnotix.kmss.kms.common.interfaces.comment;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * 评论点赞点踩公用
 */
public interface IKmsCommentForm extends IExtendForm {

}
