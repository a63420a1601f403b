/*
 * Unchecked base exception whose four constructors pass straight to RuntimeException's.
 */
package com.taldarex.captu;

public class CaptuException extends RuntimeException {

  private static final long serialVersionUID = -4370653671524371434L;

  public CaptuException() {
  }

  public CaptuException(String detailMessage) {
    super(detailMessage);
  }

  public CaptuException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public CaptuException(Throwable throwable) {
    super(throwable);
  }
}
