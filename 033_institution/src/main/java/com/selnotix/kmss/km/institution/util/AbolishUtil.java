/*
 * Resolves the ID of the abolish record tied to a knowledge document, given either the entity or
 * its form. The abolish service is fetched from Spring on first use and kept in a static field.
 */
package com.selnotix.kmss.km.institution.util;

import com.selnotix.kmss.km.institution.forms.KmInstitutionKnowledgeForm;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.util.SpringBeanUtil;

public class AbolishUtil {
	
	private static IKmInstitutionKnowledgeAbolishService kmInstitutionKnowledgeAbolishService = null;
	/**
	 * The null check is not synchronized, so concurrent first calls may each perform the bean
	 * lookup.
	 */
	public static IKmInstitutionKnowledgeAbolishService getKmInstitutionKnowledgeAbolishService() {
		if(kmInstitutionKnowledgeAbolishService == null) {
			kmInstitutionKnowledgeAbolishService = (IKmInstitutionKnowledgeAbolishService) SpringBeanUtil.getBean("kmInstitutionKnowledgeAbolishService");
		}
		return kmInstitutionKnowledgeAbolishService;
	}
	
	/**
	 * Returns null when doc is neither type, when no abolish record exists, or when the lookup
	 * throws, because the exception is only printed.
	 */
	public static String getAbolishId(Object doc) {
		String id = null;
		try {
			KmInstitutionKnowledgeAbolish abolish = null;
			if (doc instanceof KmInstitutionKnowledge) {
				abolish = getKmInstitutionKnowledgeAbolishService().getAbolishByDocId(((KmInstitutionKnowledge)doc).getFdId());
			}
			if (doc instanceof KmInstitutionKnowledgeForm) {
				abolish = getKmInstitutionKnowledgeAbolishService().getAbolishByDocId(((KmInstitutionKnowledgeForm)doc).getFdId());
			}
			if (abolish != null) {
				id = abolish.getFdId();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
