/*
 * Subclass of Hibernate's NonBatchingBatch that adds no behaviour; its protected constructor hands
 * the batch key and JDBC coordinator to the parent.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import org.hibernate.engine.jdbc.batch.internal.NonBatchingBatch;
import org.hibernate.engine.jdbc.batch.spi.BatchKey;
import org.hibernate.engine.jdbc.spi.JdbcCoordinator;

public class KmssNonBatchingBatch extends NonBatchingBatch {

    protected KmssNonBatchingBatch(BatchKey key, JdbcCoordinator jdbcCoordinator) {
        super(key, jdbcCoordinator);
    }

}
