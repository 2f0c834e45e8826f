// Stand-in for Minecraft 1.20.1's net.minecraft.locale.Language: the en_us translation table, loaded
// once, on first use, from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static final String LANG_FILE = "lang/en_us.json";
    private static Map<String, String> table;

    /** The translation of key, or the key itself when there is none. */
    public static String getOrDefault(String key) {
        return table().getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return table().containsKey(key);
    }

    private static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>();
            for (File entry : classPath()) {
                try {
                    if (entry.isDirectory()) loadDirectory(entry);
                    else if (entry.isFile()) loadJar(entry);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return table;
    }

    /** java.class.path, plus the URLs of the class loader that loaded the stand-in (as under exec:java). */
    private static Set<File> classPath() {
        Set<File> entries = new LinkedHashSet<>();
        for (String path : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!path.isEmpty()) entries.add(new File(path).getAbsoluteFile());
        }
        for (ClassLoader loader = Language.class.getClassLoader(); loader != null; loader = loader.getParent()) {
            if (!(loader instanceof URLClassLoader urlLoader)) continue;
            for (URL url : urlLoader.getURLs()) {
                try {
                    if (url.getProtocol().equals("file")) entries.add(new File(url.toURI()).getAbsoluteFile());
                } catch (URISyntaxException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return entries;
    }

    private static void loadDirectory(File root) throws IOException {
        File[] namespaces = new File(root, "assets").listFiles(File::isDirectory);
        if (namespaces == null) return;
        for (File namespace : namespaces) {
            File lang = new File(namespace, LANG_FILE);
            if (lang.isFile()) {
                try (InputStream in = Files.newInputStream(lang.toPath())) {
                    load(in);
                }
            }
        }
    }

    private static void loadJar(File file) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().matches("assets/[^/]+/" + LANG_FILE)) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        load(in);
                    }
                }
            }
        }
    }

    private static void load(InputStream in) {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
            // Values are stored as written, whereas the game's loader rewrites %d and %f style
            // specifiers to %s before storing them.
            table.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
