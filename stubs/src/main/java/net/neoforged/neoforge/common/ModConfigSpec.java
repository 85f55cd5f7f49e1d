// Stand-in for NeoForge's config spec (NeoForge is not served here): values defined by path and read from
// "key = value" lines under "[section]" headers.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Resets every value to its default, then applies the lines; a value that does not parse or fit keeps its default. */
    public void load(List<String> lines) {
        values.values().forEach(ConfigValue::reset);
        String section = "";
        for (String raw : lines) {
            String line = raw.strip();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
            } else if (!line.startsWith("#") && line.contains("=")) {
                int eq = line.indexOf('=');
                ConfigValue<?> value = values.get(section + line.substring(0, eq).strip());
                if (value != null) {
                    value.parse(line.substring(eq + 1).strip());
                }
            }
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        private ConfigValue(T defaultValue, Function<String, T> parser) {
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        /**
         * Gives the default before any load, where the real value throws instead.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        private void reset() {
            value = defaultValue;
        }

        private void parse(String text) {
            try {
                T parsed = parser.apply(text);
                if (parsed != null) {
                    value = parsed;
                }
            } catch (RuntimeException e) {
                // Left at its default, as a malformed entry would be corrected.
            }
        }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Deque<String> path = new ArrayDeque<>();

        /**
         * Comments are ignored here, whereas the real builder writes them above the next value in
         * the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.addLast(section);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Function<String, Object> parser;
            // Only Boolean defaults read true or false; any other default reads only a
            // double-quoted string, so numbers given to define never load from the file, unlike in
            // the TOML-backed spec.
            if (defaultValue instanceof Boolean) {
                parser = text -> text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
            } else {
                parser = text -> text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
                        ? text.substring(1, text.length() - 1) : null;
            }
            return add(name, new ConfigValue<>(defaultValue, text -> (T) parser.apply(text)));
        }

        public ConfigValue<Integer> defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new ConfigValue<>(defaultValue, text -> {
                int parsed = Integer.parseInt(text);
                return parsed >= min && parsed <= max ? parsed : null;
            }));
        }

        private <T> ConfigValue<T> add(String name, ConfigValue<T> value) {
            values.put(String.join(".", path) + (path.isEmpty() ? "" : ".") + name, value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }
}
