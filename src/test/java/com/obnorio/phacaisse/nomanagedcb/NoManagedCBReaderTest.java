/*
 * With NoManagedCBReader, init returns SUCCESS and a 1234 debit returns the empty string, even
 * though the test starts no server and no reader.
 */
package com.obnorio.phacaisse.nomanagedcb;

import static org.junit.Assert.assertEquals;

import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.TypeAuthorisation;

import org.junit.Test;

public class NoManagedCBReaderTest {

    @Test
    public void initAndDebitSucceedWithoutAnyReader() throws Exception {
        NoManagedCBReader lecteur = new NoManagedCBReader();
        assertEquals(InitStatus.SUCCESS, lecteur.init(7, TypeAuthorisation.NEVER, 0, "1234567", 0));
        assertEquals("", lecteur.debit(1234, "42"));
    }
}
