/*
 * Opens the file read-only, takes a shared lock over the whole file, and feeds each non-blank line
 * to the subclass's parse before releasing the lock and closing the channel.
 */
package com.garmefen.tools.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

/**
 * Reads a text file line by line while holding a shared lock on it
 */
public abstract class LockFileReader {

	private final File sourceFile;

	public LockFileReader(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	/**
	 * Hands each non-blank line to parse(String)
	 * @return false, if the file cannot be read
	 */
	public boolean readSourceFile() {
		// The shared lock from 0 to Long.MAX_VALUE covers the whole file even if it grows;
		// try-with-resources releases it before closing the channel.
		try (FileChannel channel = FileChannel.open(sourceFile.toPath(), StandardOpenOption.READ);
				FileLock lock = channel.lock(0L, Long.MAX_VALUE, true)) {
			BufferedReader reader = new BufferedReader(Channels.newReader(channel, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty())
					parse(line);
			}
			return true;
		}
		catch (IOException e) {
			// Any failure to open, lock or read yields false; exceptions thrown by parse are not
			// caught here.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Parses one non-blank line of the file
	 * @param line line
	 */
	public abstract void parse(String line);
}
