/*
 * Builds tables from enum ordinal to 1-based switch case number, and any ordinal left out keeps 0.
 */
package unnamed;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$unnamed$z12;
    public static final int[] $SwitchMap$unnamed$e32;

    static {
        // In z12, ordinals 0 to 3 map to cases 1 to 4.
        int[] firstMap = new int[z12.values().length];
        try {
            firstMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            firstMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            firstMap[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            firstMap[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$unnamed$z12 = firstMap;
        // Filled but never stored.
        int[] secondMap = new int[tv.D(4).length];
        try {
            secondMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            secondMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            secondMap[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            secondMap[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        // The mapping for e32 is not in order: ordinal 4 maps to case 3, ordinals 2 and 3 to cases
        // 4 and 5, and ordinal 5 to case 6.
        int[] thirdMap = new int[e32.values().length];
        try {
            thirdMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            thirdMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            thirdMap[4] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            thirdMap[2] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            thirdMap[3] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            thirdMap[5] = 6;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$unnamed$e32 = thirdMap;
    }
}
