/*
 * Checks that the content provider serves byte ranges of the downloaded expansion file, as laid
 * out by the "game.table" system property, and the bundled blank movie whenever the table, the
 * file or the index's mapping is absent. read opens the provider URI for an index and reads every
 * byte; blank reads the asset that the provider's fallback is compared against.
 */
package com.talnetix.spectralsouls;

import static org.junit.Assert.assertArrayEquals;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ExpansionFileTest extends GameTestBase {

    private byte[] read(int index) throws IOException {
        Uri uri = Uri.parse("content://com.talnetix.spectralsouls.provider/" + index);
        try (AssetFileDescriptor file = game.getContentResolver().openAssetFileDescriptor(uri, "r");
             InputStream in = file.createInputStream()) {
            return in.readAllBytes();
        }
    }

    private byte[] blank() throws IOException {
        try (InputStream in = game.getAssets().open("blank.mp4")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesTableRangesOfExpansionFile() throws IOException {
        launch();
        byte[] data = new byte[300];
        // Byte i holds i, so a served range shows by its content which offsets it came from.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(game.getDownloadPath())) {
            out.write(data);
        }
        // Path 1 is slot 47, path 12 is slot 56; the base 100 is added to each offset.
        System.setProperty("game.table", "100,47:0:10,56:50:20");
        // Entry 47:0:10 starts at 100 + 0 and is ten long, so bytes 100 to 109 are expected.
        assertArrayEquals(Arrays.copyOfRange(data, 100, 110), read(1));
        // Entry 56:50:20 starts at 100 + 50 = 150 and is twenty long: bytes 150 to 169.
        assertArrayEquals(Arrays.copyOfRange(data, 150, 170), read(12));
    }

    @Test
    public void servesBlankMovieWithoutTableFileOrMappedIndex() throws IOException {
        launch();
        // Neither the table property nor the downloaded file exists yet.
        assertArrayEquals(blank(), read(1));

        System.setProperty("game.table", "100,47:0:10");
        // A table alone is not enough while no file has been written.
        assertArrayEquals(blank(), read(1));

        try (FileOutputStream out = new FileOutputStream(game.getDownloadPath())) {
            out.write(new byte[200]);
        }
        // The range 100 to 109 lies inside the 200 zero bytes, so ten zeros come back.
        assertArrayEquals(new byte[10], read(1));
        // Indices with no table entry fall back to the blank movie even though the file now
        // exists.
        assertArrayEquals(blank(), read(0));
        assertArrayEquals(blank(), read(7));
        assertArrayEquals(blank(), read(24));
    }
}
