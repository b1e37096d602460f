/*
 * Subclasses Spring Session's SpringSessionBackedSessionRegistry with no added behaviour, binding
 * its repository to one that stores MapSession objects and can find sessions by index name.
 */
package com.selnotix.kmss.sys.authentication.session.registry;

import org.springframework.session.FindByIndexNameSessionRepository;
import org.springframework.session.MapSession;
import org.springframework.session.security.SpringSessionBackedSessionRegistry;

public class KmssSpringSessionRegistry extends SpringSessionBackedSessionRegistry {


	public KmssSpringSessionRegistry(FindByIndexNameSessionRepository<MapSession> sessionRepository) {
		super(sessionRepository);
	}

}
