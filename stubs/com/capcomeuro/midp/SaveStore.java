// A stand-in for the maker's library, written from the canvas's calls: the game's saved records,
// kept in memory and written to record stores, and two drawing helpers.
package com.capcomeuro.midp;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SaveStore {
    // The records in memory, each a fixed number of bytes.
    private static byte[][] records;

    public static void init(int count) {
        records = new byte[count][];
    }

    public static void setRecordSize(int record, int size) {
        records[record] = new byte[size];
    }

    public static void put(int record, int index, boolean value) {
        records[record][index] = (byte) (value ? 1 : 0);
    }

    public static void put(int record, int index, byte value) {
        records[record][index] = value;
    }

    public static boolean getBoolean(int record, int index) {
        return records[record][index] != 0;
    }

    public static byte getByte(int record, int index) {
        return records[record][index];
    }

    // Writes the record as record 1 of the named store; a failed write leaves the old save.
    public static void save(int record, String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] data = records[record];
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // Reads record 1 of the named store into the record; false when nothing was saved there.
    public static boolean load(int record, String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            store.getRecord(1, records[record], 0);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // A box outline covering w x h pixels; colour -1 keeps the current colour, and thickness is
    // the line width in pixels, drawn inwards.
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int colour, int thickness) {
        if (colour != -1)
            g.setColor(colour);
        for (int i = 0; i < thickness; i++)
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
    }

    // A copy of the PNG at path whose visible pixels take the colour r, g, b with their own
    // alpha; shade is not used. processAlpha keeps the transparency, as in Image.createRGBImage.
    // Null when the PNG cannot be read.
    public Image loadTintedImage(String path, int r, int g, int b, boolean shade,
                                 boolean processAlpha) {
        Image image;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int c = rgb[i];
            if ((c >>> 24) != 0)
                rgb[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return Image.createRGBImage(rgb, w, h, processAlpha);
    }
}
