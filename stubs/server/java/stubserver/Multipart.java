/*
 * Multipart: the small multipart/form-data parser of the stub server (a stand-in for the app's
 * own server, used by the tests and the start command). It splits a body into text fields and
 * file parts; the stub keeps the files and hands them back as URLs.
 */
package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Multipart {

    /** One part: a form name, and for files a file name and bytes. */
    static final class Part {
        String name;
        String fileName;
        byte[] bytes;
        /** Set once the store has kept a file part. */
        String url;

        boolean isFile() {
            return fileName != null;
        }
    }

    final List<Part> parts = new ArrayList<>();
    final Map<String, List<String>> fields = new LinkedHashMap<>();

    String field(String name) {
        List<String> v = fields.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<Part> files() {
        List<Part> out = new ArrayList<>();
        for (Part p : parts) {
            if (p.isFile()) {
                out.add(p);
            }
        }
        return out;
    }

    static Multipart parse(byte[] body, String contentType) {
        Multipart m = new Multipart();
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw StubServer.Resp.fail(400, "Multipart body without a boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            m.addPart(body, start, end);
            pos = next;
        }
        return m;
    }

    private void addPart(byte[] body, int start, int end) {
        byte[] sep = {'\r', '\n', '\r', '\n'};
        int headerEnd = indexOf(body, sep, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            byte[] lf = {'\n', '\n'};
            headerEnd = indexOf(body, lf, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            contentStart = headerEnd + 2;
        } else {
            contentStart = headerEnd + 4;
        }
        String head = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
        Part part = new Part();
        Charset charset = StandardCharsets.UTF_8;
        for (String line : head.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                part.name = attr(line, "name");
                part.fileName = attr(line, "filename");
                if (part.fileName != null) {
                    part.fileName = new String(part.fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            } else if (lower.startsWith("content-type:")) {
                String cs = attr(line, "charset");
                if (cs != null) {
                    try {
                        charset = Charset.forName(cs);
                    } catch (RuntimeException ignored) {
                        charset = StandardCharsets.UTF_8;
                    }
                }
            }
        }
        if (part.name == null) {
            return;
        }
        part.bytes = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, end));
        parts.add(part);
        if (!part.isFile()) {
            fields.computeIfAbsent(part.name, k -> new ArrayList<>()).add(new String(part.bytes, charset));
        }
    }

    /** The value of a header attribute like name="x" (quoted or bare). */
    private static String attr(String line, String key) {
        String lower = line.toLowerCase();
        int from = 0;
        while (true) {
            int i = lower.indexOf(key + "=", from);
            if (i < 0) {
                return null;
            }
            char before = i == 0 ? ';' : lower.charAt(i - 1);
            if (before != ';' && before != ' ' && before != ':') {
                from = i + 1;
                continue;
            }
            int v = i + key.length() + 1;
            if (v < line.length() && line.charAt(v) == '"') {
                int close = line.indexOf('"', v + 1);
                return close < 0 ? line.substring(v + 1) : line.substring(v + 1, close);
            }
            int semi = line.indexOf(';', v);
            return (semi < 0 ? line.substring(v) : line.substring(v, semi)).trim();
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
