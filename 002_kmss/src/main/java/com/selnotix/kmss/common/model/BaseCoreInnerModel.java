package com.selnotix.kmss.common.model;

/**
 * A model that belongs to a main document of another module (attachments, read logs, ...):
 * fdModelName is the main model's class name, fdModelId its id, fdKey tells apart several kinds
 * of such models on one document (see IBaseCoreDao.getCoreModels).
 */
public abstract class BaseCoreInnerModel extends BaseModel implements IBaseCoreInnerModel {

	private static final long serialVersionUID = 1L;

	protected String fdModelName;

	protected String fdModelId;

	protected String fdKey;

	@Override
	public String getFdModelName() {
		return fdModelName;
	}

	@Override
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public String getFdModelId() {
		return fdModelId;
	}

	@Override
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/** the model's simple class name */
	@Override
	public String getMechanismName() {
		return org.hibernate.Hibernate.getClass(this).getSimpleName();
	}
}
