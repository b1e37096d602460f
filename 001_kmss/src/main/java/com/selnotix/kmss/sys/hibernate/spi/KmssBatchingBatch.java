/*
 * Passes a batch key, a JDBC coordinator and a batch size straight to Hibernate's BatchingBatch.
 * The protected constructor limits creation to subclasses and classes in this package.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import org.hibernate.engine.jdbc.batch.internal.BatchingBatch;
import org.hibernate.engine.jdbc.batch.spi.BatchKey;
import org.hibernate.engine.jdbc.spi.JdbcCoordinator;

/**
 * JDBC批量执行，批量大小由KmssBatchBuilder按会话设置决定；其余同BatchingBatch
 */
public class KmssBatchingBatch extends BatchingBatch {

	protected KmssBatchingBatch(BatchKey key, JdbcCoordinator jdbcCoordinator, int batchSize) {
		super(key, jdbcCoordinator, batchSize);
	}

}
