package me.zallanor.xaerosserversync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class IOTools {

	/**
	 * The folder's files as sorted paths relative to it, with '/' between names.
	 */
	private static List<String> relativeFiles(Path folder) throws IOException {
		// Files.walk yields the folder too; only regular files count, so empty folders change
		// neither checksum nor zip. Sorting and '/' keep the order and names equal on every
		// platform.
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile)
					.map(file -> folder.relativize(file).toString().replace('\\', '/'))
					.sorted().toList();
		}
	}

	/**
	 * A CRC-32 over each file's relative path and bytes, so the same files give the same value wherever
	 * the folder lies. Throws when the folder can't be read.
	 */
	public static long getChecksum(Path folder) throws IOException {
		CRC32 crc = new CRC32();
		for (String name : relativeFiles(folder)) {
			// The NUL between name and bytes keeps "ab" holding "c" apart from "a" holding "bc".
			crc.update((name + "\0").getBytes(StandardCharsets.UTF_8));
			crc.update(Files.readAllBytes(folder.resolve(name)));
		}
		return crc.getValue();
	}

	public static void zip(Path folder, OutputStream out) throws IOException {
		// Listed before the zip opens, so an unreadable folder throws before anything is written;
		// closing the zip also closes out.
		List<String> names = relativeFiles(folder);
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(folder.resolve(name), zip);
			}
		}
	}

	/**
	 * Replaces the folder with the files of the zip; an entry naming a place outside it throws.
	 */
	public static void unzip(InputStream in, Path folder) throws IOException {
		folder = folder.normalize();
		// The old folder goes first; a zip failing midway leaves only the entries read so far.
		deleteRecursively(folder);
		Files.createDirectories(folder);
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				// An entry such as "../x" normalizes outside the folder and throws; earlier
				// entries stay written.
				Path target = folder.resolve(entry.getName()).normalize();
				if (!target.startsWith(folder)) {
					throw new IOException("Zip entry outside the folder: " + entry.getName());
				}
				Files.createDirectories(target.getParent());
				// Copy does not replace, so a name repeated in the zip throws.
				Files.copy(zip, target);
			}
		}
	}

	public static void deleteRecursively(Path folder) throws IOException {
		if (Files.exists(folder)) {
			try (Stream<Path> paths = Files.walk(folder)) {
				// Reverse order puts children before their parents, so each directory is empty
				// when deleted; a missing folder is left alone.
				for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
					Files.delete(path);
				}
			}
		}
	}
}
