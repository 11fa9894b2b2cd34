package com.obnorio.phacaisse.concert;

/**
 * Shared constants of the Concert protocol; 5000 is the default port number of the link.
 */
public class ProtocoleConcertConstants {

    /** Le port par defaut Concert */
    public static final int PORT_CONCERT_DEFAUT = 5000;
}
