/*
 * Checks that ScrollHorizontallyPref and ChangesViewBooleanProperty read system properties on
 * every call, so a property set after construction changes the next result on the same instances.
 * The finally block clears all three keys so later tests in the same JVM start from defaults.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Preferences read from system properties on every call.
 */
class PreferencesTest {
    @Test
    void preferencesAreReadFromSystemProperties() {
        final ScrollHorizontallyPref scroll = new ScrollHorizontallyPref();
        final ChangesViewBooleanProperty diffBinaryFiles = new ChangesViewBooleanProperty();
        try {
            // With no property set, the scroll preference is expected to default to 2.
            assertEquals(2, scroll.getValue());
            System.setProperty("changesView.scrollHorizontally", "0");
            assertEquals(0, scroll.getValue());
            // The changesView key still says 0 here, so getting 1 shows the changes key is
            // expected to take precedence when both are set.
            System.setProperty("changes.scrollHorizontally", "1");
            assertEquals(1, scroll.getInt());
            // Both an out-of-range number and a non-numeric value are expected to fall back to the
            // default 2.
            System.setProperty("changes.scrollHorizontally", "7");
            assertEquals(2, scroll.getValue());
            System.setProperty("changes.scrollHorizontally", "x");
            assertEquals(2, scroll.getValue());

            assertFalse(diffBinaryFiles.getBoolean());
            System.setProperty("changes.diffBinaryFiles", "true");
            assertTrue(diffBinaryFiles.getBoolean());
            // Only "true" reads as true; "0" is expected to read as false.
            System.setProperty("changes.diffBinaryFiles", "0");
            assertFalse(diffBinaryFiles.getBoolean());
        }
        finally {
            System.clearProperty("changes.scrollHorizontally");
            System.clearProperty("changesView.scrollHorizontally");
            System.clearProperty("changes.diffBinaryFiles");
        }
    }
}
