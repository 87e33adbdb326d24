/*
 * Checks mobile, phone and ID-card numbers with regular expressions, and reads a file into a
 * single-line Base64 string.
 */
package com.belmedor.cash.carsystem.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 字符串校验与文件编码
 */
public class StringUtils {

    /**
     * Weights for the first 17 ID digits; ID_CHECK_CODES is indexed by the weighted sum mod 11.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 手机号：1开头，第二位3-9，共11位
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * 联系电话：手机号，或带/不带区号的固定电话(如0731-84561234)
     */
    public static boolean isPhoneNO(String phone) {
        // The landline pattern allows an optional area code (0 plus two or three digits), an
        // optional hyphen, then seven or eight digits.
        return isMobileNO(phone) || (phone != null && phone.matches("(0\\d{2,3}-?)?\\d{7,8}"));
    }

    /**
     * 身份证号：15位数字，或18位(末位可为X)且校验码正确
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        if (idCard.matches("\\d{15}")) {
            // 15-digit numbers carry no check code, so any such string passes.
            return true;
        }
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a weighted sum of 123 gives 123 % 11 = 2, which selects 'X'; a lowercase x is
        // accepted too.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 读取文件并编码为Base64字符串(不换行)
     */
    public static String encodeBase64File(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole file is held in memory before it is encoded.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }
}
