/*
 * Converts between tile column/row numbers and quadtree keys made of the digits 0 to 3, where each
 * digit combines one bit of the column with one bit of the row. xy2QuadKey emits bits from the
 * highest requested level down. quadKey2xy rebuilds the two binary strings and returns them as
 * decimal text.
 */
package com.quarato.ne.util;

import java.math.BigInteger;

/**
 * @function 四叉树编码转换
 */
public class QuadKeyUtil {

    /**
     * 行列号转换为四元组格网编号
     *
     * @param x     列号
     * @param y     行号
     * @param level 切片级别
     * @return quadKey 四元组格网编号
     */
    public static String xy2QuadKey(int x, int y, int level) {
        StringBuilder quadKey = new StringBuilder();

        // One digit per level, most significant bit first, each being '0' plus the x bit plus
        // twice the y bit. For x=3, y=1, level=2 the digits are '1' then '3', giving "13". Bits
        // above level are ignored, and level 0 gives "".
        for (int i = level; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((x & mask) != 0) {
                digit++;
            }
            if ((y & mask) != 0) {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }

        return quadKey.toString();
    }

    /**
     * 四元格网编码转行列号
     *
     * @param gridNum 四元格网编码
     * @return result 行列号（x、y）
     */
    public static String[] quadKey2xy(String gridNum) {
        String[] result = new String[2];

        StringBuilder x = new StringBuilder();
        StringBuilder y = new StringBuilder();

        int length = gridNum.length();
        for (int i = 0; i < length; i++) {
            String tmp = gridNum.substring(i, i + 1);
            // Leading zero bits are dropped until a 1 appears in that coordinate, and characters
            // other than 0 to 3 match no case and are skipped. "13" yields x "11" and y "1", which
            // is 3 and 1.
            switch (tmp) {
                case "0":
                    if (x.length() > 0) {
                        x.append("0");
                    }
                    if (y.length() > 0) {
                        y.append("0");
                    }
                    break;
                case "1":
                    x.append("1");
                    if (y.length() > 0) {
                        y.append("0");
                    }
                    break;
                case "2":
                    if (x.length() > 0) {
                        x.append("0");
                    }
                    y.append("1");
                    break;
                case "3":
                    x.append("1");
                    y.append("1");
                    break;

            }
        }

        // An empty or all-zero key leaves a string empty, which BigInteger cannot parse, so "0" is
        // used instead.
        if (x.length() == 0) {
            x.append("0");
        }
        if (y.length() == 0) {
            y.append("0");
        }

        String x2 = x.toString();
        // BigInteger keeps keys longer than 31 digits from overflowing an int.
        BigInteger xInt = new BigInteger(x2, 2);
        String x10 = xInt.toString();

        String y2 = y.toString();
        BigInteger yInt = new BigInteger(y2, 2);
        String y10 = yInt.toString();

        result[0] = x10;
        result[1] = y10;

        return result;
    }

    /* 测试方法*/
    public static void main(String[] args) {
        // Prints the x and y decoded from one key, then the key for a sample column and row at
        // level 9.
        System.out.println(QuadKeyUtil.quadKey2xy("130332222")[0] + " : " + QuadKeyUtil.quadKey2xy("130332222")[1]);
        System.out.println(QuadKeyUtil.xy2QuadKey(432, 190, 9));
    }
}
