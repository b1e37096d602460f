/*
 * Base class giving data objects copying, comparison and text output built on reflection. clone
 * copies properties shallowly through BeanUtils, deepClone round-trips the object through Java
 * serialization, and assign and assignTo copy properties in either direction. compareTo and
 * toString walk fields reflectively. Checked failures from BeanUtils are rethrown as unchecked
 * RuntimeException.
 */
package com.selnotix.kmss.third.ftsearch.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractDTO implements Comparable<AbstractDTO>, Cloneable, Serializable {

	/**
	 * Field serialVersionUID.
	 */
	private static final long serialVersionUID = 8145307829320045081L;

	public AbstractDTO() {
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public AbstractDTO clone() {
		try {
			// Shallow copy: objects referenced by properties are shared between original and
			// clone.
			return (AbstractDTO) BeanUtils.cloneBean(this);
		} catch (Exception e) {
			throw new RuntimeException("Clone Error.", e);
		}
	}

	/**
	 * 和clone()的区别是，AbstractDTO中的深度关联属性也是一个复制的AbstractDTO对象
	 * ,而不是同一个AbstractDTO对象引用。
	 */
	@SuppressWarnings("resource")
	public AbstractDTO deepClone() throws ClassNotFoundException, IOException {
		// Every object reachable from this one must be Serializable, or writeObject throws
		// NotSerializableException.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(this);
		ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
		ObjectInputStream oi = new ObjectInputStream(bi);
		return (AbstractDTO) oi.readObject();
	}

	/**
	 * 和clone()的区别是，不但要赋值，而且不new新的AbstractDTO对象。
	 */
	public void assign(AbstractDTO src) {
		try {
			BeanUtils.copyProperties(this, src);
		} catch (Exception e) {
			throw new RuntimeException("Assign Error.", e);
		}
	}

	public void assignTo(AbstractDTO target) {
		try {
			BeanUtils.copyProperties(target, this);
		} catch (Exception e) {
			throw new RuntimeException("AssignTo Error.", e);
		}
	}

	public int compareTo(AbstractDTO target) throws ClassCastException {
		// A null argument sorts before this object.
		if (target == null)
			return 1;
		// The two classes must be identical, so comparing a subclass with its parent throws
		// ClassCastException.
		if (!(this.getClass().isAssignableFrom(target.getClass()) && target.getClass().isAssignableFrom(this.getClass()))) {
			throw new ClassCastException();
		}
		// Compares non-static, non-transient fields in order and stops at the first one that
		// differs.
		return CompareToBuilder.reflectionCompare(this, target);
	}

	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
