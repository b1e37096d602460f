/*
 * Reads a multi-document as a map by base id, and publishes one from a map.
 */
package com.selnotix.kmss.kms.common.interfaces;

import java.util.Map;

public interface IKmsKmatchCasePublish {

	public Map<String, Object> getMultidoc(String kmatchBaseId) throws Exception;

	public void addPublishMultidoc(Map<String, Object> multiDocMap) throws Exception;
}
