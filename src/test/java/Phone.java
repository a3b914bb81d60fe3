import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import com.sun.net.httpserver.HttpServer;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

// Runs the book in MicroEmulator inside the test JVM, with record stores in memory
final class Phone {
    /**
     * Key codes the emulator gives the left and right soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static MenuScreen start() {
        // With the system class loader, the tests and the book share one copy of each class, so
        // static fields read here are the book's own.
        Headless.main(new String[] {"--usesystemclassloader", "Main"});
        return toMenu();
    }

    // starts the book again from the launcher that MicroEmulator shows once the book has closed
    static void restart() {
        ((CommonInterface) field(MIDletBridge.getCurrentMIDlet(), "common")).initMIDlet(true);
    }

    // MicroEmulator forgets a MIDlet once it has destroyed itself
    static boolean closed() {
        return MIDletBridge.getMIDletContext(Main.midlet) == null;
    }

    // FIRE moves the splash on, one picture at a time
    static MenuScreen toMenu() {
        SplashCanvas splash = (SplashCanvas) waitFor(SplashCanvas.class);
        // Gives the splash at most 10 seconds to reach the menu.
        long end = System.currentTimeMillis() + 10000;
        while (!(Main.midlet.dsp.getCurrent() instanceof MenuScreen) && System.currentTimeMillis() < end) {
            splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
            // Waits up to 400 ms between presses, returning early once the menu shows.
            pause(400, MenuScreen.class);
        }
        return (MenuScreen) waitFor(MenuScreen.class);
    }

    static Displayable waitFor(Class type) {
        // Fails after 10 seconds, naming what is on the screen instead.
        if (!pause(10000, type)) {
            throw new AssertionError("no " + type.getName() + " on the screen but " + Main.midlet.dsp.getCurrent());
        }
        return Main.midlet.dsp.getCurrent();
    }

    private static boolean pause(long millis, Class type) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // dsp is null until the book has its display.
            if (Main.midlet.dsp != null && type.isInstance(Main.midlet.dsp.getCurrent())) {
                return true;
            }
            nap();
        }
        return false;
    }

    private static void nap() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test rather than passing silently.
            throw new AssertionError(e);
        }
    }

    // the second title of the catalogue, chosen from the menu as a user does
    static ReaderCanvas openKolobok(MenuScreen menu) {
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        BrowseScreen catalogue = (BrowseScreen) waitFor(BrowseScreen.class);
        catalogue.keyPressed(catalogue.getKeyCode(Canvas.DOWN));
        catalogue.keyPressed(catalogue.getKeyCode(Canvas.FIRE));
        return text();
    }

    // the reader on the screen, once its first page is laid out
    static ReaderCanvas text() {
        ReaderCanvas reader = (ReaderCanvas) waitFor(ReaderCanvas.class);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; nap()) {
            int[] offsets = (int[]) field(reader, "offsets");
            int last = offsets[offsets.length - 1];
            // Laid out once the decoder exists and the last offset is above 0 and equals
            // lastOffset.
            if (field(reader, "decoder") != null && last > 0 && field(reader, "lastOffset").equals(last)) {
                return reader;
            }
        }
        throw new AssertionError("the text did not load");
    }

    static String[] lines(ReaderCanvas reader) {
        return (String[]) field(reader, "mLines");
    }

    // the words of the lines, joined by single spaces
    static String words(String[] lines) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                all.append(lines[i]).append(' ');
            }
        }
        // Collapsing all whitespace lets lines wrapped in different places compare as one string.
        return all.toString().trim().replaceAll("\\s+", " ");
    }

    // a text of the JAR as a reader shows it: windows-1251 bytes stored less 7
    static String resource(String path) throws Exception {
        byte[] bytes = read(Phone.class.getResourceAsStream(path));
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] += 7;
        }
        return new String(bytes, "windows-1251");
    }

    // serves path, bytes, path, bytes... on 127.0.0.1, chunked with no length told; returns the address to put before the paths
    static String serve(final Object... files) throws Exception {
        // Port 0 takes any free port, so tests never clash over one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int i = 0; i < files.length; i += 2) {
            final byte[] body = (byte[]) files[i + 1];
            server.createContext((String) files[i], exchange -> {
                // A length of 0 makes the server send the body chunked, with no Content-Length.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared by the object's own class are found, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            // Lets private fields be read.
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
