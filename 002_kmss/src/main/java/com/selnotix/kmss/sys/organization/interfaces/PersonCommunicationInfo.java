package com.selnotix.kmss.sys.organization.interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-mail addresses and mobile numbers of a set of persons, grouped by each person's
 * preferred language, with the languages met.
 */
public class PersonCommunicationInfo {

	private Map<String, List> emails = new HashMap<String, List>();

	private Map<String, List> mobileNums = new HashMap<String, List>();

	private List<String> defaultLangs = new ArrayList<String>();

	/**
	 * Every address, whatever the language.
	 */
	public List getEmails() {
		return all(emails);
	}

	public List getEmails(String lang) {
		return emails.get(lang);
	}

	public void setEmails(Map emails) {
		this.emails = emails;
	}

	/**
	 * Adds the addresses to those of the language.
	 */
	public void setEmails(String lang, List list) {
		add(emails, lang, list);
	}

	public List getMobileNums() {
		return all(mobileNums);
	}

	public List getMobileNums(String lang) {
		return mobileNums.get(lang);
	}

	public void setMobileNums(Map mobileNums) {
		this.mobileNums = mobileNums;
	}

	public void setMobileNums(String lang, List list) {
		add(mobileNums, lang, list);
	}

	public List<String> getDefaultLangs() {
		return defaultLangs;
	}

	public void setDefaultLangs(List<String> defaultLangs) {
		this.defaultLangs = defaultLangs;
	}

	private List all(Map<String, List> map) {
		List rtn = new ArrayList();
		for (List list : map.values()) {
			rtn.addAll(list);
		}
		return rtn;
	}

	private void add(Map<String, List> map, String lang, List list) {
		List old = map.get(lang);
		if (old == null) {
			map.put(lang, new ArrayList(list));
		} else {
			old.addAll(list);
		}
		if (!defaultLangs.contains(lang)) {
			defaultLangs.add(lang);
		}
	}
}
