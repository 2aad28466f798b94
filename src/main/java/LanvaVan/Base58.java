/*
 * Converts between bytes and Base58 text by treating the bytes as one unsigned big number written
 * in base 58. Leading zero bytes, which a number cannot show, are carried as leading '1'
 * characters, so encode and decode round-trip the exact length.
 */
package LanvaVan;

import java.math.BigInteger;

//*************************************
//　Base58 (1-9 A-Z a-z から 0 O I l を除いた58文字)
//　先頭の0バイトは'1'で表す
//*************************************
public class Base58 {

    private static final String alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger base = BigInteger.valueOf(58);

    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Signum 1 reads the bytes as unsigned; the loop emits digits least significant first, so
        // the builder is reversed at the end.
        BigInteger value = new BigInteger(1, data);
        while (value.signum() > 0) {
            BigInteger[] qr = value.divideAndRemainder(base);
            sb.append(alphabet.charAt(qr[1].intValue()));
            value = qr[0];
        }
        //　先頭の0バイトの数だけ'1'を付ける
        for (int i = 0; i < data.length && data[i] == 0; i++) {
            sb.append(alphabet.charAt(0));
        }
        // Example: bytes {0,0,1} give "2", then "211" after the zeros, reversed to "112"; an empty
        // array gives "".
        return sb.reverse().toString();
    }

    public byte[] decode(String str) {
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < str.length(); i++) {
            int digit = alphabet.indexOf(str.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("invalid Base58 character: " + str.charAt(i));
            }
            value = value.multiply(base).add(BigInteger.valueOf(digit));
        }
        int zeros = 0;
        while (zeros < str.length() && str.charAt(zeros) == alphabet.charAt(0)) {
            zeros++;
        }
        // toByteArray adds a zero sign byte when the top bit is set, e.g. 255 becomes {0,-1}; a
        // zero value yields no bytes, so "111" decodes to three zero bytes.
        byte[] bytes = value.signum() == 0 ? new byte[0] : value.toByteArray();
        //　BigIntegerの符号用の先頭0バイトを除く
        int start = (bytes.length > 1 && bytes[0] == 0) ? 1 : 0;
        byte[] result = new byte[zeros + bytes.length - start];
        System.arraycopy(bytes, start, result, zeros, bytes.length - start);
        return result;
    }
}
