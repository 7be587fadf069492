/*
 * Decodes standard Base64 text into bytes. decode reads the string four characters at a time,
 * turns each character into a 6-bit value through decodeSextet, packs the four values into one
 * 24-bit number and writes up to three bytes from it into the caller's ByteArrayOutputStream.
 */
package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final  class Base64Decoder {
    /**
     * Index-to-character table of the standard Base64 alphabet; decodeSextet computes the reverse
     * mapping arithmetically, so the character at position i decodes to i.
     */
    public static final char[] BASE64_ALPHABET = new char[] {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };

    /**
     * Maps one character to 0..63 by range arithmetic, e.g. 'c' gives 26 + 2 = 28 and '/' gives
     * 63; padding '=' yields 0 and any other character throws.
     */
    public static int decodeSextet(char code) {
        int b64;
        if (code >= 'A' && code <= 'Z') {
            b64 = 0 + (code - 'A');
        } else if (code >= 'a' && code <= 'z') {
            b64 = 26 + (code - 'a');
        } else if (code >= '0' && code <= '9') {
            b64 = 26 + 26 + (code - '0');
        } else {
            switch (code) {
                case '+':
                    b64 = 26 + 26 + 10;
                    break;
                case '/':
                    b64 = 26 + 26 + 11;
                    break;
                case '=':
                    b64 = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + code);
            }
        }

        return b64;
    }

    public static void decode(ByteArrayOutputStream data, String encoded)
            throws IOException {
        int textInputRelativeOffset = 0;
        int textInputLength = encoded.length();

        while (true) {
            // skip whitespace before each group of four characters
            while ((textInputRelativeOffset < textInputLength)
                    && encoded.charAt(textInputRelativeOffset) <= ' ') {
                textInputRelativeOffset++;
            }

            if (textInputRelativeOffset == textInputLength) {
                return;
            }

            List<Character> quad = new ArrayList<Character>(4);
            for (int i = 0; i < 4; i++) {
                quad.add(encoded.charAt(textInputRelativeOffset + i));
            }

            // The shifts place the four sextets in one 24-bit value; for "TWE=" the sextets are
            // 19, 22, 4 and 0, giving 5071104.
            int b1 = decodeSextet(quad.get(0)) << 18;
            int b2 = decodeSextet(quad.get(1)) << 12;
            int b3 = decodeSextet(quad.get(2)) << 6;
            int b4 = decodeSextet(quad.get(3));

            int decoded = b1 + b2 + b3 + b4;

            // Bytes are taken from the high end: 5071104 >> 16 is 77 and (5071104 >> 8) & 0xFF is
            // 97, so "TWE=" writes 'M' and 'a' and then stops at its '='.
            data.write((decoded >> 16) & 0xFF);
            // Padding in the third slot means the group carries only one byte; the break leaves
            // the whole loop, so nothing after a padded group is read.
            if (quad.get(2) == '=') {
                break;
            }
            data.write((decoded >> 8) & 0xFF);
            if (quad.get(3) == '=') {
                break;
            }
            data.write((decoded >> 0) & 0xFF);

            textInputRelativeOffset += 4;
        }
    }
}
