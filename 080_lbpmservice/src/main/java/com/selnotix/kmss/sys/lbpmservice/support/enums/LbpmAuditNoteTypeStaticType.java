/*
 * Fixed set of eight audit-note filter types, each constant pairing a string code with a resource
 * key; both are set once in the constructor and only read through getters.
 */
package com.selnotix.kmss.sys.lbpmservice.support.enums;

public enum LbpmAuditNoteTypeStaticType {

	REVIEWNOTEREADING("1", "sys-xform-base:Designer_Lang.auditshow_filterNote_reviewNoteReading"),

	REVIEWNOTEINSTRUCTION("2", "sys-xform-base:Designer_Lang.auditshow_filterNote_reviewNoteInstruction"),

	PERSONDISTRIBUTESOPINIONS("3", "sys-xform-base:Designer_Lang.auditshow_filterNote_personDistributesOpinions"),

	MEMBERSSENDOPINIONS("4", "sys-xform-base:Designer_Lang.auditshow_filterNote_membersSendOpinions"),

	PERSONCHARGEOPINIONS("5", "sys-xform-base:Designer_Lang.auditshow_filterNote_personChargeOpinions"),

	SUGGESTIONSOPINIONS("6", "sys-xform-base:Designer_Lang.auditshow_filterNote_suggestionsOpinions"),

	PROCESSINGRESULT("7", "sys-xform-base:Designer_Lang.auditshow_filterNote_processingResult"),

	REMARKSOPINIONS("8", "sys-xform-base:Designer_Lang.auditshow_filterNote_remarksOpinions");

	/**
	 * Codes run from "1" to "8" in declaration order; nothing in the enum checks that they stay
	 * distinct.
	 */
	private final String code;

	/**
	 * A lookup key in prefix:key form, not display text; a caller has to resolve it to get a
	 * label.
	 */
	private final String resourceKey;

	private LbpmAuditNoteTypeStaticType(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;
	}

	public String getCode() {
		return code;
	}

	public String getResourceKey() {
		return resourceKey;
	}
}
