/*
 * Holds nine floats with two uses. As a CAM16 colour they are hue in degrees, chroma, lightness J,
 * brightness Q, colourfulness M, saturation s and the uniform J*, a*, b* coordinates. These are
 * built from a packed sRGB int or from J, C and h under the default viewing conditions, and toXyz
 * reads back the first three to rebuild a colour int. As a 3x3 projective matrix they come from
 * squareToQuad and compose, and the constructor's mode flag decides whether the arguments are
 * stored in order or transposed.
 */
package color;

import android.graphics.Color;

import colormath.CamUtils;
import colorutil.XyzUtils;

public final class Cam16Color {
    /**
     * In matrix use the fields are column-major: a, b, c are the first column, d, e, f the second
     * and g, h, i the third.
     */
    public final float a;
    public final float b;
    public final float c;
    public final float d;
    public final float e;
    public final float f;
    public final float g;
    public final float h;
    public final float i;

    /**
     * Runs the CAM16 forward model under the default viewing conditions; the alpha byte of argb is
     * ignored.
     */
    public static Cam16Color fromRgb(int argb) {
        var viewingConditions = ViewingConditions.DEFAULT;
        // Each channel is linearized, then two matrix products take it to XYZ and on to the CAM16
        // RGB space.
        float red = CamUtils.linearized(Color.red(argb));
        float green = CamUtils.linearized(Color.green(argb));
        float blue = CamUtils.linearized(Color.blue(argb));
        float x = red * CamUtils.SRGB_TO_XYZ[0][0] + green * CamUtils.SRGB_TO_XYZ[0][1] + blue * CamUtils.SRGB_TO_XYZ[0][2];
        float y = red * CamUtils.SRGB_TO_XYZ[1][0] + green * CamUtils.SRGB_TO_XYZ[1][1] + blue * CamUtils.SRGB_TO_XYZ[1][2];
        float z = red * CamUtils.SRGB_TO_XYZ[2][0] + green * CamUtils.SRGB_TO_XYZ[2][1] + blue * CamUtils.SRGB_TO_XYZ[2][2];
        float r =
                x * CamUtils.XYZ_TO_CAM16RGB[0][0] + y * CamUtils.XYZ_TO_CAM16RGB[0][1] + z * CamUtils.XYZ_TO_CAM16RGB[0][2];
        float g =
                x * CamUtils.XYZ_TO_CAM16RGB[1][0] + y * CamUtils.XYZ_TO_CAM16RGB[1][1] + z * CamUtils.XYZ_TO_CAM16RGB[1][2];
        float b =
                x * CamUtils.XYZ_TO_CAM16RGB[2][0] + y * CamUtils.XYZ_TO_CAM16RGB[2][1] + z * CamUtils.XYZ_TO_CAM16RGB[2][2];
        // rgbD adapts each channel to the viewing conditions' white point before compression.
        float rD = viewingConditions.rgbD[0] * r;
        float gD = viewingConditions.rgbD[1] * g;
        float bD = viewingConditions.rgbD[2] * b;
        // Compression works on magnitudes so that pow stays defined for negative channels, and
        // signum restores the sign; e.g. fl·|rD|/100 of 1 gives rAF 1, so rA is 400/28.13, about
        // 14.22.
        float rAF = (float) Math.pow(viewingConditions.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(viewingConditions.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(viewingConditions.fl * Math.abs(bD) / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);
        // a is the red-green and b_ the yellow-blue opponent signal; p2 feeds the achromatic
        // response and u the chroma denominator.
        float a = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0f;
        float b_ = (float) (rA + gA - bA * 2.0) / 9.0f;
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        // atan2 yields angles from -180 to 180 degrees, so negative angles wrap up by 360; e.g.
        // -30 becomes 330.
        float atanDegrees = (float) Math.atan2(b_, a) * 180.0f / 3.1415927f;
        float hue =
                atanDegrees < 0.0f ? atanDegrees + 360.0f : atanDegrees >= 360.0f ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * 3.1415927f / 180.0f;
        float ac = p2 * viewingConditions.nbb;
        // When ac equals aw the base is 1, so J is exactly 100 whatever the exponent.
        float J = 100.0f * (float) Math.pow(ac / viewingConditions.aw, viewingConditions.z * viewingConditions.surround);
        float Q =
                4.0f
                        / viewingConditions.surround
                        * (float) Math.sqrt(J / 100.0f)
                        * (viewingConditions.aw + 4.0f)
                        * viewingConditions.flRoot;
        float huePrime = (hue < 20.14) ? (hue + 360.0f) : hue;
        // The cosine spans -1 to 1, so eHue lies between 0.25·2.8 = 0.7 and 0.25·4.8 = 1.2.
        float eHue = 0.25f * (float) (Math.cos(Math.PI * huePrime / 180.0 + 2.0) + 3.8);
        float p1 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
        float t = p1 * (float) Math.sqrt(a * a + b_ * b_) / (u + 0.305f);
        float alpha =
                (float) Math.pow(t, 0.9)
                        * (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73);
        // Chroma scales alpha by the square root of J/100; at J of 25 it is half of alpha.
        float C = alpha * (float) Math.sqrt(J / 100.0);
        float M = C * viewingConditions.flRoot;
        float s = 50.0f * (float) Math.sqrt(alpha * viewingConditions.surround / (viewingConditions.aw + 4.0f));
        // J of 100 stays 100, since 170 / 1.7 = 100, while J of 50 rises to about 62.96.
        float Jstar = 1.7f * J / (0.007f * J + 1.0f);
        float Mstar = 43.85965f * (float) Math.log(0.0228f * M + 1.0f);
        float astar = Mstar * (float) Math.cos(hueRadians);
        float bstar = Mstar * (float) Math.sin(hueRadians);
        // Mode 0 keeps the argument order, so a, b, c read back as hue, chroma and J, the order
        // toXyz expects.
        return new Cam16Color(
                hue, C, J, Q, M, s, Jstar, astar, bstar, 0);
    }

    /**
     * Builds the same nine values from lightness j, chroma c_ and hue h_ in degrees, with no RGB
     * step. With j of 0, the division for alpha yields infinity or NaN, which carries into s.
     */
    public static Cam16Color fromJch(float j, float c_, float h_) {
        var viewingConditions = ViewingConditions.DEFAULT;
        float q =
                4.0f
                        / viewingConditions.surround
                        * (float) Math.sqrt(j / 100.0)
                        * (viewingConditions.aw + 4.0f)
                        * viewingConditions.flRoot;
        float M = c_ * viewingConditions.flRoot;
        // alpha inverts C = alpha·sqrt(J/100) from fromRgb.
        float alpha = c_ / (float) Math.sqrt(j / 100.0);
        float s = 50.0f * (float) Math.sqrt(alpha * viewingConditions.surround / (viewingConditions.aw + 4.0f));
        float Jstar = 1.7f * j / (0.007f * j + 1.0f);
        float hueRadians = h_ * 3.1415927f / 180.0f;
        float Mstar = 43.85965f * (float) Math.log(1.0 + 0.0228 * M);
        float astar = Mstar * (float) Math.cos(hueRadians);
        float bstar = Mstar * (float) Math.sin(hueRadians);
        return new Cam16Color(
                h_, c_, j, q, M, s, Jstar, astar, bstar, 0);
    }

    /**
     * Returns the matrix that maps quadrilateral (x0,y0)…(x3,y3) onto (u0,v0)…(u3,v3). It
     * multiplies squareToQuad of the second corners by the adjugate of squareToQuad of the first.
     * The adjugate is the inverse times the determinant, and that extra scale cancels when
     * projective coordinates are divided by their third component.
     */
    public static Cam16Color compose(
            float x0,
            float y0,
            float x1,
            float y1,
            float x2,
            float y2,
            float x3,
            float y3,
            float u0,
            float v0,
            float u1,
            float v1,
            float u2,
            float v2,
            float u3,
            float v3) {
        var quad = squareToQuad(x0, y0, x1, y1, x2, y2, x3, y3);
        // adjugate of the first mapping
        var mapA = new Cam16Color(
                quad.e * quad.i - quad.f * quad.h,
                quad.f * quad.g - quad.d * quad.i,
                quad.d * quad.h - quad.e * quad.g,
                quad.c * quad.h - quad.b * quad.i,
                quad.i * quad.a - quad.c * quad.g,
                quad.g * quad.b - quad.h * quad.a,
                quad.b * quad.f - quad.c * quad.e,
                quad.c * quad.d - quad.f * quad.a,
                quad.a * quad.e - quad.b * quad.d,
                1);
        var mapB = squareToQuad(u0, v0, u1, v1, u2, v2, u3, v3);
        // Each argument is one entry of mapB times mapA, listed row by row because mode 1
        // transposes them; e.g. the first is row 0 of mapB times column 0 of mapA.
        return new Cam16Color(
                mapB.d * mapA.b + mapB.a * mapA.a + mapB.g * mapA.c,
                mapB.d * mapA.e + mapB.a * mapA.d + mapB.g * mapA.f,
                mapB.g * mapA.i + (mapB.d * mapA.h + mapB.a * mapA.g),
                mapB.h * mapA.c + (mapB.e * mapA.b + mapB.b * mapA.a),
                mapB.h * mapA.f + (mapB.e * mapA.e + mapB.b * mapA.d),
                mapB.e * mapA.h + mapB.b * mapA.g + mapB.h * mapA.i,
                mapA.c * mapB.i + (mapA.b * mapB.f + mapA.a * mapB.c),
                mapA.f * mapB.i + (mapA.e * mapB.f + mapA.d * mapB.c),
                mapB.i * mapA.i + (mapB.f * mapA.h + mapB.c * mapA.g),
                1);
    }

    /**
     * Returns the matrix that takes the unit-square corners (0,0), (1,0), (1,1), (0,1) to (x0,y0),
     * (x1,y1), (x2,y2), (x3,y3) in that order, applied to column vectors (u, v, 1).
     */
    public static Cam16Color squareToQuad(
            float x0,
            float y0,
            float x1,
            float y1,
            float x2,
            float y2,
            float x3,
            float y3) {
        var ax = x0 - x1 + x2 - x3;
        var ay = y0 - y1 + y2 - y3;
        // Both sums vanish when the points form a parallelogram; e.g. the unit square itself gives
        // 0 - 1 + 1 - 0 = 0. The map is then affine, with bottom row 0, 0, 1.
        if (ax == 0.0f && ay == 0.0f) {
            return new Cam16Color(
                    x1 - x0,
                    x2 - x1,
                    x0,
                    y1 - y0,
                    y2 - y1,
                    y0,
                    0.0f,
                    0.0f,
                    1.0f,
                    1);
        } else {
            float dx1 = x1 - x2;
            float dx2 = x3 - x2;
            float dy1 = y1 - y2;
            float dy2 = y3 - y2;
            // This cross product is zero when corners 1, 2 and 3 are collinear, and g and h then
            // come out infinite or NaN.
            float denominator = dx1 * dy2 - dx2 * dy1;
            float g = (ax * dy2 - dx2 * ay) / denominator;
            float h = (dx1 * ay - ax * dy1) / denominator;
            return new Cam16Color(
                    x1 - x0 + g * x1,
                    x3 - x0 + h * x3,
                    x0,
                    y1 - y0 + g * y1,
                    y3 - y0 + h * y3,
                    y0,
                    g,
                    h,
                    1.0f,
                    1);
        }
    }

    // mode 1 stores the nine values as the transposed matrix
    public Cam16Color(
            float a,
            float b,
            float c,
            float d,
            float e,
            float f,
            float g,
            float h,
            float i,
            int mode) {
        if (mode != 1) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
            this.e = e;
            this.f = f;
            this.g = g;
            this.h = h;
            this.i = i;
            return;
        }
        this.a = a;
        this.b = d;
        this.c = g;
        this.d = b;
        this.e = e;
        this.f = h;
        this.g = c;
        this.h = f;
        this.i = i;
    }


    /**
     * Inverts fromRgb under the given viewing conditions, reading field a as hue in degrees, b as
     * chroma and c as J. It returns the colour int that XyzUtils.xyzToColor makes from the
     * resulting XYZ; fields d through i are not read.
     */
    public final int toXyz(ViewingConditions viewingConditions) {
        // Zero chroma or zero J gives alpha 0 directly, so a J of 0 never reaches the divide.
        float alpha =
                b == 0.0 || c == 0.0 ? 0.0f : b / (float) Math.sqrt(c / 100.0);
        // The exponent 1.111… is 1/0.9, which undoes the power 0.9 applied to t in fromRgb.
        float t = (float) Math.pow(
                alpha
                        / Math.pow(
                        1.64 - Math.pow(0.29, viewingConditions.n), 0.73),
                1.1111111111111112);
        double hRad = a * 3.1415927f / 180.0f;

        float eHue = 0.25f * (float) (Math.cos(hRad + 2.0) + 3.8);
        // Inverts J = 100·(ac/aw)^(surround·z); e.g. J of 100 gives ac equal to aw.
        float ac = viewingConditions.aw
                * (float) Math.pow(c / 100.0, 1.0
                / viewingConditions.surround
                / viewingConditions.z);
        float p1 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;

        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        // gamma is the length of the opponent vector for this hue, solved from the forward
        // equations. The locals a and b below are its cosine and sine parts and shadow the fields
        // from here on.
        float gamma =
                (p2 + 0.305f)
                        * 23.0f
                        * t
                        / (t * 108.0f * hSin + (11.0f * t * hCos + p1 * 23.0f));
        float a = hCos * gamma;
        float b = gamma * hSin;
        // Undoes the opponent mixing to recover the three compressed channel responses.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Inverts the 400·x/(x+27.13) compression. The max with 0 keeps the base non-negative when
        // a response exceeds 400 in magnitude, and 2.380952… is 1/0.42.
        float rCBase = (float) Math.max(0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCBase, 2.380952380952381);
        float gCBase = (float) Math.max(0, 27.13 * Math.abs(gA) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCBase, 2.380952380952381);
        float bCBase = (float) Math.max(0, 27.13 * Math.abs(bA) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / viewingConditions.fl) * (float) Math.pow(bCBase, 2.380952380952381);
        // Dividing by rgbD undoes the white-point adaptation applied in fromRgb.
        float rF = rC / viewingConditions.rgbD[0];
        float gF = gC / viewingConditions.rgbD[1];
        float bF = bC / viewingConditions.rgbD[2];

        float x = rF * CamUtils.CAM16RGB_TO_XYZ[0][0] + gF * CamUtils.CAM16RGB_TO_XYZ[0][1] + bF * CamUtils.CAM16RGB_TO_XYZ[0][2];
        float y = rF * CamUtils.CAM16RGB_TO_XYZ[1][0] + gF * CamUtils.CAM16RGB_TO_XYZ[1][1] + bF * CamUtils.CAM16RGB_TO_XYZ[1][2];
        float z = rF * CamUtils.CAM16RGB_TO_XYZ[2][0] + gF * CamUtils.CAM16RGB_TO_XYZ[2][1] + bF * CamUtils.CAM16RGB_TO_XYZ[2][2];
        return XyzUtils.xyzToColor(x, y, z);
    }
}
