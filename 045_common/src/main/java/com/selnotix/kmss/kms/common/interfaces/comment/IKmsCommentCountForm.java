/*
 * Form contract that adds a comment count, held as a string, to the shared comment form contract.
 */
package com.selnotix.kmss.kms.common.interfaces.comment;

/**
 * 评论计数
 */
public interface IKmsCommentCountForm extends IKmsCommentForm {

    public String getDocCommentCount();

    public void setDocCommentCount(String docCommentCount);

}
