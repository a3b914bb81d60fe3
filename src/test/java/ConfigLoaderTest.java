/*
 * Parses rules.ini once the book has started. The first label keeps its own hyphen and the fifth
 * value is negative, and loadSkin must read the colours as hex but contrast and indent as decimal.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigLoaderTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void linesSplitAtTheLastHyphenWithCaretForMinus() {
        assertEquals("top-bottom", ConfigLoader.readXmlLabels("rules.ini")[0]);
        assertEquals("-40", ConfigLoader.readXmlValues("rules.ini")[4]);
    }

    @Test
    public void skinColoursAreHexAndContrastAndStepDecimal() {
        // loadSkin takes a JAR path, while the readers take only the file name.
        ConfigLoader.loadSkin("/xml/rules.ini");
        assertEquals(0xff0000, UiTheme.gradientTop);
        assertEquals(0x10, UiTheme.gradientBottom);
        assertEquals(-40, UiTheme.contrastAmount);
        assertEquals(-3, UiTheme.textIndent);
    }
}
