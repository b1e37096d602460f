package com.selnotix.kmss.kms.common.interfaces;

/**
 * Implemented by category models that carry a borrow switch held as a string.
 */
public interface IKmsBorrowCategoryModel {
    /**
     * TRUE:是，FALSE：否
     *
     * @return
     */
    public String getFdBorrowFlag();

}
