/*
 * Finds and opens program data files. findFile tries the name as given, then each class path
 * entry; the class path is split into a cached array the first time a search needs it. openReader
 * and openStream load a class path resource when standalone, falling back to a URL relative to the
 * applet's code base. Otherwise they open the file that findFile returns, or the bare name.
 * readFully and findDirectory help callers read fixed-size data and build resource paths.
 */
package ralbetro.TeemWorld.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import ralbetro.TeemWorld.TeemWorldApp;

public class ResourceLocator {
    /**
     * Class path entries; null until the first scan finds a non-empty class path.
     */
    private static String classPathDirs[] = null;

    /**
     * Cleared before the first scan so the scan runs at most once; if that scan found no class
     * path, later calls return null without scanning again.
     */
    private static boolean classPathScanAllowed = true;

    public static String findFile(String fileName) {
        File directFileRef = new File(fileName);

        // A readable file at the given name wins, and the name is returned unchanged, so it may
        // still be relative.
        if (directFileRef.isFile() && directFileRef.canRead())
            return fileName;

        if (classPathDirs == null) {
            if (!classPathScanAllowed) {
                return null;
            } else {
                classPathScanAllowed = false;

                String classPath = System.getProperty("java.class.path", ".");
                char pathSep = System.getProperty("path.separator", ";").charAt(0);
                int newS, pos = 0, entryCount = 1;

                if (classPath != null && classPath.length() != 0) {
                    // Counts separators to size the array: "a;b;c" gives three entries, and a
                    // trailing separator adds one empty entry.
                    while ((newS = classPath.indexOf(pathSep, pos)) != -1) {
                        entryCount++;
                        pos = newS + 1;
                    }
                    classPathDirs = new String[entryCount];
                    pos = 0;
                    int currentDirEntry = 0;

                    while (currentDirEntry < entryCount) {
                        int nextS = classPath.indexOf(pathSep, pos);

                        if (nextS == -1) {
                            classPathDirs[currentDirEntry] = classPath.substring(pos);
                        } else {
                            classPathDirs[currentDirEntry] =
                                    classPath.substring(pos, nextS);
                        }
                        // nextS is -1 only on the last entry, so resetting pos to 0 there never
                        // affects a later pass.
                        pos = nextS + 1;
                        currentDirEntry++;
                    }
                } else {
                    System.out.println("Warning. Can't access CLASSPATH. " +
                            "FindFile failed");

                    return null;
                }
            }
        }

        // Entries are tried in class path order; the first readable match returns its absolute
        // path.
        for (int i = 0; i < classPathDirs.length; i++) {
            File candidate = new File(classPathDirs[i], fileName);

            if (candidate.isFile() && candidate.canRead()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }

    public static InputStreamReader openReader(TeemWorldApp app,
                                               String fileName)
            throws IOException {
        // Standalone mode reads through the class loader first, then a URL on the applet's code
        // base; any failure there is rethrown as an IOException that keeps only the message.
        if (app.isStandalone()) {
            InputStream resource = app.getClass().getResourceAsStream(fileName);

            if (resource != null)
                return new InputStreamReader(resource);
            else {
                try {
                    URL ref = new URL(app.getApplet().getCodeBase(),
                            fileName);

                    return new InputStreamReader(ref.openStream());
                }
                catch (Exception exc) {
                    throw new IOException(exc.getMessage());
                }
            }
        } else {
            String file = ResourceLocator.findFile(fileName);

            // With no match the bare name goes to FileReader, which then reports the missing file
            // itself.
            if (file == null) {
                file = fileName;
            }
            return new FileReader(file);
        }
    }

    /**
     * Same search as openReader, for binary data.
     */
    public static InputStream openStream(TeemWorldApp app, String fileName)
            throws IOException {
        if (app.isStandalone()) {
            InputStream resource = app.getClass().getResourceAsStream(fileName);

            if (resource != null)
                return resource;
            try {
                return new URL(app.getApplet().getCodeBase(), fileName).openStream();
            }
            catch (Exception exc) {
                throw new IOException(exc.getMessage());
            }
        } else {
            String file = ResourceLocator.findFile(fileName);

            return new FileInputStream(file == null ? fileName : file);
        }
    }

    /**
     * Fills the whole buffer; false when the stream ends first.
     */
    public static boolean readFully(InputStream in, byte[] buffer)
            throws IOException {
        int done = 0, count;

        // A read returning 0 or -1 stops the loop, e.g. a 10-byte buffer over a 6-byte stream
        // reads 6 bytes and returns false; an empty buffer returns true without reading.
        while (done < buffer.length &&
                (count = in.read(buffer, done, buffer.length - done)) > 0)
            done += count;
        return done == buffer.length;
    }

    /**
     * Path of the program's resource folder dir, ending in a separator so that a file name can be
     * appended; built as KeyLayout builds its paths, '/' when standalone, File.separator otherwise.
     */
    public static String findDirectory(TeemWorldApp app, String dir) {
        // For example, dir "keys" gives "/ralbetro/TeemWorld/keys/" when standalone, and
        // "ralbetro/TeemWorld/keys/" on a system whose separator is '/'.
        if (app.isStandalone())
            return "/ralbetro/TeemWorld/" + dir + "/";
        return "ralbetro" + File.separator + "TeemWorld" + File.separator +
                dir + File.separator;
    }
}
