package com.fennotro.data;

/**
 * Each value equals the number in its name, e.g. CODE_272 is 272. These are not compile-time
 * constants, so they cannot serve as switch case labels.
 */
public final class ResponseCodes {
    public static final Integer CODE_201;
    public static final Integer CODE_202;
    public static final Integer CODE_216;
    public static final Integer CODE_217;
    public static final Integer CODE_23;
    public static final Integer CODE_253;
    public static final Integer CODE_271;
    public static final Integer CODE_272;
    public static final Integer CODE_273;
    public static final Integer CODE_277;
    public static final Integer CODE_72;
    public static final Integer CODE_73;

    static {
        CODE_201 = 201;
        CODE_202 = 202;
        CODE_216 = 216;
        CODE_217 = 217;
        CODE_271 = 271;
        CODE_272 = 272;
        CODE_273 = 273;
        CODE_277 = 277;
        CODE_72 = 72;
        CODE_73 = 73;
        CODE_23 = 23;
        CODE_253 = 253;
    }
}
