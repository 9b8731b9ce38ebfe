/*
 * A constant holding a boolean-kind value, a double or a float; the constructor used sets b, which
 * chooses the built-in type returned by a and the text of toString.
 */
package unnamed;

public final class yg extends ix {
    // 常量种类：0 布尔，1 双精度，2 单精度
    public final int b;

    public yg(double value) {
        super(value);
        b = 1;
    }

    @Override
    public final fa1 a(nk1 source) {
        // Any b other than 0 or 1 maps to FLOAT; only the float constructor sets 2.
        switch (b) {
            case 0:
                {
                    x91 builtIns = source.e();
                    return builtIns.r(e02.BOOLEAN);
                }
            case 1:
                {
                    x91 builtIns = source.e();
                    return builtIns.r(e02.DOUBLE);
                }
            default:
                {
                    x91 builtIns = source.e();
                    return builtIns.r(e02.FLOAT);
                }
        }
    }

    @Override
    public String toString() {
        int b = this.b;
        Object a = this.a;
        switch (b) {
            case 1:
                return ((Number) a).doubleValue() + ".toDouble()";
            case 2:
                return ((Number) a).floatValue() + ".toFloat()";
            // Kind 0 uses the parent's text.
            default:
                return super.toString();
        }
    }

    public yg(Object value) {
        super(value);
        b = 0;
    }

    public yg(float value) {
        super(value);
        b = 2;
    }
}
