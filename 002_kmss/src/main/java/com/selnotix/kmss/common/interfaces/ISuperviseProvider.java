package com.selnotix.kmss.common.interfaces;

import net.sf.json.JSONObject;

/**
 * What the supervision module offers documents (by model id and class name) that are put under
 * supervision.
 */
public interface ISuperviseProvider {

	/** The supervision of the document. */
	public JSONObject getSupervise(String fdModelId, String fdModelName) throws Exception;

	/** Confirms the supervision of the document. */
	public void updateConfirmSupervise(String fdModelId, String fdModelName) throws Exception;

	/** Deletes the supervision of the document. */
	public void deleteSupervise(String fdModelId, String fdModelName) throws Exception;
}
