package com.selnotix.kmss.km.imissive.transfer;

/**
 * Checker of the transfer of old missive data.
 */
public class KmImissiveOldChecker extends KmImissiveChecker {
}
