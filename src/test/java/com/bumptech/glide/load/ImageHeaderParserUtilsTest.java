/*
 * Checks that ImageHeaderParserUtils finds the image type and EXIF orientation from byte buffers,
 * input streams and file descriptors wrapped in a rewinder. Every test uses one
 * DefaultImageHeaderParser and an LruArrayPool held in fields, and the small PNG and JPEG headers
 * below are the only input. The stream test also checks that the stream is left at its start
 * afterwards. The last test fixes the fallback answers, UNKNOWN for type and -1 for orientation,
 * when the data is null or the parser list is empty.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserUtilsTest {
    /**
     * Enough of a PNG header for the parser to report PNG; the first test passes it through a
     * stream that cannot mark.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0x0d, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0};
    /** A JPEG start with an EXIF block whose orientation is 6 (rotated 90 degrees). */
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1, 0, 0x22, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 0x2a, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xd9};
    /**
     * With a one-element list, every answer in these tests comes from DefaultImageHeaderParser;
     * the last test swaps in an empty list to see the fallback.
     */
    private final List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
    /**
     * Passed to the stream and descriptor overloads only; the ByteBuffer overloads take no pool.
     */
    private final ArrayPool pool = new LruArrayPool();

    /** A stream without mark and reset, as a network stream may be. */
    private static InputStream unmarkable(byte[] bytes) {
        // Reads go straight through to the byte array, but markSupported returns false, and the
        // test still expects the type to be found from such a stream.
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    /**
     * Unlike the unmarkable stream, the ByteArrayInputStream used for orientation supports mark,
     * so reading 0xff afterwards shows its position went back to 0 and was not left where parsing
     * stopped.
     */
    @Test
    public void typeAndOrientationFromStreamsAndBuffers() throws Exception {
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserUtils.getType(parsers, unmarkable(PNG), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(JPEG)));
        InputStream stream = new ByteArrayInputStream(JPEG);
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, stream, pool));
        // Each parser and the caller find the stream back at its start.
        assertEquals(0xff, stream.read());
    }

    /**
     * Opens a new read-only descriptor on each call, so the second lookup below does not reuse one
     * the first lookup has already closed.
     */
    private static ParcelFileDescriptorRewinder rewinder(File file) throws Exception {
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void typeAndOrientationFromAFileDescriptor() throws Exception {
        // A real file on disk is needed because ParcelFileDescriptor.open takes a File, not an
        // in-memory buffer.
        File file = File.createTempFile("header", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JPEG);
        }
        // On the JVM, closing the parser's stream closes the descriptor too: one descriptor a call.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, rewinder(file), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, rewinder(file), pool));
    }

    @Test
    public void noAnswerWithoutDataOrParsers() throws Exception {
        // The casts choose between the InputStream and ByteBuffer overloads, because a bare null
        // would match both.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (ByteBuffer) null));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, pool));
        // The data here is valid, so the UNKNOWN and -1 answers come from having no parsers, not
        // from bad input.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserUtils.getType(Collections.emptyList(), ByteBuffer.wrap(PNG)));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(Collections.emptyList(), new ByteArrayInputStream(JPEG), pool));
    }
}
