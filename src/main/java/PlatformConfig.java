public final class PlatformConfig {
    public static int fileConnectionCodeA = -6;
    public static int fileConnectionCodeB = -7;
    public static int platformCode = -1000;

    static {
        String f;
        if ((f = System.getProperty("microedition.platform")) != null) {
            if ((f = f.toLowerCase()).indexOf("ericsson") != -1) {
                platformCode = -11;
            } else {
                try {
                    Class.forName("com.siemens.mp.io.file.FileConnection");
                    fileConnectionCodeA = -1;
                    fileConnectionCodeB = -4;
                } catch (Throwable t) {
                    try {
                        Class.forName("com.motorola.io.file.FileConnection");
                        fileConnectionCodeA = -21;
                        fileConnectionCodeB = -22;
                    } catch (Throwable t2) {
                        ;
                    }
                }
            }
        }
    }
}
