package com.selnotix.kmss.sys.lbpm.engine.manager;

/**
 * A registered type, keyed by its type name and the model name it applies to ("*" for all
 * models; a model name matches by prefix).
 */
public abstract class AbstractType {

	private final String type;

	private final String modelName;

	public AbstractType(String type, String modelName) {
		this.type = type;
		this.modelName = modelName == null ? "*" : modelName;
	}

	public String getType() {
		return type;
	}

	public String getModelName() {
		return modelName;
	}

	/**
	 * Types are keyed by class, type name and model name, so a point loaded again when the plugin
	 * context refreshes registers no second copy.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		AbstractType other = (AbstractType) obj;
		return String.valueOf(type).equals(String.valueOf(other.type)) && modelName.equals(other.modelName);
	}

	@Override
	public int hashCode() {
		return String.valueOf(type).hashCode() * 31 + modelName.hashCode();
	}
}
