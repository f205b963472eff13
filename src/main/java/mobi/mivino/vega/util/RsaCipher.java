/*
 * Wraps one RSA key, public or private, built from hex modulus and exponent strings given directly
 * or as zlib-compressed UTF-8 'modulus|exponent' text. The byte methods each run one Cipher call,
 * and the string methods wrap them in UTF-8 and Base64Coder. makeToken and verify build and check
 * '|'-joined tokens on top of the string methods. Every failure reaches the caller as an
 * IOException carrying the underlying message.
 */
package mobi.mivino.vega.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher
{
    /**
     * Shared by all instances: once a lookup of the padded transform fails, getCipher switches it
     * to plain 'RSA' for the rest of the process.
     */
    private static String cipherTransform = "RSA/NONE/PKCS1PADDING";

    private Key key;

    /**
     * The inflated text must split on '|' into exactly two parts, or IOException('invalid key') is
     * thrown. publicKey chooses whether the pair is read as a public or a private key.
     */
    public RsaCipher(byte[] compressedKey, boolean publicKey) throws IOException
    {
        InflaterInputStream is = new InflaterInputStream(new ByteArrayInputStream(compressedKey));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            int cnt;
            // read returns -1 only at the end of the inflated stream; bad compressed data throws
            // IOException here.
            while ((cnt = is.read(buffer)) >= 0)
            {
                data.write(buffer, 0, cnt);
            }
        }
        finally
        {
            data.close();
            is.close();
        }
        String[] keys = data.toString("UTF-8").split("\\|");
        if (keys.length != 2)
        {
            throw new IOException("invalid key");
        }
        initKey(keys[0], keys[1], publicKey);
    }

    public RsaCipher(String n, String e, boolean publicKey) throws IOException
    {
        initKey(n, e, publicKey);
    }

    /**
     * Both strings are parsed as base 16, and for a private key the second value is the private
     * exponent. Bad hex or a rejected spec is rethrown as IOException.
     */
    private void initKey(String n, String e, boolean publicKey) throws IOException
    {
        try
        {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            if (publicKey)
            {
                key = factory.generatePublic(new RSAPublicKeySpec(new BigInteger(n, 16), new BigInteger(e, 16)));
            }
            else
            {
                key = factory.generatePrivate(new RSAPrivateKeySpec(new BigInteger(n, 16), new BigInteger(e, 16)));
            }
        }
        catch (Exception e1)
        {
            throw new IOException("cipher error: " + e1.getMessage());
        }
    }

    /**
     * Creates a fresh Cipher per call, so calls on one instance share no cipher state. If the
     * transform is already 'RSA', its failure is rethrown.
     */
    private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        Cipher cipher;
        try
        {
            cipher = Cipher.getInstance(cipherTransform);
        }
        catch (Exception e)
        {
            if (cipherTransform.equals("RSA"))
            {
                throw e;
            }
            else
            {
                cipherTransform = "RSA";
                cipher = Cipher.getInstance(cipherTransform);
            }
        }

        return cipher;
    }

    /**
     * The whole buffer goes through one doFinal, so it must fit in one RSA block for the key's
     * size.
     */
    public byte[] encryptBytes(byte[] buf) throws IOException
    {
        try
        {
            Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(buf);
        }
        catch (Exception e)
        {
            throw new IOException("encrypt error: " + e.getMessage());
        }
    }

    public String encryptString(String data) throws IOException
    {
        // Result is the Base64 text of the encrypted UTF-8 bytes; decryptString reverses these
        // steps.
        return new String(Base64Coder.encodeBytes(encryptBytes(data.getBytes("UTF-8")), false));
    }

    public byte[] decryptBytes(byte[] buf) throws IOException
    {
        try
        {
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(buf);
        }
        catch (Exception e)
        {
            throw new IOException("decrypt error: " + e.getMessage());
        }
    }

    public String decryptString(String data) throws IOException
    {
        return new String(decryptBytes(Base64Coder.decodeBytes(data.getBytes())), "UTF-8");
    }

    /**
     * Returns false without decrypting when either argument is null or empty. Otherwise the second
     * '|' field of the decrypted token must equal payload; fields split on every '|', so only a
     * payload without '|' can match.
     */
    public boolean verify(String token, String payload) throws IOException
    {
        boolean result = false;
        if (token != null && token.length() != 0 && payload != null && payload.length() != 0)
        {
            String[] fields = decryptString(token).split("\\|");
            result = fields.length > 1 && fields[1].equals(payload);
        }

        return result;
    }

    public String makeToken(String data) throws IOException
    {
        final SimpleDateFormat tmFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // Joins a random number from 0000 to 9998, the data and a US-locale timestamp with zone
        // offset by '|'. For example, data 'abc' gives '0042|abc|' followed by the timestamp.
        String clearData = String.format(Locale.US, "%04d|%s|%s", (int) (Math.random() * 9999), data, tmFormat.format(new Date()));
        return encryptString(clearData);
    }
}
