/*
 * Contract for building a KmssJobLogger from a job class and subject.
 */
package com.selnotix.kmss.sys.log.interfaces;

import com.selnotix.kmss.sys.log.service.spring.KmssJobLogger;

public interface IKmssJobLoggerFactory {

	public KmssJobLogger createInstance(Class jobClass, String subject);

}
