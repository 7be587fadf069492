package com.itextpdf.text.pdf;

public class z_2 extends n_2 {
    public final v0_2 e;

    public z_2(v0_2 tag) {
        super(4, 0.5f, 0.5f, 0.5f);
        this.e = tag;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof z_2) && ((z_2) obj).e.equals(this.e);
    }

    @Override
    public final int hashCode() {
        return this.e.hashCode();
    }
}
