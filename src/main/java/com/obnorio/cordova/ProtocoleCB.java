/*
 * Payment protocol; DISPAY selects Concert, any other value Offizzy.
 */
package com.obnorio.cordova;

enum ProtocoleCB {
    OFFIZZY, DISPAY
}
