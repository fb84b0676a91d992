/*
 * Builds the JSON parameter strings for rule checks and parses them back. Each nested class
 * extends JsonObject and has a private constructor. In code it is created only through its static
 * toJson factories, which build an instance and serialize it with Gson in one step. fromJson turns
 * such a string into an instance of the class passed in. Overloads without a parent path put
 * ROOT_PATH in the parent field, so the shorter forms always address children of that fixed path.
 */
package com.pritario.bpo.json.bdew.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JBdewParamTypes {

    /**
     * Pretty printing follows the json.pretty-printing system property, read on every call, so
     * equal parameters can come out in different formatting.
     */
    private static Gson createGson() {
        GsonBuilder gb = new GsonBuilder();
        if (Boolean.getBoolean("json.pretty-printing")) {
            gb = gb.setPrettyPrinting();
        }
        return gb.create();
    }

    /**
     * The class must match the one that produced the string; Gson maps fields by name and skips
     * JSON keys the class lacks.
     */
    public static <T> T fromJson(String string, Class<T> clazz) {
        Gson gson = createGson();
        return gson.fromJson(string, clazz);
    }

    public static abstract class JsonObject {

        /**
         * Because it is static, Gson leaves it out of the JSON; it only supplies parentPath in the
         * overloads that take no parent argument.
         */
        protected final static String ROOT_PATH = "[SG0__0]";

        /**
         * Gson serializes the runtime subclass, so the output holds that subclass's own fields.
         */
        public final String toJson() {
            Gson gson = createGson();
            return gson.toJson(this);
        }
    }

    /**
     * Class for serializing
     */
    public static class Identity extends JsonObject {

        public static String toJson(String path) {
            // For example, Identity.toJson(p) gives parentPath ROOT_PATH and childPath p.
            return new Identity(ROOT_PATH, path).toJson();
        }

        public static String toJson(String parentPath, String childPath) {
            return new Identity(parentPath, childPath).toJson();
        }


        private final String parentPath;
        private final String childPath;


        /**
         * Alias for the child path; there is no separate path field.
         */
        public String getPath() {
            return getChildPath();
        }

        public String getParentPath() {
            return parentPath;
        }

        public String getChildPath() {
            return childPath;
        }
        
        private Identity(String parentPath, String childPath) {
            this.parentPath = parentPath;
            this.childPath = childPath;
        }
    }

    /**
     * Class for serializing
     */
    public static class Count extends JsonObject {

        /**
         * use this method for counting all SG0 elements with specific id
         */
        public static String toJson(String path, int count) {
            // Value is null and all three flags are false, so the JSON carries parentPath,
            // childPath, count and the false flags; Gson omits the null value field.
            return new Count(ROOT_PATH, path, count, null, false, false, false).toJson();
        }
        /**
         * Mind the argument order: a String after the int is a value, not a child path, whereas
         * toJson(String, String, int) reads both strings as paths.
         */
        public static String toJson(String path, int count, String value) {
            return Count.toJson(path, count, value, false);
        }

        public static String toJson(String path, int count, String value, boolean regex) {
            // Supplying a value always sets valueUsed to true and equalValues to false.
            return new Count(ROOT_PATH, path, count, value, true, false, regex).toJson();
        }

        public static String toJson(String path, int count, boolean equalValues) {
            // One flag sets both valueUsed and equalValues; for example, toJson(p, 2, true) gives
            // count 2, value null, valueUsed true, equalValues true and regex false.
            return new Count(ROOT_PATH, path, count, null, equalValues, equalValues, false).toJson();
        }


         /**
         * use this method for counting all {@code childPath} elements that have the {@code parentPath} concrete
         * parent element, else no match
         */
        public static String toJson(String parentPath, String childPath, int count) {
            // Both strings are paths here and no value is set; the single-path overloads put
            // ROOT_PATH in parentPath instead.
            return new Count(parentPath, childPath, count, null, false, false, false).toJson();
        }

        public static String toJson(String parentPath, String childPath, int count, String value) {
            return Count.toJson(parentPath, childPath, count, value, false);
        }

        public static String toJson(String parentPath, String childPath, int count, String value, boolean regex) {
            return new Count(parentPath, childPath, count, value, true, false, regex).toJson();
        }

        public static String toJson(String parentPath, String childPath, int count, boolean equalValues) {
            // Same coupling of the two flags as the root-path variant, with the parent given
            // explicitly.
            return new Count(parentPath, childPath, count, null, equalValues, equalValues, false).toJson();
        }


        private final String parentPath;
        private final String childPath;
        private final int count;
        private final String value;
        /**
         * True whenever a value was supplied, or when equalValues was requested without a value.
         */
        private final boolean valueUsed;
        private final boolean equalValues;
        private final boolean regex;


        public String getParentPath() {
            return parentPath;
        }

        public String getChildPath() {
            return childPath;
        }

        public int getCount() {
            return count;
        }

        public String getValue() {
            return value;
        }

        public boolean isValueUsed() {
            return valueUsed;
        }

        public boolean isEqualValues() {
            return equalValues;
        }

        public boolean isRegex() {
            return regex;
        }


        private Count(String parentPath, String childPath, int count, String value, boolean valueUsed, boolean equalValues, boolean regex) {
            this.parentPath = parentPath;
            this.childPath = childPath;
            this.count = count;
            this.value = value;
            this.valueUsed = valueUsed;
            this.equalValues = equalValues;
            this.regex = regex;
        }
    }


    /**
     * Class for serializing
     */
    public static class Value extends JsonObject {

        /**
         * Full form; the shorter overloads fill in ROOT_PATH as the parent and false for regex.
         */
        public static String toJson(String parentPath, String path, String value, boolean regex) {
            return new Value(parentPath, path, value, regex).toJson();
        }

        public static String toJson(String parentPath, String path, String value) {
            return new Value(parentPath, path, value, false).toJson();
        }

        public static String toJson(String path, String value, boolean regex) {
            return Value.toJson(ROOT_PATH, path, value, regex);
        }

        public static String toJson(String path, String value) {
            return Value.toJson(ROOT_PATH, path, value, false);
        }


        private final String parentPath;
        private final String path;
        private final String value;
        /**
         * Marks value as a regular expression; every overload without this argument passes false.
         */
        private final boolean regex;


        public String getParentPath() {
            return parentPath;
        }

        public String getPath() {
            return path;
        }

        public String getValue() {
            return value;
        }

        public boolean isRegex() {
            return regex;
        }


        private Value(String parentPath, String path, String value, boolean regex) {
            this.parentPath = parentPath;
            this.path = path;
            this.value = value;
            this.regex = regex;
        }
    }


    /**
     * Class for serializing
     */
    public static class Paths extends JsonObject {

        /**
         * Both child paths share the one parent; the two-argument form uses ROOT_PATH as that
         * parent.
         */
        public static String toJson(String parentPath, String childPathA, String childPathB) {
            return new Paths(parentPath, childPathA, childPathB).toJson();
        }

        public static String toJson(String pathA, String pathB) {
            return new Paths(ROOT_PATH, pathA, pathB).toJson();
        }


        private final String parentPath;
        private final String childPathA;
        private final String childPathB;


        public String getParentPath() {
            return parentPath;
        }

        public String getChildPathA() {
            return childPathA;
        }

        public String getChildPathB() {
            return childPathB;
        }


        private Paths(String parentPath, String childPathA, String childPathB) {
            this.parentPath = parentPath;
            this.childPathA = childPathA;
            this.childPathB = childPathB;
        }
    }


    /**
     * Class for serializing
     */
    public static class Script extends JsonObject {

        public static String toJson(String script) {
            // Defaults the mime type to application/javascript and stores the script text
            // unchanged.
            return Script.toJson("application/javascript", script);
        }

        public static String toJson(String mimeType, String script) {
            return new Script(mimeType, script).toJson();
        }


        private final String mimeType;
        private final String script;


        public String getMimeType() {
            return mimeType;
        }

        public String getScript() {
            return script;
        }

        private Script(String mimeType, String script) {
            this.mimeType = mimeType;
            this.script = script;
        }
    }


    /**
     * Class for serializing
     */
    public static class HardCodedRule extends JsonObject {

        /**
         * Carries only the type string, with no paths or values.
         */
        public static String toJson(String type) {
            return new HardCodedRule(type).toJson();
        }


        private final String type;


        public String getType() {
            return type;
        }

        private HardCodedRule(String type) {
            this.type = type;
        }
    }
}
