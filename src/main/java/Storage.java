/*
 * Keeps reader settings and bookmarks in static fields, backed by two MIDP record stores.
 * loadState opens "aNMPWR" and keeps it open, reads record 1 into the settings, raising launches
 * by one, and then rebuilds the bookmark list from "aNMPWR_bkmrk". putBookmark and getBookmark
 * only touch the in-memory Vector. saveState writes the settings to record 1 and closes that
 * store, then rewrites the bookmark store from the Vector, so settings are saved only after
 * loadState has opened the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Storage {

    private static RecordStore bookmarkStore;
    private static Vector bookmarks = new Vector();
    private static RecordStore settingsStore;

    private static boolean enabled = true;
    /**
     * Written and read back as part of the settings record.
     */
    public static byte level = 5;

    public static int launches = 0;

    public static Image logo;


    /**
     * A label already present is updated in place, so each label has at most one bookmark.
     */
    public static void putBookmark(String key, int firstOffset, int lastOffset) {
        for (int i = 0; i < bookmarks.size(); i++) {
            DataRecord dr = (DataRecord) bookmarks.elementAt(i);
            if (dr.label.equals(key)) {
                dr.firstOffset = firstOffset;
                dr.lastOffset = lastOffset;
                return;
            }
        }
        DataRecord dr = new DataRecord();
        dr.label = key;
        dr.firstOffset = firstOffset;
        dr.lastOffset = lastOffset;
        bookmarks.addElement(dr);
    }

    public static int[] getBookmark(String key) {
        // a[0] set to -666 marks a label with no bookmark; a[2] is always left at 0.
        int[] a = new int[3];
        a[0] = -666;
        for (int i = 0; i < bookmarks.size(); i++) {
            DataRecord dr = (DataRecord) bookmarks.elementAt(i);
            if (dr.label.equals(key)) {
                a[0] = dr.firstOffset;
                a[1] = dr.lastOffset;
                return a;
            }
        }
        return a;
    }

    public static void saveState() {

        if (settingsStore != null) {
            byte[] dt = null;
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                dout.writeBoolean(enabled);
                dout.writeInt(ReaderCanvas.fontSize);
                dout.writeByte(level);
                dout.writeInt(launches);
                dout.flush();
                dt = bout.toByteArray();
                dout.close();
                // On a store with no record 1, setRecord throws InvalidRecordIDException and the
                // bytes, already built, are added as a new record instead.
                settingsStore.setRecord(1, dt, 0, dt.length);
            } catch (InvalidRecordIDException ex) {
                try {
                    settingsStore.addRecord(dt, 0, dt.length);
                } catch (RecordStoreException ex2) {
                }
            } catch (Exception ex) {
            }
        }

        if (settingsStore != null) {
            try {
                settingsStore.closeRecordStore();
                // The store is closed and cleared, so a later save writes settings only after
                // another loadState.
                settingsStore = null;
            } catch (RecordStoreException ex) {
            }
        }


        try {
            // Deleting the whole store first drops bookmarks removed since the last save; the
            // records are then added in Vector order.
            RecordStore.deleteRecordStore("aNMPWR_bkmrk");
        } catch (RecordStoreException ex) {
        }
        try {
            bookmarkStore = RecordStore.openRecordStore("aNMPWR_bkmrk", true);
            for (int i = 0; i < bookmarks.size(); i++) {
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.writeUTF(((DataRecord) bookmarks.elementAt(i)).label);
                    dout.writeInt(((DataRecord) bookmarks.elementAt(i)).firstOffset);
                    dout.writeInt(((DataRecord) bookmarks.elementAt(i)).lastOffset);
                    byte[] dt = bout.toByteArray();
                    bookmarkStore.addRecord(dt, 0, dt.length);
                } catch (Exception ex) {
                }
            }
            bookmarkStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static void loadState() {

        try {
            settingsStore = RecordStore.openRecordStore("aNMPWR", true);
        } catch (RecordStoreException ex) {
            settingsStore = null;
        }
        if (settingsStore != null) {
            try {
                // Field order must match saveState: boolean, int, byte, int. On a first run, or
                // any read error, the fields keep their defaults and launches is not raised.
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(settingsStore.getRecord(1)));
                enabled = din.readBoolean();
                ReaderCanvas.fontSize = din.readInt();
                level = din.readByte();
                launches = din.readInt() + 1;
                din.close();
            } catch (Exception ex) {
            }
        }

        // Cleared first so that loading twice does not duplicate bookmarks.
        bookmarks.removeAllElements();

        try {
            bookmarkStore = RecordStore.openRecordStore("aNMPWR_bkmrk", true);
            try {
                // With no comparator, the enumeration order is not guaranteed, so the rebuilt
                // Vector may be in a different order than the one saved; a bad record stops
                // reading the rest.
                RecordEnumeration re = bookmarkStore.enumerateRecords(null, null, true);
                while (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    ByteArrayInputStream bin = new ByteArrayInputStream(bookmarkStore.getRecord(id));
                    DataInputStream din = new DataInputStream(bin);
                    DataRecord dr = new DataRecord();
                    dr.label = din.readUTF();
                    dr.firstOffset = din.readInt();
                    dr.lastOffset = din.readInt();
                    bookmarks.addElement(dr);
                }
            } catch (Exception ex) {
            }
            bookmarkStore.closeRecordStore();
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        }
    }
}
