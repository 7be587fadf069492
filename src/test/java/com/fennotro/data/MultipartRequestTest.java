package com.fennotro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The multipart body that the e-KYC and profile uploads send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultipartRequestTest {

    private static MultipartRequest upload(Map<String, String> params, Map<String, DocumentData> files) {
        return new MultipartRequest("http://127.0.0.1/upload", response -> { }, error -> { }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, DocumentData> getFileParams() {
                return files;
            }
        };
    }

    @Test
    public void bodyHoldsFieldsThenFilesThenClosingBoundary() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("customer_id", "42");
        Map<String, DocumentData> files = new LinkedHashMap<>();
        files.put("pan", new DocumentData("pan.jpg", "image/jpeg", new byte[]{1, 2, 3}));
        MultipartRequest request = upload(params, files);

        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        String b = request.boundary;
        assertEquals("--" + b + "\r\nContent-Disposition: form-data; name=\"customer_id\"\r\n\r\n42\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"pan\"; filename=\"pan.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n\u0001\u0002\u0003\r\n"
                + "--" + b + "--\r\n", body);
        assertEquals("multipart/form-data;boundary=" + b, request.getBodyContentType());
    }

    @Test
    public void largeFileIsCopiedWholeAndBlankMimeTypeLeavesOutContentType() throws Exception {
        byte[] content = new byte[5 * 1024 * 1024 + 7];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Map<String, DocumentData> files = new LinkedHashMap<>();
        files.put("photo", new DocumentData("p.bin", " ", content));
        MultipartRequest request = upload(null, files);

        byte[] body = request.getBody();
        String head = "--" + request.boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.bin\"\r\n\r\n";
        String tail = "\r\n--" + request.boundary + "--\r\n";
        assertEquals(head.length() + content.length + tail.length(), body.length);
        assertTrue(new String(body, 0, head.length(), StandardCharsets.ISO_8859_1).equals(head));
        for (int i = 0; i < content.length; i += 4099) {
            assertEquals(content[i], body[head.length() + i]);
        }
    }
}
