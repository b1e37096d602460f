/*
 * Unchecked exception that carries a message and, optionally, a cause, so methods that throw it
 * need not declare it.
 */
package com.selnotix.kmss.sys.ftsearch.exception;

public class ClusterStatusException extends RuntimeException {

  private static final long serialVersionUID = -9203492585444110491L;

  public ClusterStatusException(String message) {
    super(message);
  }
  
  public ClusterStatusException(String message, Throwable cause) {
    super(message, cause);
  }
}
