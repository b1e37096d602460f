/*
 * Wraps a JDBC connection so that each open one is recorded in a static map, with its opening time
 * and a Throwable that captures the opening stack. close and abort remove the entry, so the map
 * holds the wrappers not yet closed or aborted. The static methods copy that map to list open
 * connections or to dump those held longer than a threshold.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.commons.dbcp.DelegatingConnection;

/**
 * 登记打开位置的数据库连接包装：从打开到关闭期间保存打开时间和调用堆栈，
 * 用于统计活动连接数、排查长时间未关闭的连接
 */
public class ConnectionWraper extends DelegatingConnection {

	/**
	 * 按对象本身登记（DelegatingConnection的equals比较的是被包装的连接）
	 */
	private static final Map<ConnectionWraper, Throwable> OPENING = Collections
			.synchronizedMap(new IdentityHashMap<ConnectionWraper, Throwable>());

	private final long openTime = System.currentTimeMillis();

	public ConnectionWraper(Connection connection) {
		super(connection);
		// The Throwable is never thrown; it only captures the stack of the opening call together
		// with the time and the thread name.
		OPENING.put(this, new Throwable("Connection opened at "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(openTime))
				+ " by thread " + Thread.currentThread().getName()));
	}

	@Override
	public void close() throws SQLException {
		// The entry is removed before delegating, so a close that throws still drops it.
		OPENING.remove(this);
		super.close();
	}

	/**
	 * @return 当前未关闭的连接
	 */
	public static Collection<ConnectionWraper> getOpeningCollections() {
		// A synchronizedMap must be locked by hand while its keys are copied. The copy lets
		// callers iterate without holding the lock.
		synchronized (OPENING) {
			return new ArrayList<ConnectionWraper>(OPENING.keySet());
		}
	}

	/**
	 * @param dt 毫秒，只输出打开时长不少于该值的连接
	 * @return 这些连接的打开时长和打开时的调用堆栈
	 */
	public static String dumpActiveConnectionStackTrace(int dt) {
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		int count = 0;
		Map<ConnectionWraper, Throwable> opening;
		synchronized (OPENING) {
			opening = new IdentityHashMap<ConnectionWraper, Throwable>(OPENING);
		}
		for (Map.Entry<ConnectionWraper, Throwable> entry : opening.entrySet()) {
			long held = now - entry.getKey().openTime;
			// Connections held for less than dt milliseconds are skipped. With dt 60000, a
			// connection opened 90000 ms ago is listed and one opened 30000 ms ago is not.
			if (held < dt) {
				continue;
			}
			count++;
			Throwable trace = entry.getValue();
			sb.append(trace.getMessage()).append(", held ").append(held)
					.append("ms\n");
			for (StackTraceElement element : trace.getStackTrace()) {
				sb.append("\tat ").append(element).append('\n');
			}
		}
		return new StringBuilder("Active connections held at least ").append(dt)
				.append("ms: ").append(count).append('\n').append(sb).toString();
	}

	// JDBC 4.1

	@Override
	public void setSchema(String schema) throws SQLException {
		getDelegate().setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return getDelegate().getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		OPENING.remove(this);
		getDelegate().abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		getDelegate().setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return getDelegate().getNetworkTimeout();
	}

}
