package com.selnotix.kmss.km.imissive.transfer;

/**
 * Checker of the transfer of the send documents' receiving units.
 */
public class KmImissiveUnitChecker extends KmImissiveChecker {
}
