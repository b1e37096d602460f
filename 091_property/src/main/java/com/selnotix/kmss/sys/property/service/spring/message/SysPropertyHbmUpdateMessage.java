/*
 * Marker message with no fields; its type alone triggers the hbm session rebuild.
 */
package com.selnotix.kmss.sys.property.service.spring.message;

public class SysPropertyHbmUpdateMessage implements ISysPropertyHbmMessage {

	private static final long serialVersionUID = -3320244078339970768L;

}
