/*
 * Fixed-point arithmetic in 24.8 format: the low eight bits hold the fraction, so toFixed(1) is 256
 * and one pixel of movement is 256 units.
 */
public class FixedPoint {

    public static int toFixed(int value) {
        return value << 8;
    }

    public static int toInt(int fixed) {
        return fixed >> 8;
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 8);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 8) / b);
    }

    public static int square(int a) {
        return mul(a, a);
    }

    /**
     * Integer square root of a << 8, which is the square root of a in the same format.
     */
    public static int sqrt(int a) {
        long n = (long) a << 8;
        long root = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    /**
     * A whole part and hundredths: fromDecimal(0, 50) is one half.
     */
    public static int fromDecimal(int whole, int hundredths) {
        return toFixed(whole) + toFixed(hundredths) / 100;
    }
}
