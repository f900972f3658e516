/*
 * The zip payload of the bank's messages: the bytes as the single entry of a zip archive, in
 * Base64, and back.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * The entry is always named "data"; the reader below ignores the name and takes whichever
     * entry comes first.
     */
    public static String zipandBase64(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data"));
            zip.write(data);
            zip.closeEntry();
        }
        // The basic encoder writes no line breaks.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static byte[] unZipandUnbase64(String text) throws IOException {
        byte[] zipped;
        try {
            // The MIME decoder skips line breaks and other characters outside the alphabet, so
            // wrapped text decodes. Malformed input is rethrown as IOException.
            zipped = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            // Only the first entry is read, and an archive with no entry is an error rather than
            // an empty result.
            if (zip.getNextEntry() == null) {
                throw new IOException("zip has no entry");
            }
            return zip.readAllBytes();
        }
    }
}
