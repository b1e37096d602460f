/*
 * Contract for a publish step keyed by a year-month string, notifying cluster nodes.
 */
package com.selnotix.kmss.kms.log.part.message;

/**
 * 集群通知hibernate
 * 
 */
public interface IKmsLogHbmMessagePublisher {

	public void publishMessage(String yearMonth) throws Exception;
	
}
