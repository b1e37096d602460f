/*
 * Model contract that adds a comment count, held as an Integer, to the shared comment model
 * contract.
 */
package com.selnotix.kmss.kms.common.interfaces.comment;

/**
 * 评论计数
 */
public interface IKmsCommentCountModel extends IKmsCommentModel {

    public Integer getDocCommentCount();

    public void setDocCommentCount(Integer docCommentCount);

}
