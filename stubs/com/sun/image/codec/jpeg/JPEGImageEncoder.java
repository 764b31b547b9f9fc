// Stand-in for the JPEG encoder that was taken out of the JDK: writes a real JPEG to its stream
// through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
	private final OutputStream dest;

	JPEGImageEncoder(OutputStream dest) {
		this.dest = dest;
	}

	public void encode(BufferedImage bi) throws IOException {
		ImageIO.write(bi, "jpg", dest);
	}
}
