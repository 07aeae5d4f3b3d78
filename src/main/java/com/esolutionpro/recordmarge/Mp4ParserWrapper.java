package com.esolutionpro.recordmarge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Byte-level work on the recorder's MP3 files: cutting a piece out, copying and appending.
 */
public class Mp4ParserWrapper {

	/**
	 * Writes length bytes of source, from byte start, to out; fewer when source ends first.
	 */
	public static void splitAudioFile(int start, int length, File out, String source) {
		try (RandomAccessFile in = new RandomAccessFile(source, "r");
				OutputStream os = new FileOutputStream(out)) {
			// start is a byte offset. At the recorder's 4 bytes a millisecond, a cut from 1 s to 3
			// s is start 4000 and length 8000.
			in.seek(start);
			byte[] buffer = new byte[8192];
			int left = length;
			int read;
			// The min() stops reading at length even in the middle of a buffer. A read that
			// returns -1 means the source has ended.
			while (left > 0 && (read = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
				os.write(buffer, 0, read);
				left -= read;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String from, String to) throws IOException {
		try (InputStream in = new FileInputStream(from);
				OutputStream out = new FileOutputStream(to)) {
			copy(in, out);
		}
	}

	/**
	 * Appends each source to target, creating target when it doesn't exist yet.
	 */
	public static void append(String target, String... sources) {
		// true opens the file for appending, so target's existing bytes stay in front of the new
		// ones.
		try (OutputStream out = new FileOutputStream(target, true)) {
			for (String source : sources) {
				try (InputStream in = new FileInputStream(source)) {
					copy(in, out);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
	}
}
