/*
 * Empty marker message the publisher sends to other cluster nodes.
 */
package com.selnotix.kmss.kms.log.part.message;

public class KmsLogHbmUpdateMessage implements IKmsLogHbmMessage {

	private static final long serialVersionUID = 2165777824784373595L;

}
