/*
 * Calls ValidationEngine's checks directly, and reads settings through ConfigReader from the jar
 * built into the test application. Each check takes a label, a value and a Clipboard, adds any
 * failure message to that Clipboard and returns it. This lets checks be nested and kept in a
 * table. classes() is public so AbstractActionIT can run the same categories over HTTP.
 */
package fendevel.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import fendevel.resource.ConfigDefinition;
import fendevel.util.Clipboard;
import fendevel.util.ConfigReader;
import testapp.TestSupport;

public class ValidationEngineIT {
    /**
     * The shape shared by the character-class checks, so the table can hold them as method
     * references bound to ve.
     */
    interface Check {
        Clipboard run(String label, String value, Clipboard cb);
    }

    private static final ValidationEngine ve = new ValidationEngine();

    /** Each character class: its type, its check, a good value, a bad value and the category in its message. */
    public static Object[][] classes() {
        // NUMERIC takes half- and full-width digits such as 1２ but rejects -1, whose sign needs
        // SIGNED_NUMERIC. HALF_SIZE_NUMERIC rejects the full-width １.
        return new Object[][] {
            {ValidatorTypes.HALF_SIZE, (Check) ve::halfSize, "a1 ~ｱ", "あ", "半角"},
            {ValidatorTypes.FULL_SIZE, (Check) ve::fullSize, "あア漢", "あa", "全角"},
            {ValidatorTypes.ALPHABET, (Check) ve::alphabet, "aZｂ", "a1", "英字"},
            {ValidatorTypes.NUMERIC, (Check) ve::numeric, "1２", "-1", "数字"},
            {ValidatorTypes.SIGNED_NUMERIC, (Check) ve::signedNumeric, "-1２", "+1", "符号付き数字"},
            {ValidatorTypes.ALPHABET_NUMERIC, (Check) ve::alphabetNumeric, "a1Ａ１", "a-1", "英字または数字"},
            {ValidatorTypes.HALF_SIZE_ALPHABET, (Check) ve::halfSizeAlphabet, "aZ", "ａ", "半角英字"},
            {ValidatorTypes.HALF_SIZE_NUMERIC, (Check) ve::halfSizeNumeric, "12", "１", "半角数字"},
            {ValidatorTypes.HALF_SIZE_SIGNED_NUMERIC, (Check) ve::halfSizeSignedNumeric, "-12", "-１", "符号付き半角数字"},
            {ValidatorTypes.HALF_SIZE_MARK, (Check) ve::halfSizeMark, "!@ [~", "a!", "半角記号"},
            {ValidatorTypes.HALF_SIZE_ALPHABET_NUMERIC, (Check) ve::halfSizeAlphabetNumeric, "a1", "a_1", "半角英数字"},
            {ValidatorTypes.HALF_SIZE_ALPHABET_MARK, (Check) ve::halfSizeAlphabetMark, "a-b!", "a1", "半角英字または記号"},
            {ValidatorTypes.HALF_SIZE_NUMERIC_MARK, (Check) ve::halfSizeNumericMark, "1-2", "1a", "半角数字または記号"},
            {ValidatorTypes.HALF_SIZE_ALPHABET_NUMERIC_MARK, (Check) ve::halfSizeAlphabetNumericMark, "a1-!", "a1あ", "半角英数字または記号"},
            {ValidatorTypes.FULL_SIZE_ALPHABET, (Check) ve::fullSizeAlphabet, "ＡＢｃ", "Ａ１", "全角英字"},
            {ValidatorTypes.FULL_SIZE_NUMERIC, (Check) ve::fullSizeNumeric, "１２", "1", "全角数字"},
            {ValidatorTypes.FULL_SIZE_ALPHABET_NUMERIC, (Check) ve::fullSizeAlphabetNumeric, "Ａ１", "A1", "全角英数字"},
        };
    }

    /**
     * Static, so it runs once before the tests. configReaderReadsTheJarAndTheApplicationFile calls
     * it again to restore the path it changes.
     */
    @BeforeClass
    public static void readSettingsFromTheBuiltJar() throws Exception {
        ConfigReader.getInstance().setJarFilePath(
                TestSupport.application().resolve("WEB-INF/lib/fendevel.jar").toUri().toString());
    }

    @Test
    public void configReaderReadsTheJarAndTheApplicationFile() throws Exception {
        ConfigReader cr = ConfigReader.getInstance();
        assertEquals("Service", cr.getString(ConfigDefinition.SUFFIX_SERVICE));
        // SUFFIX_SERVICE comes from the jar's SYSTEM file and FATAL_URL from the application's
        // fendevel.xml.
        assertEquals("/error", cr.getString(ConfigDefinition.FATAL_URL));
        // an application without fendevel.xml
        cr.setJarFilePath("file:/none/WEB-INF/lib/fendevel.jar");
        // The read is kept and the path restored before asserting, so a failure cannot leave later
        // tests reading the missing file.
        String missing = cr.getString(ConfigDefinition.FATAL_URL);
        readSettingsFromTheBuiltJar();
        assertNull(missing);
        assertEquals(32, cr.getInt(ConfigDefinition.TICKET_LENGTH));
    }

    @Test
    public void necessaryAndLengthsFillTheirMessages() {
        Clipboard cb = new Clipboard();
        // The innermost call runs first. a passes NECESSARY, and abc, three characters long,
        // passes both the minimum and the maximum of 3, so both bounds are inclusive.
        ve.maxLength("名前", "abc", 3, ve.minLength("名前", "abc", 3, ve.nessesary("名前", "a", cb)));
        // With no failure the list is null, not empty, and the joined message is empty.
        assertNull(cb.getErrorMessages());
        assertEquals("", cb.getErrorMessage());
        // A blank counts as missing, ab is one character short and abcd one over, giving three
        // messages in call order.
        ve.maxLength("名前", "abcd", 3, ve.minLength("名前", "ab", 3, ve.nessesary("名前", " ", cb)));
        assertEquals(Arrays.asList("名前を入力してください。", "名前は3文字以上で入力してください。",
                "名前は3文字以内で入力してください。"), cb.getErrorMessages());
    }

    @Test
    public void characterClassesAcceptTheirOwnCharactersOnly() {
        for (Object[] row : classes()) {
            // A fresh clipboard keeps the good value's result apart. The bad value then adds to
            // the same clipboard, so getting exactly one message shows the good value added none.
            Clipboard cb = ((Check) row[1]).run("項目", (String) row[2], new Clipboard());
            assertNull(row[0] + " " + row[2], cb.getErrorMessages());
            ((Check) row[1]).run("項目", (String) row[3], cb);
            assertEquals(row[0] + " " + row[3], Arrays.asList("項目は" + row[4] + "で入力してください。"),
                    cb.getErrorMessages());
        }
    }

    @Test
    public void emailAllowsItsWhitelistOnly() {
        Clipboard cb = ve.email("メール", "a.b-c_d@example.com", new Clipboard());
        assertNull(cb.getErrorMessages());
        // Dots, hyphens and underscores pass in the local part; a plus does not.
        ve.email("メール", "a+b@example.com", cb);
        assertEquals(Arrays.asList("メールの形式が正しくありません。"), cb.getErrorMessages());
    }
}
