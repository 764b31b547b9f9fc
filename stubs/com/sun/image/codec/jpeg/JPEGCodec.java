// Stand-in for the JPEG codec that was taken out of the JDK and that no registry serves: only what
// PieGraph calls, handing the encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}
}
