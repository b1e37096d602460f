package com.selnotix.kmss.kms.common.interfaces;

/**
 * Implemented by category models that carry a borrow switch and an attachment-auth borrow
 * switch, each held as a string.
 */
public interface IKmsBorrowCategoryModel {
    /**
     * TRUE:是，FALSE：否
     *
     * @return
     */
    public String getFdBorrowFlag();

    /**
     * 附件权限借阅标识
     *
     * @return
     */
    public String getFdBorrowAttAuthFlag();

}
