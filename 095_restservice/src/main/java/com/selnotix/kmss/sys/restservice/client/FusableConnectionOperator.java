/*
 * Wraps the HttpClient socket connect step in a circuit breaker. connect packs the inherited
 * connect call into a ProtectedAction, hands it to the injected breaker, and turns whatever comes
 * back out as an exception into an IOException. One breaker instance is shared by every connect
 * this operator makes, whatever the host.
 */
package com.selnotix.kmss.sys.restservice.client;

import com.selnotix.kmss.util.breaker.CircuitBreaker;
import com.selnotix.kmss.util.breaker.ProtectedAction;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.http.HttpHost;
import org.apache.http.config.Lookup;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.conn.DefaultHttpClientConnectionOperator;
import org.apache.http.protocol.HttpContext;

class FusableConnectionOperator extends DefaultHttpClientConnectionOperator {

	

	/**
	 * Held for the operator's lifetime, so the connects to all hosts count against the same
	 * breaker.
	 */
	private final CircuitBreaker breaker;

	public FusableConnectionOperator(
			CircuitBreaker breaker,Lookup<ConnectionSocketFactory> socketFactoryRegistry, SchemePortResolver schemePortResolver,
			DnsResolver dnsResolver) {
		super(socketFactoryRegistry, schemePortResolver, dnsResolver);
		this.breaker = breaker;
	}

	@Override
	public void connect(final ManagedHttpClientConnection conn,
			final HttpHost host, final InetSocketAddress localAddress,
			final int connectTimeout, final SocketConfig socketConfig,
			final HttpContext context) throws IOException {
		
		ProtectedAction action = new ProtectedAction() {
			
			@Override
			public Object execute() throws Exception {
				// Needs the qualified super form, because a plain super call inside the anonymous
				// class would target ProtectedAction's side, not
				// DefaultHttpClientConnectionOperator.
				FusableConnectionOperator.super.connect(conn, host, localAddress, connectTimeout, socketConfig, context);
				return null;
			}

			// solve socket connection timeout
			@Override
			public boolean isBreakException(Exception e) {
				// Only a connect timeout is flagged as a breaking exception; refused connections
				// and other IO errors return false here.
				return e instanceof ConnectTimeoutException;
			}
		};
		try {
			this.breaker.execute(action);
		} catch (Exception e) {
			// IOExceptions, including ConnectTimeoutException, pass through unchanged; any other
			// exception, from the breaker or the action, is wrapped to fit connect's throws
			// clause.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new IOException(e);
			}
		}
	}

}
