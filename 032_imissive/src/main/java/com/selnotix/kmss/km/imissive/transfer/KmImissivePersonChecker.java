package com.selnotix.kmss.km.imissive.transfer;

/**
 * Checker of the reordering of the send documents' receiving persons.
 */
public class KmImissivePersonChecker extends KmImissiveChecker {
}
