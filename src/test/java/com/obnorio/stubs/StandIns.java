package com.obnorio.stubs;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Starts the stand-ins inside the test JVM on their usual ports, bound to 127.0.0.1 only so that
 * other loopback addresses have nothing listening; a stand-in already started there (by another
 * class loader of the same JVM) is kept.
 */
public final class StandIns {

    public interface Ouverture {
        ServerSocket ouvrir() throws Exception;
    }

    public interface Service {
        void serve(ServerSocket server) throws Exception;
    }

    private StandIns() {
    }

    public static void concert() throws Exception {
        demarrer(() -> new ServerSocket(5000, 50, InetAddress.getLoopbackAddress()), ConcertTerminal::serve);
    }

    public static void sarex() throws Exception {
        demarrer(() -> new ServerSocket(9010, 50, InetAddress.getLoopbackAddress()), SarexDaemon::serve);
    }

    public static void mmrTls() throws Exception {
        demarrer(() -> OffizzyMmr.tlsServer(10092), server -> OffizzyMmr.serve(server, false));
    }

    public static void mmrPlain() throws Exception {
        demarrer(() -> new ServerSocket(9093, 50, InetAddress.getLoopbackAddress()), server -> OffizzyMmr.serve(server, true));
    }

    private static void demarrer(Ouverture ouverture, Service service) throws Exception {
        try {
            start(ouverture.ouvrir(), service);
        } catch (BindException e) {
            // Déjà démarré dans cette JVM.
        }
    }

    /** Serves on a daemon thread; the accept loop ends when the server socket is closed. */
    public static ServerSocket start(ServerSocket server, Service service) {
        Thread thread = new Thread(() -> {
            try {
                service.serve(server);
            } catch (Exception e) {
                // Socket fermée.
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
