/*
 * Thin wrapper over the Apache Commons Codec Base32 codec, kept in one field and used by both
 * methods.
 */
package LanvaVan;

//*************************************
//　Base32 (RFC 4648, A-Z 2-7)
//　UUIDを引き継ぎIDとパスワードの文字列にする（KZBackup）
//*************************************
public class Base32 {

    private final org.apache.commons.codec.binary.Base32 codec = new org.apache.commons.codec.binary.Base32();

    //　バイト列を大文字のBase32文字列（パディング付き）のバイト列にする
    public byte[] encode(byte[] data) {
        return codec.encode(data);
    }

    //　小文字・パディングなしの文字列も受け付けて元のバイト列に戻す
    public byte[] decodeModified(String str) {
        // Locale.US keeps uppercasing independent of the device language; under a Turkish locale,
        // for example, i would not become I.
        return codec.decode(str.toUpperCase(java.util.Locale.US));
    }
}
