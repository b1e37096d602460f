/*
 * Picks the statement batch implementation for Hibernate's JDBC coordinator, choosing between the
 * Kmss batching and non-batching variants by the effective batch size.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import org.hibernate.engine.jdbc.batch.internal.BatchBuilderImpl;
import org.hibernate.engine.jdbc.batch.spi.Batch;
import org.hibernate.engine.jdbc.batch.spi.BatchKey;
import org.hibernate.engine.jdbc.spi.JdbcCoordinator;
import org.hibernate.internal.SessionImpl;
import org.hibernate.resource.jdbc.spi.JdbcSessionOwner;

/**
 * 根据JDBC批量大小创建 KmssBatchingBatch 或 KmssNonBatchingBatch
 */
public class KmssBatchBuilder extends BatchBuilderImpl {
	private Batch setJdbcBatch(final BatchKey key, final JdbcCoordinator jdbcCoordinator){
        JdbcSessionOwner jdbcSessionOwner = jdbcCoordinator.getJdbcSessionOwner();
        SessionImpl sessionImpl = (SessionImpl)jdbcSessionOwner;
        sessionImpl.setJdbcBatchSize(1);
        return super.buildBatch(key,jdbcCoordinator);
    }

	private Batch setKmssBatchingBatch(final BatchKey key, final JdbcCoordinator jdbcCoordinator) {
		final Integer sessionJdbcBatchSize = jdbcCoordinator.getJdbcSessionOwner().getJdbcBatchSize();
		// A session-level batch size overrides the builder's configured default. With no session
		// value and a default of 20, a KmssBatchingBatch of size 20 is built; a size of 1 or less
		// gives a KmssNonBatchingBatch.
		final int jdbcBatchSizeToUse =
				sessionJdbcBatchSize == null ? super.getJdbcBatchSize() : sessionJdbcBatchSize;
		return jdbcBatchSizeToUse > 1 ?
		new KmssBatchingBatch(
				key,
				jdbcCoordinator,
				jdbcBatchSizeToUse ) : new KmssNonBatchingBatch( key, jdbcCoordinator );
	}

    @Override
    public Batch buildBatch(BatchKey key, JdbcCoordinator jdbcCoordinator) {
        // Every batch is chosen by setKmssBatchingBatch, never by the superclass's own selection.
        return setKmssBatchingBatch(key,jdbcCoordinator);
    }
}
