package org.broad.tribble;

import java.io.IOException;
import java.io.InputStream;

import org.broad.tribble.readers.LocationAware;

/**
 * <p/>
 * An interface for classes which read Feature classes from files.  Methods
 * in this interface are used to create Indexes while the file is streamed.
 * <p/>
 * To create a new FeatureCodec, you should:
 * - derive a new Feature type
 * - implement a FeatureCodec to read data from your file into the Feature
 * <p/>
 * Note that the Tribble system expects one FeatureCodec per file type, not one per Feature
 * derived class. This codec will be called thousands of times to decode your file into
 * your Feature type, so you should ensure that its decode() operation is highly optimized
 * for performance.
 * <p/>
 * TODO: should we define FeatureCodec to support write operations?
 *
 * @param <FEATURE_TYPE>
 */
public interface FeatureCodec<FEATURE_TYPE extends Feature, SOURCE> {

    /**
     * Decode the location (seek marker) of the file without parsing the file completely.
     * <p/>
     * This function needs to be blazing fast, at least in the context of parsing the entire file to
     * create a feature.  Obviously this won't be possible for all formats, in which case you should
     * indicate this by the return type of this method.
     *
     * @param source
     * @return a Feature, or null if the encode can't determine the location
     */
    public Feature decodeLoc(final SOURCE source) throws IOException;

    /**
     * Decode a line to obtain just its Feature contents
     *
     * @param source
     * @return the feature if the line represents a feature, null otherwise
     */
    public FEATURE_TYPE decode(final SOURCE source) throws IOException;

    /**
     * Return the metadata contains in this file, or null if no metadata is available.
     * The reason for allowing exceptions to be thrown is that any use of this method
     * may need to read the entire file, so I/O exceptions are possible.  Code such
     * as indexers may wish to avoid a file completely if any exceptions occur in
     * reading the file.  Therefore its important to give clients the ability
     * to manage this case.
     *
     * @return our header object, or null if we don't have one
     * @throws IOException when appropriate
     */
    public FeatureCodecHeader readHeader(final SOURCE source) throws IOException;

    /**
     * @return the class type of the feature produced by this decoder
     */
    public Class<FEATURE_TYPE> getFeatureType();

    /**
     * @param is an open inputstream to the file being decoded
     * @return an appropriate source for reading the genomic data with {@link FeatureCodec#decode(Object)}
     */
    public SOURCE makeSourceFromStream(InputStream is);

    /**
     * A method to return a {@link LocationAware} source for those iterators that require a seekable source
     * and cannot use {@link FeatureCodec#makeSourceFromStream}
     *
     * @param stream an open inputstream to the file being decoded
     * @return a LocationAware source
     */
    public LocationAware makeIndexableSourceFromStream(InputStream stream);

    /**
     * Checks whether the source has no more data to decode.
     *
     * @param source the source being decoded
     * @return true if the source is exhausted
     */
    public abstract boolean isDone(SOURCE source);

    /**
     * Perform any actions needed to close resources used by source.
     *
     * @param source a source to close
     */
    public abstract void close(SOURCE source);

    /**
     * Integrated filetype detection-- i.e., is the file test.file, are you able to parse it
     * @param potentialInput name of the file to test
     * @return true if you can return a codec for it, false if you cannot
     */
    public boolean canDecode(final String potentialInput);
}
