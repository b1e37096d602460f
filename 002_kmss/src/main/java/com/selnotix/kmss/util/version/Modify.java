/*
 * Carries one modify entry of a version.xml as VersionXMLUtil reads it. Author, description and
 * baseline are trimmed text, or null when absent, and the revision time is parsed from yyyy-MM-dd.
 */
package com.selnotix.kmss.util.version;

import java.util.Date;

/**
 * One change listed in a module's version.xml: &lt;modify&gt; with &lt;author&gt;,
 * &lt;description&gt;, &lt;revision-time&gt; (yyyy-MM-dd) and &lt;baseline&gt;.
 */
public class Modify {

	private String author;

	private String description;

	/**
	 * Null when revision-time is absent or empty; otherwise midnight of that day in the default
	 * time zone.
	 */
	private Date revisionTime;

	private String baseline;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getRevisionTime() {
		return revisionTime;
	}

	public void setRevisionTime(Date revisionTime) {
		this.revisionTime = revisionTime;
	}

	public String getBaseline() {
		return baseline;
	}

	public void setBaseline(String baseline) {
		this.baseline = baseline;
	}
}
