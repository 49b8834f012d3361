// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section held in memory: keys in insertion order, nested sections as values. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The deep flag is ignored and only the top-level keys come back, unlike Bukkit, where true
     * also lists every nested path.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof MemorySection section ? section.get(path.substring(dot + 1)) : null;
    }

    /**
     * No defaults are kept here, so a missing path gives null; Bukkit's getString(path) falls back
     * to the configuration's default value first.
     */
    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> stored) {
            stored.stream().filter(item -> item != null).forEach(item -> list.add(item.toString()));
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            if (!(values.get(key) instanceof MemorySection) && value != null) {
                values.put(key, new MemorySection());
            }
            if (values.get(key) instanceof MemorySection child) {
                child.set(path.substring(dot + 1), value);
            }
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            MemorySection section = new MemorySection();
            map.forEach((key, item) -> section.set(key.toString(), item));
            values.put(path, section);
        } else {
            values.put(path, value);
        }
    }

    /** Plain nested maps, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof MemorySection section ? section.toMap() : value));
        return map;
    }
}
