package com.selnotix.kmss.common.model;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.engine.spi.PersistentAttributeInterceptor;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.IDGenerator;

/**
 * Base of the domain models: the id, generated on first read when none is set, the data
 * dictionary entry, and the dynamic and custom property values. Two models are equal when they
 * are of the same class and have the same id.
 */
public abstract class BaseModel implements IBaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdId;

	private transient SysDictModel sysDictModel;

	protected Map<String, String> dynamicMap = new HashMap<String, String>();

	private CustomPropList customPropList = new CustomPropList();

	/** set by Hibernate on models that declare lazy fields (InterceptFieldEnabled) */
	private transient PersistentAttributeInterceptor attributeInterceptor;

	private transient net.sf.cglib.transform.impl.InterceptFieldCallback interceptFieldCallback;

	@Override
	public String getFdId() {
		if (fdId == null) {
			fdId = IDGenerator.generateID();
		}
		return fdId;
	}

	@Override
	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/** Nothing is derived by default. */
	@Override
	public void recalculateFields() {
	}

	/** Null until a dictionary is set: the metadata parser then loads it through the model's loader. */
	@Override
	public SysDictModel getSysDictModel() {
		return sysDictModel;
	}

	@Override
	public void setSysDictModel(SysDictModel sysDictModel) {
		this.sysDictModel = sysDictModel;
	}

	/** No form property is mapped by default: properties go to the form ones of the same name. */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		return new ModelToFormPropertyMap();
	}

	@Override
	public Map<String, String> getDynamicMap() {
		return dynamicMap;
	}

	public void setDynamicMap(Map<String, String> dynamicMap) {
		this.dynamicMap = dynamicMap;
	}

	@Override
	public Map<String, Object> getCustomPropMap() {
		return customPropList.getCustomPropMap();
	}

	public void setCustomPropMap(Map<String, Object> customPropMap) {
		customPropList.setCustomPropMap(customPropMap);
	}

	public CustomPropList getCustomPropList() {
		return customPropList;
	}

	public void setCustomPropList(CustomPropList customPropList) {
		this.customPropList = customPropList == null ? new CustomPropList() : customPropList;
	}

	public PersistentAttributeInterceptor $$_hibernate_getInterceptor() {
		return attributeInterceptor;
	}

	public void $$_hibernate_setInterceptor(PersistentAttributeInterceptor interceptor) {
		this.attributeInterceptor = interceptor;
	}

	public net.sf.cglib.transform.impl.InterceptFieldCallback getInterceptFieldCallback() {
		return interceptFieldCallback;
	}

	public void setInterceptFieldCallback(net.sf.cglib.transform.impl.InterceptFieldCallback callback) {
		this.interceptFieldCallback = callback;
	}

	/**
	 * The value of a lazy field: read through the interceptor that Hibernate set, which loads the
	 * field on first access; the field's own value when there is none.
	 */
	protected Object readLazyField(String fieldName, Object value) {
		if (attributeInterceptor != null) {
			return attributeInterceptor.readObject(this, fieldName, value);
		}
		if (interceptFieldCallback != null) {
			return interceptFieldCallback.readObject(this, fieldName, value);
		}
		return value;
	}

	/** The value to keep for a lazy field, after the interceptor has seen the write. */
	protected Object writeLazyField(String fieldName, Object oldValue, Object newValue) {
		if (attributeInterceptor != null) {
			return attributeInterceptor.writeObject(this, fieldName, oldValue, newValue);
		}
		if (interceptFieldCallback != null) {
			return interceptFieldCallback.writeObject(this, fieldName, oldValue, newValue);
		}
		return newValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof IBaseModel)) {
			return false;
		}
		if (org.hibernate.Hibernate.getClass(this) != org.hibernate.Hibernate.getClass(obj)) {
			return false;
		}
		String id = getFdId();
		return id != null && id.equals(((IBaseModel) obj).getFdId());
	}

	@Override
	public int hashCode() {
		String id = getFdId();
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getName() + "[fdId=" + fdId + "]";
	}
}
