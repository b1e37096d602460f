package com.selnotix.kmss.km.imeeting.synchro;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the persons whose meetings are being taken in from outside systems right now.
 */
public class IMeetingSynchroService {

	private static final Set<String> syncroingPersons = Collections.synchronizedSet(new HashSet<String>());

	public static void addSyncroingPerson(String personId) {
		syncroingPersons.add(personId);
	}

	public static void removeSyncroingPerson(String personId) {
		syncroingPersons.remove(personId);
	}
}
