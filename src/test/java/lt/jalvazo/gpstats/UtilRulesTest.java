/*
 * Pins down the helper classes' rules with JUnit: session-name and driver-text formatting,
 * ordinals and number parsing, ages and HTTP-date conversion, and folder sizes and recursive
 * deletion. The tests share no state except the JVM default time zone, which dateRules swaps and
 * then restores.
 */
package lt.jalvazo.gpstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.TimeZone;

import app.util.DateUtils;
import app.util.FileUtils;
import app.util.FormatUtils;

import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void formatRules() {
        // A nonzero last argument replaces the name with "Sprint Q."; zero keeps the name.
        assertEquals("Sprint Q.", FormatUtils.normalizeSessionName("Practice 2", "", 0, 1));
        assertEquals("Practice 2", FormatUtils.normalizeSessionName("Practice 2", "", 0, 0));
        assertEquals("M. Verstappen (Red Bull)", FormatUtils.firstPart("M. Verstappen (Red Bull-Honda RBPT)"));
        assertEquals("11th", FormatUtils.ordinal(11));
        // 112 gets "th", not "nd", so the suffix rule looks at the last two digits.
        assertEquals("112th", FormatUtils.ordinal(112));
        assertEquals("22nd", FormatUtils.ordinal(22));
        assertEquals(3, FormatUtils.bestPosition("0", "3"));
        assertEquals(0, FormatUtils.toIntOrZero("x"));
    }

    @Test
    public void dateRules() {
        // One day before the birthday, the age is still 23.
        assertEquals("23", DateUtils.ageBetweenDates(2000, 6, 15, 2024, 6, 14));
        assertEquals("24", DateUtils.ageBetweenDates(2000, 6, 15, 2024, 6, 15));
        TimeZone zone = TimeZone.getDefault();
        try {
            // UTC fixes the printed offset at +0000, and finally restores the zone so later tests
            // are not affected.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("2024-03-02 15:00 +0000", DateUtils.convertHttpDate("Sat, 2 Mar 2024 15:00:00 GMT", null, null));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("", DateUtils.convertHttpDate("not a date", null, null));
    }

    @Test
    public void folderSizeIsFormattedIn1024Steps() throws Exception {
        File dir = Files.createTempDirectory("size").toFile();
        assertEquals("0.0 B", FileUtils.formatSize(dir));
        new File(dir, "sub").mkdir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sub/a"))) {
            out.write(new byte[1536]);
        }
        // The 1536 bytes sit in a subfolder, so the size counts nested files: 1536 / 1024 = 1.5
        // KB.
        assertEquals("1.5 KB", FileUtils.formatSize(dir));
        FileUtils.deleteRecursively(dir);
        assertFalse(dir.exists());
    }
}
