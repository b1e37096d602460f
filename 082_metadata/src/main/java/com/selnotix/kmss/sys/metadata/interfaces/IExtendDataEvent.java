/*
 * Callbacks for a model with extension fields: on init with the request, and on add, update and
 * delete. Each callback also receives the parser.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;

public interface IExtendDataEvent {

	public void onInit(RequestContext request,IExtendDataModel model, ISysMetadataParser parser) throws Exception;

	public void onAdd(IExtendDataModel model, ISysMetadataParser parser) throws Exception;

	public void onUpdate(IExtendDataModel model, ISysMetadataParser parser) throws Exception;

	public void onDelete(IExtendDataModel model, ISysMetadataParser parser) throws Exception;
}
