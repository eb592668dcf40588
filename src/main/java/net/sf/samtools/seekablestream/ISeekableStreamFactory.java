package net.sf.samtools.seekablestream;

import java.io.IOException;
import java.net.URL;

/**
 * An interface for factory methods to create SeekableStream-s.
 */
public interface ISeekableStreamFactory {

    /**
     * The default factory picks the stream type from the URL scheme or path prefix.
     */
    SeekableStream getStreamFor(URL url) throws IOException;

    SeekableStream getStreamFor(String path) throws IOException;
}
