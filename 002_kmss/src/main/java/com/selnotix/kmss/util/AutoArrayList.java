package com.selnotix.kmss.util;

import java.util.ArrayList;

/**
 * A list that grows when an index past its end is read, filling the new places with new objects
 * of its element class, so that a request parameter such as "items[3].fdName" can be bound.
 */
@SuppressWarnings("rawtypes")
public class AutoArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private final Class elementClass;

	/** a list without an element class: it does not grow on reading, as a plain list */
	public AutoArrayList() {
		this(null);
	}

	public AutoArrayList(Class elementClass) {
		this.elementClass = elementClass;
	}

	public Class getElementClass() {
		return elementClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	public E get(int index) {
		while (elementClass != null && index >= size()) {
			try {
				add((E) elementClass.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create " + elementClass.getName(), e);
			}
		}
		return super.get(index);
	}
}
