/*
 * Decodes the same records as the ASCII reader from the whole file held in memory, reusing
 * readGrids and overriding only how a record and a node are read.
 */
package com.garmefen.geodesy.geotra.io.nt;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reader of a binary NTv2 grid file (.gsb): records of an 8 character key and an 8 byte value,
 * nodes of four floats; the byte order is the one that reads NUM_OREC as 11
 */
public class NTGSBReader extends NTGSAReader {

	private ByteBuffer buffer;

	@Override
	public NTGrid[] read(File file) throws IOException {
		buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 8 is the value that follows the first 8-byte key.
		if (buffer.getInt(8) != 11)
			buffer.order(ByteOrder.BIG_ENDIAN);
		return readGrids();
	}

	private String text() {
		byte[] b = new byte[8];
		buffer.get(b);
		return new String(b, StandardCharsets.ISO_8859_1).trim();
	}

	@Override
	String[] record() {
		String key = text(), value;
		// Count records hold a 4-byte int plus 4 skipped bytes, limits, increments and axes hold
		// doubles, and all other values are 8 characters.
		if (key.matches("NUM_.+|GS_COUNT")) {
			value = String.valueOf(buffer.getInt());
			buffer.getInt();
		}
		else if (key.matches("[NS]_LAT|[EW]_LONG|L.+_INC|MAJOR_.|MINOR_."))
			value = String.valueOf(buffer.getDouble());
		else
			value = text();
		return new String[] { key, value };
	}

	@Override
	double[] node() {
		double[] node = { buffer.getFloat(), buffer.getFloat() };
		// The remaining 8 bytes of each 16-byte node are skipped.
		buffer.getLong();
		return node;
	}
}
