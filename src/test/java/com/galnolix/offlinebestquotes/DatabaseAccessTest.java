/*
 * Reads the bundled quotes table through DatabaseAccess. It checks that a type filter returns that
 * type's quotes in table order, and an empty list for a type that has no rows.
 */
package com.galnolix.offlinebestquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

    @Test
    public void quotesOfATypeComeBackInOrderAndNoneForAMissingType() {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        databaseAccess.open();
        List<String> sad = databaseAccess.getQuotes(" where type='Sad'");
        // 'null' is the four-letter text, not SQL NULL; no quote has that type, so an empty list
        // comes back rather than null.
        List<String> missing = databaseAccess.getQuotes(" where type='null'");
        databaseAccess.close();

        assertEquals(13, sad.size());
        assertEquals("Some goodbyes are written in silence.", sad.get(0));
        assertEquals("The night feels longest for the one who waits.", sad.get(12));
        assertTrue(missing.isEmpty());
    }
}
