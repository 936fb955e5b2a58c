// Part of the working replacement for the app's own server, which cannot be had (see ZhuanServer).
package zhuanserver;

import java.util.List;

/** A tiny one-line JSON builder (the server only writes JSON, it never reads it). */
final class Json {
    private final StringBuilder text = new StringBuilder("{");

    static Json object() {
        return new Json();
    }

    Json put(String key, String value) {
        return raw(key, quote(value));
    }

    Json put(String key, long value) {
        return raw(key, Long.toString(value));
    }

    Json put(String key, double value) {
        return raw(key, Double.toString(value));
    }

    /** Puts a value that is already JSON (an array or an object). */
    Json raw(String key, String json) {
        if (text.length() > 1) {
            text.append(',');
        }
        text.append(quote(key)).append(':').append(json);
        return this;
    }

    @Override
    public String toString() {
        return text + "}";
    }

    /** An array of the given objects; the empty result is {@code []}. */
    static String array(List<?> items) {
        StringBuilder out = new StringBuilder("[");
        for (Object item : items) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(item);
        }
        return out.append(']').toString();
    }

    static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : (value == null ? "" : value).toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }
}
