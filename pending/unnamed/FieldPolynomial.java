package unnamed;

/**
 * coefficients[i] is the coefficient of Y^i, and each coefficient is an element of field. degree
 * is the index of the highest nonzero coefficient, or -1 for the zero polynomial.
 */
public final class FieldPolynomial {
    public int degree;
    public int[] coefficients;
    public BinaryField field;

    /**
     * For example, {3, 0, 5, 0} gives degree 2, and {0} gives -1.
     */
    public final void normalize() {
        this.degree = this.coefficients.length;
        do {
            this.degree--;
        } while ((this.degree >= 0) && this.coefficients[this.degree] == 0);
    }

    /**
     * An empty or all-zero array gives -1.
     */
    public static int degreeOf(int[] iArr) {
        int length;
        for (length = iArr.length - 1; length >= 0 && iArr[length] == 0; length--) {
        }
        return length;
    }

    public final int coefficient(int i) {
        if (i < 0 || i > this.degree) {
            return 0;
        }
        return this.coefficients[i];
    }

    /**
     * Each coefficient takes ceil(field.degree / 8) bytes, lowest byte first. Degree 13 gives 2
     * bytes per coefficient. Trailing zero coefficients are written too.
     */
    public final byte[] toBytes() {
        int i = 1;
        for (int i2 = 8; this.field.degree > i2; i2 += 8) {
            i++;
        }
        byte[] bArr = new byte[this.coefficients.length * i];
        int i3 = 0;
        for (int i4 = 0; i4 < this.coefficients.length; i4++) {
            int b = 0;
            while (b < i) {
                bArr[i3] = (byte) (this.coefficients[i4] >>> (b * 8));
                i3++;
                b++;
            }
        }
        return bArr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FieldPolynomial)) {
            return false;
        }
        FieldPolynomial other = (FieldPolynomial) obj;
        // Coefficients are compared only up to the degree, so trailing zeros do not matter.
        if (!this.field.equals(other.field) || this.degree != other.degree) {
            return false;
        }
        int[] iArr = this.coefficients;
        int[] iArr2 = other.coefficients;
        int degreeIndex = degreeOf(iArr);
        if (degreeIndex != degreeOf(iArr2)) {
            return false;
        }
        for (int i2 = 0; i2 <= degreeIndex; i2++) {
            if (iArr[i2] != iArr2[i2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Addition in a binary field is XOR. The result has the length of the longer input, and
     * neither input is modified.
     */
    public final int[] add(int[] iArr, int[] iArr2) {
        int[] iArr3;
        if (iArr.length < iArr2.length) {
            iArr3 = new int[iArr2.length];
            System.arraycopy(iArr2, 0, iArr3, 0, iArr2.length);
        } else {
            iArr3 = new int[iArr.length];
            System.arraycopy(iArr, 0, iArr3, 0, iArr.length);
            // After the swap, iArr is the shorter (or equal-length) array, so the loop stays
            // within both arrays.
            iArr = iArr2;
        }
        for (int length = iArr.length - 1; length >= 0; length--) {
            this.field.getClass();
            iArr3[length] = iArr3[length] ^ iArr[length];
        }
        return iArr3;
    }

    /**
     * A zero polynomial or a zero scalar gives {0}. A scalar of 1 gives a copy. Otherwise the
     * result is trimmed to degree + 1 entries.
     */
    public final int[] multiplyScalar(int[] iArr, int i) {
        int degreeIndex = degreeOf(iArr);
        if (degreeIndex == -1 || i == 0) {
            return new int[1];
        }
        if (i == 1) {
            int[] iArr2 = new int[iArr.length];
            System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
            return iArr2;
        }
        int[] iArr3 = new int[degreeIndex + 1];
        while (degreeIndex >= 0) {
            iArr3[degreeIndex] = IdValidator.multiplyElements(iArr[degreeIndex], i, this.field.polynomial);
            degreeIndex--;
        }
        return iArr3;
    }

    @Override
    public final int hashCode() {
        int i = this.field.polynomial;
        for (int i2 = 0; i2 < this.coefficients.length; i2++) {
            i = (i * 31) + this.coefficients[i2];
        }
        return i;
    }

    @Override
    public final String toString() {
        String strConcat = " Polynomial over " + this.field.toString() + ": \n";
        for (int i = 0; i < this.coefficients.length; i++) {
            StringBuilder builder = TextHelpers.newBuilder(strConcat);
            int i2 = this.coefficients[i];
            String str = "";
            for (int b = 0; b < this.field.degree; b++) {
                // Prints field.degree bits per coefficient, most significant bit first.
                str = (((byte) i2) & 1) == 0 ? "0".concat(str) : "1".concat(str);
                i2 >>>= 1;
            }
            strConcat = builder.append(str).append("Y^").append(i).append("+").toString();
        }
        return strConcat.concat(";");
    }

    /**
     * The byte length must be a multiple of the per-coefficient width. Every coefficient must be a
     * field element, and the last one must be nonzero unless it is the only one. With field degree
     * 11, {5, 0, 3, 0} gives coefficients {5, 3}.
     */
    public FieldPolynomial(BinaryField binaryField, byte[] bArr) {
        this.field = binaryField;
        int i = 1;
        for (int i2 = 8; this.field.degree > i2; i2 += 8) {
            i++;
        }
        if (bArr.length % i != 0) {
            ExceptionThrowers.throwIllegalArgumentMessage(" Error: byte array is not encoded polynomial over given finite field GF2m");
            throw null;
        }
        this.coefficients = new int[bArr.length / i];
        int i3 = 0;
        int i4 = 0;
        int[] iArr;
        while (true) {
            iArr = this.coefficients;
            if (i3 >= iArr.length) {
                break;
            }
            int b = 0;
            while (b < i) {
                int[] iArr2 = this.coefficients;
                iArr2[i3] = ((bArr[i4] & 0xff) << (b * 8)) ^ iArr2[i3];
                b++;
                i4++;
            }
            if (!this.field.isElement(this.coefficients[i3])) {
                ExceptionThrowers.throwIllegalArgumentMessage(" Error: byte array is not encoded polynomial over given finite field GF2m");
                throw null;
            }
            i3++;
        }
        if (iArr.length != 1 && iArr[iArr.length - 1] == 0) {
            ExceptionThrowers.throwIllegalArgumentMessage(" Error: byte array is not encoded polynomial over given finite field GF2m");
            throw null;
        }
        normalize();
    }

    /**
     * Copies the input trimmed to its degree. An all-zero array becomes {0}, and the caller's
     * array is never kept.
     */
    public FieldPolynomial(BinaryField binaryField, int[] iArr) {
        this.field = binaryField;
        int degreeIndex = degreeOf(iArr);
        if (degreeIndex == -1) {
            this.coefficients = new int[1];
        } else if (iArr.length == degreeIndex + 1) {
            this.coefficients = new int[iArr.length];
            System.arraycopy(iArr, 0, this.coefficients, 0, iArr.length);
        } else {
            int[] iArr2 = new int[degreeIndex + 1];
            this.coefficients = iArr2;
            System.arraycopy(iArr, 0, iArr2, 0, degreeIndex + 1);
        }
        normalize();
    }

    /**
     * Leaves field and coefficients null, and every other method dereferences them.
     */
    public FieldPolynomial() {
    }
}
