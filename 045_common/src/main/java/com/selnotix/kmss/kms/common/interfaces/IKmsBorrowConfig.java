/*
 * Exposes the borrow switch and the borrow category lists, each held as a string.
 */
package com.selnotix.kmss.kms.common.interfaces;

//允许借阅
public interface IKmsBorrowConfig {
	public String getFdBorrowEnabled();

	public String getFdBorrowCategoryList();

	/**
	 * 借阅免书权分类
	 * 
	 * @return
	 */
	public String getFdBorrowAttAuthCategoryList();
}
