/*
 * Checked exception that carries a PhaCaisseError category and its own message. getMessage falls
 * back to the category's default text when the stored message is null or empty.
 */
package com.obnorio.phacaisse.exception;

import com.obnorio.phacaisse.types.PhaCaisseError;

public class PhaCaisseException extends Exception {

  /**
   * serial id
   */
  private static final long serialVersionUID = -8209700598462889589L;

  private PhaCaisseError type;

  /**
   * Held apart from Throwable's message, since super is called without one; getMessage reads only
   * this field.
   */
  private String message;

  public PhaCaisseException(PhaCaisseError type, String message) {
    super();
    this.type = type;
    this.message = message;
  }

  public PhaCaisseException(PhaCaisseError type, String message, Exception ex) {
    super(ex);
    this.type = type;
    this.message = message;
  }

  public PhaCaisseError getType() {
    return type;
  }

  @Override
  public String getMessage() {
    if ((message == null || message.length() == 0) && type != null) {
      return type.getDefaultMessage();
    }
    return message;
  }

}
