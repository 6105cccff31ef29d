// Part of the Firebase Realtime Database stand-in: turns Java values into the stored tree and
// back. A node is a leaf (String, Boolean) or an unmodifiable sorted map of children. The app
// writes strings, booleans, maps and beans (by their getters).
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class ValueMapper {

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private ValueMapper() {
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static List<String> parsePath(List<String> base, String path) {
        List<String> segments = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object get(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** Returns a new tree with {@code value} (null removes) at {@code path}, pruning empty parents. */
    static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            children.putAll(asChildren(node));
        }
        String key = path.get(index);
        Object child = put(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }

    @SuppressWarnings("unchecked")
    static SortedMap<String, Object> asChildren(Object node) {
        return node instanceof Map ? (SortedMap<String, Object>) node : Collections.<String, Object>emptySortedMap();
    }

    /** Converts what setValue/updateChildren receive into a node, as Firebase serializes it. */
    static Object toTree(Object value) {
        // Numbers and Lists are neither leaves nor Maps here, so they go to beanProperties, find
        // no getters and are dropped, whereas Firebase stores numbers as leaves and Lists as
        // index-keyed children.
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        Map<?, ?> children = value instanceof Map ? (Map<?, ?>) value : beanProperties(value);
        TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) {
                tree.put(String.valueOf(entry.getKey()), child);
            }
        }
        return tree.isEmpty() ? null : Collections.unmodifiableSortedMap(tree);
    }

    /** A bean's public getters (getX), named as Firebase names them. */
    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> properties = new HashMap<>();
        try {
            // Only getX methods count; Firebase also reads isX getters and public fields and
            // honours annotations such as Exclude.
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                        && method.getReturnType() != void.class && !Modifier.isStatic(method.getModifiers())
                        && method.getDeclaringClass() != Object.class) {
                    properties.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of type " + bean.getClass().getName() + ": " + e);
        }
        return properties;
    }

    /** The node as plain Java values: leaves as stored, children as a HashMap. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : asChildren(node).entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }
}
