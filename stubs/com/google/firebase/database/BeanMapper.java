// Part of the Firebase Realtime Database stand-in: maps Java beans to the tree (public getX/isX
// getters that have a matching setX) and back (through setters, by their generic parameter type).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class BeanMapper {

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toTree(item));
            }
            return list.isEmpty() ? null : list;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type become text via String.valueOf; Firebase rejects Map keys that
                // are not Strings.
                put(map, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            // Enums also land here rather than being stored by name, as Firebase stores them.
            try {
                for (Method getter : value.getClass().getMethods()) {
                    String property = property(getter);
                    // Only getters paired with a one-argument setter are written, and public
                    // fields are skipped; Firebase's mapper also writes setter-less getters and
                    // public fields.
                    if (property != null && setter(value.getClass(), property) != null) {
                        put(map, property, toTree(getter.invoke(value)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot map " + value.getClass(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    static Object fromTree(Object value, Type type) {
        Type rawType = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        Class<?> raw = rawType instanceof Class ? (Class<?>) rawType : Object.class;
        if (value == null) {
            return null;
        }
        if (value instanceof Number && (Number.class.isAssignableFrom(raw) || raw.isPrimitive())) {
            return number((Number) value, raw);
        }
        if (List.class.isAssignableFrom(raw)) {
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Map ? ((Map<?, ?>) value).values() : (List<?>) value) {
                list.add(fromTree(item, itemType));
            }
            return list;
        }
        if (raw.isInstance(value) || raw == boolean.class || !(value instanceof Map)) {
            // Any non-Map value asked for as String becomes text; Firebase throws a
            // DatabaseException on such a mismatch.
            return raw == String.class ? String.valueOf(value) : value;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            for (Method setter : raw.getMethods()) {
                String name = setter.getName();
                if (name.length() > 3 && name.startsWith("set") && setter.getParameterTypes().length == 1
                        && !Modifier.isStatic(setter.getModifiers())) {
                    Object item = map.get(decapitalize(name.substring(3)));
                    if (item != null) {
                        setter.invoke(bean, fromTree(item, setter.getGenericParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map to " + raw, e);
        }
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static Object number(Number n, Class<?> type) {
        if (type == Float.class || type == float.class) {
            return n.floatValue();
        }
        if (type == Double.class || type == double.class) {
            return n.doubleValue();
        }
        if (type == Long.class || type == long.class) {
            return n.longValue();
        }
        if (type == Integer.class || type == int.class) {
            return n.intValue();
        }
        return n;
    }

    private static String property(Method method) {
        String name = method.getName();
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers()) || name.equals("getClass")) {
            return null;
        }
        if (name.length() > 3 && name.startsWith("get")) {
            return decapitalize(name.substring(3));
        }
        if (name.length() > 2 && name.startsWith("is") && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static Method setter(Class<?> type, String property) {
        String name = "set" + property.substring(0, 1).toUpperCase(Locale.ROOT) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static String decapitalize(String name) {
        return name.substring(0, 1).toLowerCase(Locale.ROOT) + name.substring(1);
    }
}
