/*
 * Stand-in for ua.naiksoftware.stomp.dto.StompMessage (StompProtocolAndroid): one STOMP 1.2 frame (command, headers,
 * body), written to and read from the text of a WebSocket message.
 */
package ua.naiksoftware.stomp.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {
    private final String stompCommand;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String stompCommand, Map<String, String> headers, String payload) {
        this.stompCommand = stompCommand;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public String findHeader(String key) {
        return headers.get(key);
    }

    public String getPayload() {
        return payload;
    }

    /** The frame as sent: command, escaped headers, blank line, body, NUL. */
    public String compile() {
        StringBuilder frame = new StringBuilder(stompCommand).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            frame.append(escape(header.getKey())).append(':').append(escape(header.getValue())).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\0').toString();
    }

    /** Reads one frame (the text before its NUL); null when it holds only end-of-lines, i.e. a heart-beat. */
    public static StompMessage from(String data) {
        // Unlike StompProtocolAndroid, whose from() gives a message with the UNKNOWN command for
        // null or blank text, this stub gives null when only end-of-lines are left. On null it
        // throws, because data.length() is called on it.
        int pos = 0;
        while (pos < data.length() && (data.charAt(pos) == '\n' || data.charAt(pos) == '\r')) {
            pos++;
        }
        if (pos == data.length()) {
            return null;
        }
        String command = null;
        Map<String, String> headers = new LinkedHashMap<>();
        while (pos < data.length()) {
            int end = data.indexOf('\n', pos);
            if (end < 0) {
                end = data.length();
            }
            String line = data.substring(pos, end > pos && data.charAt(end - 1) == '\r' ? end - 1 : end);
            pos = end + 1;
            if (line.isEmpty()) {
                break;
            }
            if (command == null) {
                command = line;
            } else {
                // The first of repeated headers counts (STOMP 1.2).
                int colon = line.indexOf(':');
                headers.putIfAbsent(unescape(line.substring(0, colon)), unescape(line.substring(colon + 1)));
            }
        }
        return new StompMessage(command, headers, pos < data.length() ? data.substring(pos) : "");
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
