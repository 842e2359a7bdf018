/*
 * Detects an image's type or orientation by asking each parser in a list in turn and returning the
 * first definite answer. Each public entry point wraps its source (an InputStream, a ByteBuffer or
 * a ParcelFileDescriptorRewinder) in a small reader callback. The shared loops
 * getOrientationInternal and getTypeInternal then run that callback over the list in order.
 * Between parsers the callbacks put the source back at its start, by resetting to a mark or
 * rewinding the descriptor, so each parser reads from the beginning. Parser order in the list is
 * therefore priority order.
 */
package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public abstract class ImageHeaderParserUtils
{

    /**
     * Returns -1 for a null stream or when no parser reports an orientation. A stream without mark
     * support is wrapped in a RecyclableBufferedInputStream backed by arrayPool, so the mark and
     * reset below work.
     */
    public static int getOrientation(List list, InputStream inputstream, final ArrayPool arrayPool)
        throws IOException
    {
        if (inputstream == null)
        {
            return -1;
        }
        if (!inputstream.markSupported())
        {
            inputstream = new RecyclableBufferedInputStream(inputstream, arrayPool);
        }
        // The limit of 0x500000 bytes (5 MiB) bounds how far a parser may read and still be reset
        // to the start. Reading past it can make the reset in the callback throw an IOException.
        inputstream.mark(0x500000);
        // A final copy is needed because the anonymous reader captures it, and the parameter was
        // reassigned above, so it is not effectively final.
        final InputStream markedStream = inputstream;
        return getOrientationInternal(list, new OrientationReader()
        {
            @Override
            public int getOrientation(ImageHeaderParser parser)
                throws IOException
            {
                try
                {
                    return parser.getOrientation(markedStream, arrayPool);
                }
                finally
                {
                    // The reset is in finally so the next parser starts at the mark even when this
                    // one throws or returns early.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Unlike the stream overload, there is no null check here. Each parser gets a fresh buffered
     * stream opened on the rewound descriptor.
     */
    public static int getOrientation(List list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool arrayPool)
        throws IOException
    {
        return getOrientationInternal(list, new OrientationReader()
        {
            @Override
            public int getOrientation(ImageHeaderParser parser)
                throws IOException
            {
                InputStream stream = null;
                try
                {
                    // rewindAndGet is called before opening so each parser reads from the start of
                    // the file.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    return parser.getOrientation(stream, arrayPool);
                }
                finally
                {
                    if (stream != null)
                    {
                        try
                        {
                            // Close failures are swallowed so they cannot replace the parser's
                            // result or its exception.
                            stream.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    // The descriptor is rewound again after closing, so it is left at the start
                    // for its next use.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Stops at the first parser whose answer is not -1. An empty list, or one where every parser
     * returns -1, yields -1. An IOException from a parser propagates and skips the rest. Example:
     * parsers answering -1, 6, 3 give 6, and the third is never called.
     */
    private static int getOrientationInternal(List list, OrientationReader reader)
        throws IOException
    {
        int size = list.size();
        int i = 0;
        while (i < size)
        {
            int orientation = reader.getOrientation((ImageHeaderParser)list.get(i));
            if (orientation != -1)
            {
                return orientation;
            }
            i++;
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List list, InputStream inputstream, final ArrayPool arrayPool)
        throws IOException
    {
        if (inputstream == null)
        {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputstream.markSupported())
        {
            inputstream = new RecyclableBufferedInputStream(inputstream, arrayPool);
        }
        // Uses the same 5 MiB mark limit and reset-after-each-parser scheme as the orientation
        // overload.
        inputstream.mark(0x500000);
        final InputStream markedStream = inputstream;
        return getTypeInternal(list, new TypeReader()
        {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser)
                throws IOException
            {
                try
                {
                    return parser.getType(markedStream);
                }
                finally
                {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * The buffer is handed to each parser as is; nothing here resets its position between calls.
     */
    public static ImageHeaderParser.ImageType getType(List list, final ByteBuffer bytebuffer)
        throws IOException
    {
        if (bytebuffer == null)
        {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader()
        {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser)
                throws IOException
            {
                return parser.getType(bytebuffer);
            }
        });
    }

    /**
     * Mirrors the descriptor-based orientation lookup: rewind, open a pooled buffered stream,
     * parse, close, then rewind again.
     */
    public static ImageHeaderParser.ImageType getType(List list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool arrayPool)
        throws IOException
    {
        return getTypeInternal(list, new TypeReader()
        {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser)
                throws IOException
            {
                InputStream stream = null;
                try
                {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    return parser.getType(stream);
                }
                finally
                {
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Same loop as getOrientationInternal, with UNKNOWN as the "no answer" value. An empty list
     * returns UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List list, TypeReader reader)
        throws IOException
    {
        int size = list.size();
        int i = 0;
        while (i < size)
        {
            ImageHeaderParser.ImageType imagetype = reader.getType((ImageHeaderParser)list.get(i));
            if (imagetype != ImageHeaderParser.ImageType.UNKNOWN)
            {
                return imagetype;
            }
            i++;
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface OrientationReader
    {
        int getOrientation(ImageHeaderParser parser)
            throws IOException;
    }

    private interface TypeReader
    {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser)
            throws IOException;
    }

}
