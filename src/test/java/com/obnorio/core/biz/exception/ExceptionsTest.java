/*
 * Checks how ExceptionRequete, ExceptionDataAccess and ExceptionModifDel keep their parameters,
 * the SQL error code and message from an SQLException cause, and reads of parameters past the end
 * of the list.
 */
package com.obnorio.core.biz.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.SQLException;

import org.junit.Test;

public class ExceptionsTest {

    @Test
    public void requestExceptionKeepsTheQueryAndTheEntityLine() {
        SQLException source = new SQLException("ORA-00001: contrainte unique", "23000", ExceptionDataAccess.ORA_CONTRAINTE_UNIQUE);
        // The trace puts a driver frame before an entity frame. Parameter 1 is expected to be the
        // entity frame formatted as class.method(file:line), not the first frame.
        source.setStackTrace(new StackTraceElement[] {
            new StackTraceElement("oracle.jdbc.Driver", "execute", "Driver.java", 10),
            new StackTraceElement("fr.atiss.soft.metier.entite.Client", "save", "Client.java", 42)});
        ExceptionRequete exception = new ExceptionRequete(source, "INSERT INTO CLIENT VALUES (?)");

        assertEquals("Erreur d'exécution de la requête: INSERT INTO CLIENT VALUES (?)", exception.getMessage());
        assertEquals("INSERT INTO CLIENT VALUES (?)", exception.getParametre(0));
        assertEquals("fr.atiss.soft.metier.entite.Client.save(Client.java:42)", exception.getParametre(1));
        assertEquals(ExceptionDataAccess.ORA_CONTRAINTE_UNIQUE, exception.getCodeErreur());
        assertEquals("ORA-00001: contrainte unique", exception.getSqlMessage());
        // Without a query, the first parameter falls back to a fixed text.
        assertEquals("requête non spécifiée", new ExceptionRequete(new SQLException()).getParametre(0));
    }

    @Test
    public void dataAccessWithoutSqlCauseHasNoCode() {
        ExceptionDataAccess exception = new ExceptionDataAccess("Lecture impossible");
        // With no SQLException cause, the code is -1 and the SQL message is empty.
        assertEquals(-1, exception.getCodeErreur());
        assertEquals("", exception.getSqlMessage());
    }

    @Test
    public void parametersBeyondTheListAreEmpty() {
        ExceptionModifDel exception = new ExceptionModifDel("client 12");
        exception.addParametre("commande 3");
        assertEquals("client 12", exception.getParametre(0));
        // Index 2 is past the two parameters and reads as empty, while getParametresFrom(2) gives
        // null. From index 0, each parameter is bracketed and followed by two spaces.
        assertEquals("", exception.getParametre(2));
        assertEquals("[client 12]  [commande 3]  ", exception.getParametresFrom(0));
        assertNull(exception.getParametresFrom(2));
    }
}
