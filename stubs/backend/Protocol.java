/*
 * Stand-in for the app's backend (the one server behind com.fennotro.data.ApiUrls, which commands
 * operators, banks and payment gateways): the request protocol of AppUtils.encryptAes/decryptAes,
 * ApiRequestTask and ServerRequestSender, seen from the server side. Keys and values travel
 * AES-encrypted with AppConfig's key; the reply is AES-encrypted text.
 */
package backend;

import com.fennotro.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Protocol {
    public static final SecureRandom RANDOM = new SecureRandom();

    /** As AppUtils.encryptAes: Base64(IV + AES/CBC/PKCS5 ciphertext), the IV 16 ASCII hex chars. */
    public static String encrypt(String text) {
        try {
            byte[] random = new byte[8];
            RANDOM.nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random)
                hex.append(String.format("%02x", b));
            byte[] iv = hex.toString().getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            ByteBuffer buffer = ByteBuffer.allocate(iv.length + encrypted.length);
            buffer.put(iv);
            buffer.put(encrypted);
            return Base64.getEncoder().encodeToString(buffer.array());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As AppUtils.decryptAes: the first 16 bytes are the IV. Null when the text does not decrypt. */
    public static String decrypt(String text) {
        try {
            byte[] encrypted = Base64.getMimeDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(encrypted, 0, 16));
            return new String(cipher.doFinal(encrypted, 16, encrypted.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static SecretKeySpec key() {
        return new SecretKeySpec(AppConfig.aesSecretKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /** Whether the security token sent is the one the app's senders send. */
    public static boolean isSecurityToken(String token) {
        return token.equals(AppConfig.SECURITY_TOKEN) || token.equals(AppConfig.securityToken);
    }

    /** Decodes a form body (Volley's params encoding). A key sent twice keeps its first value. */
    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty())
            return form;
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * Decodes a multipart/form-data body (MultipartRequest: text fields, then files). Text fields go
     * into fields, files into files (field name to bytes) and fileNames (field name to file name).
     */
    public static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                      Map<String, byte[]> files, Map<String, String> fileNames) {
        // ISO-8859-1 maps each byte to one char, so file bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart))
                break;
            partStart += 2;
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0)
                break;
            int headersEnd = text.indexOf("\r\n\r\n", partStart);
            String headers = text.substring(partStart, headersEnd);
            String content = text.substring(headersEnd + 4, next);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                fileNames.put(name, fileName);
            } else if (name != null) {
                fields.putIfAbsent(name, content);
            }
            start = next + 2;
        }
    }

    public static String headerValue(String headers, String attribute) {
        Matcher matcher = Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String formBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString();
    }

    /**
     * The client side, for tests that cannot use AppUtils yet: encrypts each key and value of
     * plainParams, POSTs them as a form and returns the decrypted reply. The caller adds what
     * ApiRequestTask adds (securityToken, comman_token, customer_id, password, firebase_token).
     */
    public static String post(String url, Map<String, String> plainParams) throws Exception {
        Map<String, String> encrypted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : plainParams.entrySet())
            encrypted.put(encrypt(entry.getKey()), encrypt(entry.getValue()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(formBody(encrypted).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return decrypt(readAll(in));
        }
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
