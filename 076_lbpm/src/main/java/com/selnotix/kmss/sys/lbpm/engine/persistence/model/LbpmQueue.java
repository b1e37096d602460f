/*
 * Concrete queue entity that adds nothing to AbstractQueue beyond a serialization id and the
 * InterceptFieldEnabled marker.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public class LbpmQueue extends AbstractQueue implements InterceptFieldEnabled {

    private static final long serialVersionUID = -6409885907492055552L;

}
