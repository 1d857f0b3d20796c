/*
 * Copies a stream to a file in 8 KB chunks; copy() can run only once, because it closes the stream
 * it was given.
 */
package lotus.studio.lovevideomaker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream (an asset, a picked photo or track) to a file; both are closed afterwards.
 */
public class AssetCopier {
	private final InputStream stream;
	private final String path;

	public AssetCopier(InputStream stream, String path) {
		this.stream = stream;
		this.path = path;
	}

	public void copy() throws IOException {
		// Naming the given stream in the try header closes it together with out, even when a read
		// or write throws.
		try (InputStream in = stream; OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}
}
