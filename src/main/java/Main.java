/*
 * MIDlet entry point that stores itself in a static field that other classes read. On start it
 * loads stored state and ends at once when the launch count reaches CharDecoder.offset. Otherwise
 * it builds the splash canvas, reads the name and skin resources, and shows the splash.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import engine.text.CharDecoder;

public class Main extends MIDlet {
    public Display dsp;
    public static Main midlet;
    public SplashCanvas cnv;
    public static String name;

    public Main() {
        midlet = this;
    }

    public void startApp() {
        Storage.loadState();
        if (Storage.launches >= CharDecoder.offset) {
            destroyApp(true);
            return;
        }
        cnv = new SplashCanvas();
        cnv.setFullScreenMode(true);
        if ((name = ConfigLoader.readDecodedText(getClass().getResourceAsStream("/xml/name.ini"))) == null) {
            name = "Default";
        }
        ConfigLoader.loadSkin("/xml/skin.ini");
        dsp = Display.getDisplay(this);
        dsp.setCurrent(cnv);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // State is saved before notifying, so the early exit in startApp also saves it.
        Storage.saveState();
        notifyDestroyed();
    }
}
