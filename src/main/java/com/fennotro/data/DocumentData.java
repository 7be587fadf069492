/*
 * Mutable holder pairing a document's name and MIME type with its raw bytes.
 */
package com.fennotro.data;

public final class DocumentData {
    public String name;
    public byte[] content;
    public String mimeType;

    /**
     * Arguments come as name, MIME type, then content.
     */
    public DocumentData(String name, String mimeType, byte[] content) {
        this.name = name;
        this.content = content;
        this.mimeType = mimeType;
    }
    public DocumentData() {}
}
