package com.selnotix.kmss.kms.common.interfaces.comment;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 评论点赞点踩公用
 */
public interface IKmsCommentModel extends IBaseModel {

}
