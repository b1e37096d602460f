/*
 * Collects messages under property names in a LinkedHashMap of lists. Messages keep their
 * insertion order within a property, and properties keep the order in which they were first added.
 * The copy constructor and add(ActionMessages) append another collection message by message
 * through add(property, message), sharing the ActionMessage objects but not the lists.
 */
package com.selnotix.kmss.web.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages grouped by the property they belong to, in the order the properties were first used.
 * BaseAction.saveMessages / saveErrors put them in the request for the page.
 */
public class ActionMessages implements Serializable {

	private static final long serialVersionUID = 6923450236811L;

	/**
	 * The property of messages that belong to no field.
	 */
	public static final String GLOBAL_MESSAGE = "com.selnotix.kmss.web.action.GLOBAL_MESSAGE";

	protected Map<String, List<ActionMessage>> messages = new LinkedHashMap<String, List<ActionMessage>>();

	public ActionMessages() {
		super();
	}

	public ActionMessages(ActionMessages messages) {
		super();
		add(messages);
	}

	/**
	 * Duplicates are kept, so adding the same message twice lists it twice.
	 */
	public void add(String property, ActionMessage message) {
		List<ActionMessage> list = messages.get(property);
		if (list == null) {
			list = new ArrayList<ActionMessage>();
			messages.put(property, list);
		}
		list.add(message);
	}

	public void add(ActionMessages actionMessages) {
		if (actionMessages == null) {
			return;
		}
		for (Map.Entry<String, List<ActionMessage>> entry : actionMessages.messages
				.entrySet()) {
			for (ActionMessage message : entry.getValue()) {
				add(entry.getKey(), message);
			}
		}
	}

	/**
	 * @return all messages, property by property
	 */
	public Iterator<ActionMessage> get() {
		// Copies all messages into a new list, so this iterator sees a snapshot. In contrast,
		// get(property) returns the live list's iterator, whose remove changes this collection.
		List<ActionMessage> all = new ArrayList<ActionMessage>();
		for (List<ActionMessage> list : messages.values()) {
			all.addAll(list);
		}
		return all.iterator();
	}

	public Iterator<ActionMessage> get(String property) {
		List<ActionMessage> list = messages.get(property);
		if (list == null) {
			return Collections.<ActionMessage> emptyList().iterator();
		}
		return list.iterator();
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	/**
	 * Counts messages, not properties: two messages under one property and one under another give
	 * 3.
	 */
	public int size() {
		int total = 0;
		for (List<ActionMessage> list : messages.values()) {
			total += list.size();
		}
		return total;
	}

	public int size(String property) {
		List<ActionMessage> list = messages.get(property);
		return list == null ? 0 : list.size();
	}

	@Override
	public String toString() {
		return messages.toString();
	}
}
