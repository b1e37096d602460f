package com.selnotix.kmss.framework.hibernate.extend;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** PartitionInterceptor's main names the partition after its sample table, and only that table. */
public class PartitionInterceptorMainTest {

	@Test
	public void mainAddsThePartition() throws Exception {
		String sql = KmssServer.printed(() -> PartitionInterceptor.main(new String[0]));
		assertTrue(sql, sql.contains("join ekp_1022.km_review_main_areader partition(p_2014) authallrea1_"));
		assertTrue(sql, sql.contains("from ekp_1022.km_review_main kmreviewma0_"));
	}
}
