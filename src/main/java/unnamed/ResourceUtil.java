/*
 * Loads bundled resources and cuts text into pieces. A resource is read whole into a byte array,
 * which openDataStream wraps for typed reads. splitString cuts a string at a delimiter, and
 * wrapText cuts it by measured pixel width; both trim every piece they return.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ResourceUtil {
    public static final DataInputStream openDataStream(String resource) throws IOException {
        byte[] data = readResourceBytes(resource);
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static final byte[] readResourceBytes(String resource) throws IOException {
         InputStream input = null;

        byte[] result;
        try {
            input = (new Object()).getClass().getResourceAsStream(resource);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];

            int cnt;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while((cnt = input.read(chunk)) != -1) {
                output.write(chunk, 0, cnt);
            }

            result = output.toByteArray();
        } finally {
            // Closes the stream even when reading throws; input is still null if
            // getResourceAsStream itself threw.
            if(input != null) {
                input.close();
            }

        }

        return result;
    }

    public static final String[] splitString(String source, char delim) {
        int start = 0;
        Vector v = new Vector();

        int next;
        // Each delimiter ends a piece; for example "a, b,," with ',' gives "a", "b", "" and "", so
        // a trailing delimiter yields an empty last piece.
        for(; (next = source.indexOf(delim, start)) != -1; start = next + 1) {
            v.addElement(source.substring(start, next));
        }

        v.addElement(source.substring(start));
        String[] results = new String[v.size()];

        for(int i = 0; i < results.length; ++i) {
            results[i] = ((String)v.elementAt(i)).trim();
        }

        return results;
    }

    public static final String[] wrapText(String text, int maxWidth, Font font) {
        Vector parts = new Vector();
        int textLength = text.length();
        String partText = "";

        for(int i = 0; i < textLength; ++i) {
            char cur;
            // Any of these three characters forces a line break and is dropped; two in a row give
            // an empty line.
            if((cur = text.charAt(i)) == '\n' || cur == '\\' || cur == '|') {
                parts.addElement(partText);
                partText = "";
            } else {
                String testText = partText + cur;
                if(FontRenderer.measureWidth(font, testText) > maxWidth) {
                    int numChars = 0;
                    // step back to the last whitespace so words are not split; a word wider than
                    // the line, with no whitespace before it on the line, is split here instead
                    if(cur >= 33 && partText.lastIndexOf(' ') > 0) {
                        // Traced with partText "ab cd" and cur 'e': i backs up three steps to the
                        // space, numChars is 3, the emitted line is "ab " and the next line starts
                        // at that space, re-reading "cde".
                        do {
                            --i;
                            cur = text.charAt(i);
                            ++numChars;
                        } while(cur >= 33);

                        testText = testText.substring(0, testText.length() - numChars);
                    } else if(cur >= 33) {
                        // Here cur is non-whitespace with no space after the line's first
                        // character, so the line is cut before cur; whitespace cur skips both
                        // branches, ends the emitted line and is trimmed away.
                        testText = partText;
                    }

                    parts.addElement(testText);
                    partText = "" + cur;
                } else {
                    partText = testText;
                }
            }
        }

        if(partText.length() > 0) {
            parts.addElement(partText);
        }

        String[] lines = new String[parts.size()];

        for(int j = 0; j < parts.size(); ++j) {
            lines[j] = ((String)parts.elementAt(j)).trim();
        }

        parts.removeAllElements();
        return lines;
    }
}
