package com.selnotix.kmss.framework.hibernate.extend;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** PartitionInterceptor's main names the partition after its sample table, and only that table. */
public class PartitionInterceptorMainTest {

	@Test
	public void mainAddsThePartition() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			PartitionInterceptor.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String sql = bytes.toString("UTF-8");
		assertTrue(sql, sql.contains("join ekp_1022.km_review_main_areader partition(p_2014) authallrea1_"));
		assertTrue(sql, sql.contains("from ekp_1022.km_review_main kmreviewma0_"));
	}
}
