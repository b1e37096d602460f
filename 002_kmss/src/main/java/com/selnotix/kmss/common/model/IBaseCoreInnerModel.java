package com.selnotix.kmss.common.model;

/**
 * A model that belongs to a main document of another module, which it names by its model class
 * name and id.
 */
public interface IBaseCoreInnerModel extends IBaseModel {

	public String getFdModelName();

	public void setFdModelName(String fdModelName);

	public String getFdModelId();

	public void setFdModelId(String fdModelId);

	/** the name of the mechanism the model belongs to, as the operation log records it */
	public String getMechanismName();
}
