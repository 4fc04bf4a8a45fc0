/*
 * Finds every source file under src/main/java and turns each one into the names of the classes
 * compiled from it in Main's class folder. It then loads and initializes each class with
 * Class.forName. Failures are collected rather than thrown, so one run reports every class whose
 * static initializer fails.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every class of the two parts that is in the build loads and runs its static initializer. */
class ClassLoadingTest
{
  /** Its static initializer loads a native library that is not on this machine. */
  static final String NATIVE = "com.solvofen.omega.io.OmegaIoServer";

  @Test
  void everyClassInitializes() throws Exception
  {
    // Compiled class files are looked up at the location Main's classes were loaded from.
    Path classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    List<String> names = new ArrayList<>();
    try (Stream<Path> sources = Files.walk(Paths.get("src/main/java")))
    {
      // src/main/java is resolved against the working directory, and each source path is made
      // relative to it so that it matches the package folders under classes.
      sources.filter(p -> p.toString().endsWith(".java")).forEach(p -> names.addAll(compiled(classes, Paths.get("src/main/java").relativize(p))));
    }
    // Guards against an empty scan passing trivially.
    assertTrue(names.size() > 0);
    List<String> failures = new ArrayList<>();
    ClassLoader loader = getClass().getClassLoader();
    for (String name : names)
    {
      try
      {
        // startsWith also skips that class's nested classes.
        if (!name.startsWith(NATIVE))
        {
          Class.forName(name, true, loader);
        }
      }
      catch (Throwable t)
      {
        // An initializer failure arrives wrapped, so the cause is recorded where there is one.
        failures.add(name + ": " + (t.getCause() != null ? t.getCause() : t));
      }
    }
    // Comparing with an empty list shows every failure at once.
    assertEquals(List.of(), failures);
  }

  /** The class files compiled from one source file: its top-level class and the nested ones. */
  static List<String> compiled(Path classes, Path source) 
  {
    // Example: com/a/B.java becomes base com/a/B, and B.class and B$1.class in classes/com/a give
    // the names com.a.B and com.a.B$1.
    String base = source.toString().replaceAll("\\.java$", "");
    List<String> result = new ArrayList<>();
    Path dir = classes.resolve(base).getParent();
    String simple = classes.resolve(base).getFileName().toString();
    try (Stream<Path> files = Files.list(dir))
    {
      // && binds tighter than ||, so a file matches only if it is exactly the top-level class file
      // or a nested class file.
      files.map(f -> f.getFileName().toString())
          .filter(f -> f.equals(simple + ".class") || f.startsWith(simple + "$") && f.endsWith(".class"))
          .forEach(f -> result.add((base.contains("/") ? base.substring(0, base.lastIndexOf('/') + 1) : "").replace('/', '.') + f.replaceAll("\\.class$", "")));
    }
    catch (IOException e)
    {
      // no class compiled from this source: it is out of the build
    }
    return result;
  }
}
