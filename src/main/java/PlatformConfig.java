/**
 * Picks key codes from the device. Soft keys default to -6 and -7, and backKey defaults to -1000.
 * The platform property sets backKey to -11 when it names the first vendor checked. Otherwise the
 * first vendor file-connection class that loads sets the soft-key pair.
 */
public final class PlatformConfig {
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int backKey = -1000;

    static {
        String f;
        if ((f = System.getProperty("microedition.platform")) != null) {
            if ((f = f.toLowerCase()).indexOf("ericsson") != -1) {
                backKey = -11;
            } else {
                try {
                    Class.forName("com.siemens.mp.io.file.FileConnection");
                    leftSoftKey = -1;
                    rightSoftKey = -4;
                } catch (Throwable t) {
                    try {
                        Class.forName("com.motorola.io.file.FileConnection");
                        leftSoftKey = -21;
                        rightSoftKey = -22;
                    } catch (Throwable t2) {
                        ;
                    }
                }
            }
        }
    }
}
