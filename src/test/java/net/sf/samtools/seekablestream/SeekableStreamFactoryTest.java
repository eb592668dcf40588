/*
 * Checks that the stream factory picks the stream class from the string it is given. A local file
 * path yields a file stream that can seek, while an http URL served by an in-process server yields
 * the HTTP stream, and only the path counts as a file path.
 */
package net.sf.samtools.seekablestream;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeekableStreamFactoryTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aPathGivesASeekableFileStream() throws Exception {
		File f = tmp.newFile("x.txt");
		Files.write(f.toPath(), "0123456789".getBytes());
		SeekableStream s = SeekableStreamFactory.getInstance().getStreamFor(f.getPath());
		assertTrue(s instanceof SeekableFileStream);
		// The file holds "0123456789", so after seeking to offset 5 the next byte is the character
		// '5', which is 53 on both sides of the comparison.
		s.seek(5);
		assertEquals('5', s.read());
		s.close();
		assertTrue(SeekableStreamFactory.isFilePath(f.getPath()));
	}

	@Test
	public void anHttpUrlGivesASeekableHttpStream() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server address to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request to /x gets status 200, and the length -1 means no response body is sent.
		server.createContext("/x", e -> { e.sendResponseHeaders(200, -1); e.close(); });
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			assertFalse(SeekableStreamFactory.isFilePath(url));
			assertTrue(SeekableStreamFactory.getInstance().getStreamFor(url) instanceof SeekableHTTPStream);
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server running.
			server.stop(0);
		}
	}
}
