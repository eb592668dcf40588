package net.sf.samtools.seekablestream;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * A factory for getting SeekableStreams.
 * Indirection is provided to allow for clients to specifically, if need be, control what
 * input resource types are supported.
 * To use, call
 * <code>SeekableStreamFactory.getInstance().getStreamFor(...)</code>
 */
public class SeekableStreamFactory {

    private static final ISeekableStreamFactory DEFAULT_FACTORY = new DefaultSeekableStreamFactory();
    /**
     * This is shared by all callers, and setInstance replaces it for the whole process.
     */
    private static ISeekableStreamFactory currentFactory = DEFAULT_FACTORY;

    private SeekableStreamFactory() {}

    /**
     * Registers the given factory instance to be the current factory. Intended to be called by clients.
     * Note this method is definetely not thread-safe.
     * @param factory the factory to use from now on
     */
    static public void setInstance(ISeekableStreamFactory factory) {
        currentFactory = factory;
    }

    /**
     * @return the current factory instance.
     */
    static public ISeekableStreamFactory getInstance () {
        return currentFactory;
    }

    /**
     *
     * @return True, if the input can be assumed to be a file path, in the sense that, by default,
     * it's a local file or <code>SeekableFileStream</code> can be easily constructed from it.
     */
    static public boolean isFilePath(String path) {
        // The prefix checks are case sensitive, and any other scheme, such as "s3:", counts as a
        // file path.
        return ! path.startsWith("http:") && ! path.startsWith("https:") && ! path.startsWith("ftp:");
    }

    /**
     * Default implementation.
     */
    private static class DefaultSeekableStreamFactory implements ISeekableStreamFactory {

        @Override
        public SeekableStream getStreamFor(URL url) throws IOException {
            // This goes through the string form, so both overloads share one scheme dispatch.
            return getStreamFor(url.toExternalForm());
        }

        @Override
        public SeekableStream getStreamFor(String path) throws IOException {
            if (path.startsWith("http:") || path.startsWith("https:")) {
                URL url = new URL(path);
                return new SeekableHTTPStream(url);
            } else if (path.startsWith("ftp:")) {
                return new SeekableFTPStream(new URL(path));
            } else {
                // Anything without an http, https or ftp prefix is opened as a local file.
                return new SeekableFileStream(new File(path));
            }
        }
    }

}
