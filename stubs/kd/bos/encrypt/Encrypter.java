// Stand-in for the platform: encrypts stored values to text and back.
package kd.bos.encrypt;

public interface Encrypter {

    String encode(String plain);

    String decode(String encoded);
}
