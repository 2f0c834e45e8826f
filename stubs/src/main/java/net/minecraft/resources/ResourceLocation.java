// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation: a `namespace:path` id with value equality.
package net.minecraft.resources;

/**
 * Parses and validates namespace:path ids with Minecraft's character rules and default namespace,
 * but a refused id throws IllegalArgumentException here, where Minecraft throws its own
 * ResourceLocationException.
 */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    /** Parses `ns:path` (no colon: namespace minecraft); throws on characters the game refuses. */
    public ResourceLocation(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** tryParse: null on invalid input. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String ns = namespaceOf(id);
        String path = pathOf(id);
        return validNamespace(ns) && validPath(path) ? new ResourceLocation(ns, path) : null;
    }

    /** tryBuild: null on invalid input. */
    public static ResourceLocation m_214293_(String namespace, String path) {
        return validNamespace(namespace) && validPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public String m_135815_() {
        return path;
    }

    public String m_135827_() {
        return namespace;
    }

    private static String namespaceOf(String id) {
        int i = id.indexOf(':');
        return i >= 1 ? id.substring(0, i) : "minecraft";
    }

    private static String pathOf(String id) {
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }

    private static boolean validNamespace(String s) {
        if (s == null) return false;
        for (char c : s.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s == null) return false;
        for (char c : s.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/')) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
