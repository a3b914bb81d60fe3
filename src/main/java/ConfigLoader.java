/*
 * Reads text resources byte by byte into Strings, shifting each byte by the shared
 * CharDecoder.offset, then splits them into newline-separated records of the form label-value.
 * readXmlLabels and readXmlValues apply the same split to a file under /xml/, so calling both on
 * one file gives arrays aligned by index. loadSkin reads the value column of a skin file into the
 * UiTheme colour and layout fields in a fixed order.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import engine.text.CharDecoder;

public final class ConfigLoader {
    public static String[] readXmlLabels(String name) {
        String[] result = null;
        try {
            InputStream xmlInputStream;
            result = splitRecords(readDecodedText(xmlInputStream = Main.midlet.getClass().getResourceAsStream(new StringBuffer().append("/xml/").append(name).toString())), "\n", true);
            xmlInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String[] readXmlValues(String name) {
        String[] result = null;
        try {
            InputStream xmlInputStream;
            result = splitRecords(readDecodedText(xmlInputStream = Main.midlet.getClass().getResourceAsStream(new StringBuffer().append("/xml/").append(name).toString())), "\n", false);
            xmlInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String readDecodedText(InputStream in) {
        StringBuffer sb = new StringBuffer();
        try {
            int unc;
            while ((unc = in.read()) != -1) {
                int cr;
                // Bytes that land in 192–255 after the offset move up by 848 into the Unicode
                // block starting at U+0410; e.g. byte 185 with offset 7 becomes 192, then char
                // 1040.
                if ((cr = unc + CharDecoder.offset) >= 192 && cr <= 255) {
                    cr += 848;
                }
                sb.append((char) cr);
            }
        } catch (Exception e) {
            // Any failure, including a null stream, ends reading and keeps the text read so far.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Empty records from repeated delimiters are skipped, and '^' stands for a literal '-' because
     * '-' splits the label from the value. E.g. "Title^Sub - 42" gives the label "Title-Sub" and
     * the value "42". With beforeLastHyphen set, each record must contain '-'. trim also drops a
     * trailing '\r'.
     */
    private static String[] splitRecords(String value, String delim, boolean beforeLastHyphen) {
        Vector rawRecords = new Vector();
        char delimChar = delim.charAt(0);
        int vlen = value.length();
        String item = "";
        for (int i = 0; i < vlen; ++i) {
            char c;
            if ((c = value.charAt(i)) == delimChar) {
                if (item.length() > 0) {
                    if (beforeLastHyphen) {
                        rawRecords.addElement(item.substring(0, item.lastIndexOf('-')).replace('^', '-').trim());
                    } else {
                        rawRecords.addElement(item.substring(item.lastIndexOf('-') + 1).replace('^', '-').trim());
                    }
                    item = "";
                }
            } else {
                item = new StringBuffer().append(item).append(String.valueOf(c)).toString();
            }
        }
        // Flushes the final record when the text does not end with the delimiter.
        if (item.length() > 0) {
            if (beforeLastHyphen) {
                rawRecords.addElement(item.substring(0, item.lastIndexOf('-')).replace('^', '-').trim());
            } else {
                rawRecords.addElement(item.substring(item.lastIndexOf('-') + 1).replace('^', '-').trim());
            }
        }
        String[] result = new String[rawRecords.size()];
        rawRecords.copyInto(result);
        return result;
    }

    public static void loadSkin(String xml) {
        try {
            InputStream xmlInputStream;
            String[] res;
            // Records 0–10 must exist in this order. contrastAmount and textIndent are parsed as
            // decimal, and the rest go through parseHexOrDecimal.
            UiTheme.gradientTop = parseHexOrDecimal((res = splitRecords(readDecodedText(xmlInputStream = Main.midlet.getClass().getResourceAsStream(xml)), "\n", false))[0]);
            UiTheme.gradientBottom = parseHexOrDecimal(res[1]);
            UiTheme.separatorColor = parseHexOrDecimal(res[2]);
            UiTheme.accentColor = parseHexOrDecimal(res[3]);
            UiTheme.contrastAmount = Integer.parseInt(res[4].trim().replace('^', '-'));
            UiTheme.titleColor = parseHexOrDecimal(res[5]);
            UiTheme.clockColor = parseHexOrDecimal(res[6]);
            UiTheme.darkColor = parseHexOrDecimal(res[7]);
            UiTheme.darkShade = parseHexOrDecimal(res[8]);
            UiTheme.lightColor = parseHexOrDecimal(res[9]);
            UiTheme.textIndent = Integer.parseInt(res[10].trim());
            xmlInputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static int parseHexOrDecimal(String z) {
        try {
            // Hex is tried first, so "10" reads as 16.
            return Integer.parseInt(z.trim(), 16);
        } catch (Exception ex) {
            return Integer.parseInt(z.trim());
        }
    }
}
