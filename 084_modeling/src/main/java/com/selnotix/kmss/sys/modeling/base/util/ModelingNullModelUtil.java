/*
 * Checks whether a model reference can still be read, treating a Hibernate ObjectNotFoundException
 * or any other failure from getFdId as false.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.model.IBaseModel;

import org.hibernate.ObjectNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingNullModelUtil
{
	private static Logger logger = LoggerFactory.getLogger(ModelingNullModelUtil.class.getName());

	public static boolean modelIsNotNull(IBaseModel baseModel) {
		try {
			if (baseModel != null) {
				// Reading the id forces a lazy proxy to load, which fails if the row no longer
				// exists.
				baseModel.getFdId();
			}
			return true;
		} catch (ObjectNotFoundException objectNotFoundException) {
			if (logger.isDebugEnabled()) {
				logger.debug("判断model非空异常，{}",objectNotFoundException);
			}
			return false;
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("判断model非空异常，{}", e);
			}
			return false;
		}
	}
}
