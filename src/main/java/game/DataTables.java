/*
 * Loads the data tables by reflection. load reads every record line from the class-path file and
 * groups the records by table name in file order. fill then sizes and builds an array per table
 * and sets it on a Game field or on a static field of another class. element, set and value turn
 * the text into primitives, strings, nested arrays and objects. At the end load points the alias
 * fields at the filled arrays, so it must finish before any alias is read.
 */
package game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the client's data tables (the arrays of Game, and static tables such as WordFilter.words)
 * from the text file data/tables.txt that ships with the client. One record a line: the table, the
 * index and the values; each table is sized to its highest index + 1. The head of the file tells
 * the format. Assets.initialize runs it.
 */
public final class DataTables {

    /** The data file, on the class path. */
    public static final String RESOURCE = "/data/tables.txt";

    /** One field=value pair of a record; a value runs to the next field=. */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|\\s*$)");

    private DataTables() {
    }

    /** Reads the data file and puts each table in its place, then the tables' second names. */
    public static void load() {
        // Insertion order keeps tables filled in the order they first appear in the file.
        Map<String, List<String[]>> tables = new LinkedHashMap<>();
        try (InputStream in = DataTables.class.getResourceAsStream(RESOURCE);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            // n counts every physical line, blank and comment lines included, so error messages
            // match the file.
            for (int n = 1; (line = reader.readLine()) != null; ++n) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // At most three parts: table, index, and the rest of the line kept whole. A line
                // with no index fails at p[1] and is reported by the catch below.
                String[] p = line.split("\\s+", 3);
                // The line number travels with the record so fill can name it when that record
                // fails.
                tables.computeIfAbsent(p[0], k -> new ArrayList<>()).add(new String[] {p[1], p.length > 2 ? p[2] : "", "" + n});
            }
        } catch (Exception e) {
            // Any failure while reading, including a missing resource that leaves in null, stops
            // loading with the resource name attached.
            throw new IllegalStateException(RESOURCE + ": " + e, e);
        }
        for (Map.Entry<String, List<String[]>> t : tables.entrySet()) {
            fill(t.getKey(), t.getValue());
        }
        Game g = Game.getInstance();
        // Each alias refers to the same array as its source, not a copy, so a write through one
        // name shows through the other; maps and itemTypes both point at states.
        g.levelExp = g.levelExperience;
        g.itemTemplates = g.itemDefs;
        g.classIcons = g.classes;
        g.maps = g.states;
        g.itemTypes = g.states;
        g.animationSets = g.skills;
        g.monsters = g.monsterTemplates;
        g.expRequired = g.levelThresholds;
        g.costTable = g.levelCosts;
    }

    /** Builds one table from its records {index, values, line number} and sets it. */
    private static void fill(String table, List<String[]> records) {
        // at starts as the first record, so a failure before the loop, such as an unknown field,
        // is reported at that record's line.
        String[] at = records.get(0);
        try {
            int dot = table.indexOf('.');
            // A plain name is an instance field of Game; a dotted name such as WordFilter.words is
            // a static field of a class in package game.
            Field field = dot < 0 ? Game.class.getField(table) : Class.forName("game." + table.substring(0, dot)).getField(table.substring(dot + 1));
            // The field must be a public array; otherwise the component type is null and the
            // failure is reported through the catch.
            Class<?> type = field.getType().getComponentType();
            // Numbers and texts run over consecutive indexes; rows and objects take one index.
            boolean run = type.isPrimitive() || type == String.class;
            int size = 0;
            for (String[] r : records) {
                // For runs the size is the index plus the number of values. For example, an int
                // record at index 5 with "1 2 3" needs size 8. The largest such end over all
                // records wins, and unset slots keep the type's default.
                size = Math.max(size, Integer.parseInt(r[0]) + (run ? split(type, r[1]).length : 1));
            }
            Object array = Array.newInstance(type, size);
            for (String[] r : records) {
                at = r;
                int index = Integer.parseInt(r[0]);
                if (run) {
                    String[] v = split(type, r[1]);
                    for (int k = 0; k < v.length; ++k) {
                        // A run fills consecutive slots from its index, so overlapping records
                        // overwrite each other in file order.
                        Array.set(array, index + k, value(type, v[k]));
                    }
                } else if (type.isArray()) {
                    // A row of primitives may be separated by spaces; turning them into commas
                    // lets value split it. For example, "1 2 3" becomes "1,2,3".
                    Array.set(array, index, value(type, type.getComponentType().isPrimitive() ? r[1].trim().replaceAll("\\s+", ",") : r[1]));
                } else {
                    Array.set(array, index, element(type, index, r[1]));
                }
            }
            // Static fields are set with a null receiver.
            field.set(dot < 0 ? Game.getInstance() : null, array);
        } catch (Exception e) {
            // The message names the resource, the line of the failing record and the table.
            throw new IllegalStateException(RESOURCE + ":" + at[2] + ": " + table + ": " + e, e);
        }
    }

    private static String[] split(Class<?> type, String text) {
        // Strings split on "|" so they can hold spaces; numbers split on runs of whitespace after
        // trimming.
        return type == String.class ? text.split("\\|") : text.trim().split("\\s+");
    }

    /** A new element of the table at index, its fields set from the field=value pairs. */
    private static Object element(Class<?> type, int index, String fields) throws ReflectiveOperationException {
        Object o;
        try {
            // A public constructor taking the int index is preferred, so the object can know its
            // own slot.
            o = type.getConstructor(int.class).newInstance(index);
        } catch (NoSuchMethodException e) {
            // Otherwise the public constructor with the fewest parameters is used, fed "" for
            // strings, zero or false for primitives and null for everything else; the fields are
            // then set from the record.
            Constructor<?> fewest = null;
            for (Constructor<?> c : type.getConstructors()) {
                if (fewest == null || c.getParameterCount() < fewest.getParameterCount()) {
                    fewest = c;
                }
            }
            Class<?>[] params = fewest.getParameterTypes();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; ++i) {
                args[i] = params[i] == String.class ? "" : params[i].isPrimitive() ? value(params[i], params[i] == boolean.class ? "false" : "0") : null;
            }
            o = fewest.newInstance(args);
        }
        // Each pair is applied in the order it appears, so a field named twice keeps its last
        // value.
        Matcher m = FIELD.matcher(fields);
        while (m.find()) {
            set(o, m.group(1), m.group(2).trim());
        }
        return o;
    }

    /** Sets a field by name, through its setter (setName) where the class has one. */
    private static void set(Object o, String name, String text) throws ReflectiveOperationException {
        // For example, the field hp looks for setHp.
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : o.getClass().getMethods()) {
            // The first public one-argument method with that name is used, whatever its parameter
            // type; its type decides how the text is parsed.
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                m.invoke(o, value(m.getParameterTypes()[0], text));
                return;
            }
        }
        // Without a setter, the name must be a public field, or getField throws and the table
        // fails to load.
        Field f = o.getClass().getField(name);
        f.setAccessible(true);
        f.set(o, value(f.getType(), text));
    }

    /** The text as a value of the type: a number, a flag, a text, or a list (see the data file). */
    private static Object value(Class<?> type, String text) throws ReflectiveOperationException {
        if (type == String.class) {
            return text;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == short.class) {
            return Short.parseShort(text);
        } else if (type == byte.class) {
            return Byte.parseByte(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            // parseBoolean gives true only for "true" in any case; any other text is false.
            return Boolean.parseBoolean(text);
        } else if (!type.isArray()) {
            // Types other than primitives, String and arrays of them or of objects have no reader
            // and stop the load.
            throw new IllegalArgumentException("no reader for " + type.getName());
        }
        Class<?> c = type.getComponentType();
        // Separators depend on the element type: commas for primitives, "|" for strings and ";"
        // for objects. Empty text gives an empty array.
        String[] parts = text.length() == 0 ? new String[0] : text.split(c.isPrimitive() ? "," : c == String.class ? "\\|" : ";");
        Object array = Array.newInstance(c, parts.length);
        for (int i = 0; i < parts.length; ++i) {
            Array.set(array, i, c.isPrimitive() || c == String.class ? value(c, parts[i].trim())
                    : element(c, i, parts[i].replace(':', '=').replace(',', ' ')));
        }
        return array;
    }
}
