/* Stand-in host: not Minecraft's code. A namespaced id, "namespace:path". */
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Unlike Minecraft, bad characters don't throw here, and ":x" gets an empty namespace rather
     * than "minecraft".
     */
    public ResourceLocation(String id) {
        int c = id.indexOf(':');
        this.namespace = c < 0 ? "minecraft" : id.substring(0, c);
        this.path = c < 0 ? id : id.substring(c + 1);
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
