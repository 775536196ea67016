/* Stand-in host: not Forge's code. A config's keys, defaults, ranges and comments, and the TOML
 * file they are read from and saved to. Values can't be read before the file is loaded. */
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values are read and written straight on the loaded file with no cache, and load(Path) gives the
 * spec its file here; in Forge the config tracker loads specs, and config values cache what they
 * read.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    /** Comments of the sections, by path. */
    private final List<String[]> sections;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<String[]> sections) {
        this.values = values;
        this.sections = sections;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return file != null; }

    /** Reads the file, creating it or filling in missing and invalid values with the defaults. */
    public void load(Path path) {
        CommentedFileConfig c = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE).build();
        c.load();
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            Object have = c.get(v.path);
            if (!v.valid(have)) {
                c.set(v.path, v.defaultValue);
                changed = true;
            }
            String comment = v.fullComment();
            if (comment != null && !comment.equals(c.getComment(v.path))) {
                c.setComment(v.path, comment);
                changed = true;
            }
        }
        for (String[] s : sections) c.setComment(s[0], s[1]);
        this.file = c;
        if (changed || !path.toFile().exists()) c.save();
    }

    /** Writes the current values to the file. */
    public void save() {
        if (file != null) file.save();
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        boolean valid(Object o) { return o != null && defaultValue.getClass().isInstance(o); }

        String fullComment() { return comment; }


        public T get() {
            if (spec == null || spec.file == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.file.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object o) { return (T) o; }

        public void set(T value) {
            if (spec == null || spec.file == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.file.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) { super(path, def, comment); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int def, int min, int max, String comment) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override boolean valid(Object o) { return o instanceof Number n && n.longValue() >= min && n.longValue() <= max; }

        @Override String fullComment() { return (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max; }

        @Override Integer convert(Object o) { return ((Number) o).intValue(); }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String[]> sections = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            current.add(section);
            if (comment != null) sections.add(new String[]{String.join(".", current), comment});
            comment = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(current);
            p.addAll(Arrays.asList(key.split("\\.")));
            return p;
        }

        public BooleanValue define(String key, boolean def) {
            BooleanValue v = new BooleanValue(path(key), def, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            IntValue v = new IntValue(path(key), def, min, max, comment);
            comment = null;
            values.add(v);
            return v;
        }

        public ForgeConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Config sections left open: " + current);
            return new ForgeConfigSpec(List.copyOf(values), List.copyOf(sections));
        }
    }
}
