// Part of the Firebase Realtime Database stand-in: turns Java values into the stored tree and
// back. A node is a leaf (String, Long, Double, Boolean) or an unmodifiable sorted map of children.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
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
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> children = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                children.put(String.valueOf(i++), item);
            }
        } else {
            children.putAll(beanProperties(value));
        }
        TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) {
                tree.put(entry.getKey(), child);
            }
        }
        return tree.isEmpty() ? null : Collections.unmodifiableSortedMap(tree);
    }

    /** A bean's public getters (getX/isX) and public fields, named as Firebase names them. */
    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> properties = new HashMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    properties.put(field.getName(), field.get(bean));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    properties.put(property, method.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of type " + bean.getClass().getName() + ": " + e);
        }
        return properties;
    }

    private static String getterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
            return decapitalize(name.substring(3));
        }
        Class<?> type = method.getReturnType();
        if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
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

    /** Converts a node into {@code type}, as DataSnapshot.getValue(Class) does. */
    static Object fromTree(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == Object.class) {
            return toPlain(node);
        }
        if (type == String.class) {
            return require(node, String.class, type);
        }
        if (type == Boolean.class || type == boolean.class) {
            return require(node, Boolean.class, type);
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            Number number = (Number) require(node, Number.class, type);
            if (type == Long.class || type == long.class) {
                return number.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return number.floatValue();
            }
            if (type == Short.class || type == short.class) {
                return number.shortValue();
            }
            if (type == Byte.class || type == byte.class) {
                return number.byteValue();
            }
            throw new DatabaseException("Deserializing values to " + type.getName() + " is not supported");
        }
        if (type.isEnum()) {
            String name = (String) require(node, String.class, type);
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(name)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + type.getName() + " for value \"" + name + "\"");
        }
        if (type.isAssignableFrom(HashMap.class)) {
            require(node, Map.class, type);
            return toPlain(node);
        }
        if (type.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object child : asChildren(require(node, Map.class, type)).values()) {
                list.add(toPlain(child));
            }
            return list;
        }
        return toBean(asChildren(require(node, Map.class, type)), type);
    }

    private static Object require(Object node, Class<?> stored, Class<?> wanted) {
        if (!stored.isInstance(node)) {
            String kind = node instanceof Map ? "java.util.Map" : node.getClass().getName();
            throw new DatabaseException("Failed to convert value of type " + kind + " to " + wanted.getSimpleName());
        }
        return node;
    }

    /** Fills a bean made with its no-argument constructor through its setters and public fields. */
    private static Object toBean(Map<String, Object> children, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + type.getName() + ": " + e);
        }
        try {
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    setter.invoke(bean, fromTree(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = publicField(type, entry.getKey());
                if (field != null) {
                    field.set(bean, fromTree(entry.getValue(), field.getType()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + type.getName() + ": " + e);
        }
        return bean;
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && decapitalize(name.substring(3)).equals(property)) {
                return method;
            }
        }
        return null;
    }

    private static Field publicField(Class<?> type, String property) {
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (field.getName().equals(property) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                return field;
            }
        }
        return null;
    }
}
