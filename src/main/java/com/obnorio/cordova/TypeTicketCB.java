/*
 * Ticket recipient, sent by enum name as typeTicket in the ticket JSON.
 */
package com.obnorio.cordova;

enum TypeTicketCB {
    CLIENT, COMMERCANT
}
