/*
 * Contract for writing a Hibernate mapping file for a given year-month value.
 */
package com.selnotix.kmss.kms.log.part.builder;

public interface IKmsLogHbmBuilder {
	/**
	 * 构建Hbm为文件
	 */
	public void build(String yearMonth) throws Exception;

}
