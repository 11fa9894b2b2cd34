package com.obnorio.cordova;

/**
 * Simple POJO pour la modélisation d'un ticket CB.
 */
class TicketCB {

  /**
   * Null when a Dispay ticket is neither a client nor a merchant ticket.
   */
  private final TypeTicketCB typeTicketCB;

  private final String data;

  public TicketCB(final TypeTicketCB typeTicketCB, final String data) {
    this.typeTicketCB = typeTicketCB;
    this.data = data;
  }

  public String getData() {
    return data;
  }

  public TypeTicketCB getTypeTicketCB() {
    return typeTicketCB;
  }
}
