// Stand-in for Minecraft's ResourceLocation (namespace:path identifier); a plain stand-in.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, "_-.") || !valid(path, "_-./")) {
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String value) {
        int colon = value.indexOf(':');
        return colon < 0 ? fromNamespaceAndPath("minecraft", value)
                : fromNamespaceAndPath(colon == 0 ? "minecraft" : value.substring(0, colon), value.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String value) {
        try {
            return value == null ? null : parse(value);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    private static boolean valid(String value, String extra) {
        // Rejects empty parts, which Minecraft's checks accept; invalid input throws
        // IllegalArgumentException here rather than Minecraft's ResourceLocationException.
        if (value.isEmpty()) return false;
        for (char c : value.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object other) { return other instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return toString().hashCode(); }
    /**
     * Orders by the full string, whereas Minecraft compares the path first and then the namespace.
     */
    @Override public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
