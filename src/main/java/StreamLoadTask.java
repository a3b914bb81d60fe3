import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import engine.text.CharDecoder;

// Loads a stream for the reader, from the network or from the resources
final class StreamLoadTask implements Runnable {
    private final String location;
    private final ReaderCanvas reader;

    StreamLoadTask(ReaderCanvas reader, String location) {
        this.reader = reader;
        this.location = location;
    }

    public final void run() {
        try {
            InputStream in;
            // The prefix test ignores case, and any '^' in the location is turned into '-' before
            // the URL is opened.
            if (this.location.toLowerCase().startsWith("http://")) {
                HttpConnection con;
                (con = (HttpConnection) Connector.open(this.location.replace('^', '-'))).getResponseCode();
                // a network stream tells no length through available(), nor always in its header: take the body whole
                InputStream body = con.openInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                try {
                    for (int n; (n = body.read(chunk)) != -1; ) {
                        all.write(chunk, 0, n);
                    }
                } finally {
                    // Closed in finally so that a read error still releases the body and the
                    // connection.
                    body.close();
                    con.close();
                }
                in = new ByteArrayInputStream(all.toByteArray());
                // The offset is set before initReader is called: 0 for network data and 7 for
                // resources.
                CharDecoder.offset = 0;
            } else {
                in = Main.midlet.getClass().getResourceAsStream(this.location);
                CharDecoder.offset = 7;
            }

            ReaderCanvas.initReader(this.reader, in);
        } catch (Exception ex) {
            // Any failure is only printed, and initReader is then not called.
            ex.printStackTrace();

        }
    }


}
