/*
 * Builds a multipart/form-data POST body by hand for Volley. Text fields come from getParams and
 * files from getFileParams; each part opens with the instance's boundary line, and the terminating
 * boundary closes the body. The raw NetworkResponse goes unparsed to the success listener, and
 * errors go to the error listener.
 */
package com.fennotro.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class MultipartRequest extends Request<NetworkResponse> {
    public final Response.Listener<NetworkResponse> successListener;
    public final Response.ErrorListener errorListener;
    /**
     * Built once per instance from the current time in milliseconds. The body and
     * getBodyContentType both read this final field, so the boundary in the header matches the one
     * in the body.
     */
    public final String boundary = "apiclient-" + System.currentTimeMillis();

    public Map<String, DocumentData> getFileParams() {
        throw null;
    }

    public MultipartRequest(String url, Response.Listener<NetworkResponse> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        successListener = responseListener;
        this.errorListener = errorListener;
    }

    @Override
    public final void deliverResponse(NetworkResponse response) {
        successListener.onResponse(response);
    }

    @Override
    public final void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public final Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response is passed through unchanged and only its cache headers are parsed; any
            // exception from that becomes a ParseError.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(response, cacheEntry);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            Map<String, String> params = getParams();
            // Fields are written before files, and either group is skipped when null or empty;
            // with neither, the body is just the closing boundary.
            if (params != null && params.size() > 0) {
                writeParams(dos, params);
            }

            Map<String, DocumentData> files = getFileParams();
            if (files != null && files.size() > 0) {
                writeFiles(dos, files);
            }

            dos.writeBytes("--" + boundary + "--\r\n");
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    /**
     * The field name and value are written as UTF-8 bytes.
     */
    public final void writeField(DataOutputStream dos, String fieldName, String value) throws IOException {
        // The boundary line goes through writeBytes, which keeps only each char's low byte; that
        // is exact here since the boundary is ASCII.
        dos.writeBytes("--" + boundary + "\r\n");
        dos.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n").getBytes("UTF-8"));
        dos.writeBytes("\r\n");
        dos.write((value + "\r\n").getBytes("UTF-8"));
    }

    public final void writeParams(DataOutputStream dos, Map<String, String> params) throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeField(dos, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap turns a checked
            // exception into an unchecked one that should not occur.
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
    }

    public final void writeFiles(DataOutputStream dos, Map<String, DocumentData> files) throws IOException {
        for (Map.Entry<String, DocumentData> entry : files.entrySet()) {
            DocumentData file = entry.getValue();
            String fieldName = entry.getKey();
            dos.writeBytes("--" + boundary + "\r\n");
            // Field and file names go through writeBytes, so each char keeps only its low byte,
            // unlike writeField's UTF-8 encoding.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.name + "\"\r\n");
            String mimeType = file.mimeType;
            // The Content-Type line is left out when the MIME type is null or blank.
            if (mimeType != null && !mimeType.trim().isEmpty()) {
                dos.writeBytes("Content-Type: " + mimeType + "\r\n");
            }

            dos.writeBytes("\r\n");
            ByteArrayInputStream fileInputStream = new ByteArrayInputStream(file.content);
            // The file content is copied in chunks of at most 2 MB
            int bufferSize = Math.min(fileInputStream.available(), 2097152);
            byte[] buffer = new byte[bufferSize];

            // For 5,242,880 bytes the reads are 2,097,152, 2,097,152 and 1,048,576; after that,
            // available() is 0 and read returns -1, ending the loop. Empty content writes nothing.
            // Writing bufferSize bytes is exact because a byte array stream fills each read up to
            // the requested length.
            while (fileInputStream.read(buffer, 0, bufferSize) > 0) {
                dos.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fileInputStream.available(), 2097152);
            }

            dos.writeBytes("\r\n");
        }
    }
}
