/*
 * Gets the JDBC Connection behind a Hibernate Session by keeping the one passed to a doWork
 * callback.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.sql.Connection;

import org.hibernate.Session;

public class ConnectionWrapper {

  private Connection connection;

  public  Connection getConnection(Session session) {
    session.doWork(connection -> ConnectionWrapper.this.connection = connection);
    return connection;
  }

  public static ConnectionWrapper getInstance() {
    return new ConnectionWrapper();
  }

}
