/*
 * Wraps java.io.File and java.nio.file for existence checks, copying, deleting and listing. The
 * three listing methods share one private walker that picks files or directories and returns
 * sorted names. The checks answer false for null paths instead of throwing.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

// File-system helpers. Directory paths they return end with the separator.
public class Tools_FileSystem {

	public static boolean exists_file(String path)
	{
		return path != null && new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		return path != null && path.length() > 0 && new File(path).isDirectory();
	}

	// Creates parent/sub if needed; returns its path with a trailing separator, or null if it can't be made.
	public static String confirmSubDirectoryExists(String parent, String sub)
	{
		File dir = new File(parent, sub);
		// An existing directory is reused, and mkdirs also makes missing parents; when a plain
		// file already has that path, mkdirs fails and the result is null.
		if (!dir.isDirectory() && !dir.mkdirs()) return null;
		return dir.getPath() + File.separator;
	}

	public static String convertToUnixFileName(String path)
	{
		return path.replace('\\', '/');
	}

	// Last element of the path.
	public static String getObjectName(String path)
	{
		return new File(path).getName();
	}

	public static void copyFile(String source, String target) throws IOException
	{
		// An existing target is overwritten; a missing source throws.
		Files.copy(Path.of(source), Path.of(target), StandardCopyOption.REPLACE_EXISTING);
	}

	// Copies sourceDirectory/name with all its content into targetDirectory/name.
	public static void copySubdirectory(String sourceDirectory, String targetDirectory, String name) throws IOException
	{
		Path source = Path.of(sourceDirectory, name), target = Path.of(targetDirectory, name);
		// Files.walk gives a directory before its content, so each target directory exists before
		// its files are copied; the stream is closed to release directory handles.
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Relativize then resolve keeps the subpath: source/a/b.txt maps to
				// target/a/b.txt.
				Path t = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(t);
				else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static void deleteFile(String path) throws IOException
	{
		// No error when the path is absent; a non-empty directory throws.
		Files.deleteIfExists(Path.of(path));
	}

	// Deletes the file or the directory with all its content.
	public static void deletePathIfExists(String path) throws IOException
	{
		Path root = Path.of(path);
		if (!Files.exists(root)) return;
		try (Stream<Path> paths = Files.walk(root)) {
			// Reverse order puts a path's content before the path itself, e.g. a/b before a, so
			// each directory is empty when it is deleted.
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
		}
	}

	public static ArrayList<String> files(String directory, boolean fullPath)
	{
		return list(directory, fullPath, false, false);
	}

	// recursive: also the files of all subdirectories
	public static ArrayList<String> files(String directory, boolean fullPath, boolean recursive)
	{
		return list(directory, fullPath, false, recursive);
	}

	public static ArrayList<String> subdirectories(String directory, boolean fullPath)
	{
		return list(directory, fullPath, true, false);
	}

	// Sorted names (or full paths) of the files or of the subdirectories of a directory.
	private static ArrayList<String> list(String directory, boolean fullPath, boolean directories, boolean recursive)
	{
		ArrayList<String> list = new ArrayList<String>();
		// listFiles gives null for a missing directory or a plain file, and the result is then
		// empty.
		File[] entries = new File(directory).listFiles();
		if (entries == null) return list;
		for (File f : entries) {
			if (f.isDirectory() == directories) list.add(fullPath ? f.getPath() : f.getName());
			// The nested call returns names relative to f, which get f's name or path as a prefix;
			// only files are gathered below the top level.
			if (recursive && f.isDirectory())
				for (String s : list(f.getPath(), false, false, true))
					list.add((fullPath ? f.getPath() : f.getName()) + File.separator + s);
		}
		// Sorting covers the merged list, so nested entries sort by their full prefixed string.
		Collections.sort(list);
		return list;
	}
}
