/*
 * Byte and string helpers: reading a stream to the end, gzip to and from text, hex formatting,
 * public-key encryption in chunks to Base64, a digest over a sorted set of strings, and checksums
 * over nested collections and maps. Charset names, algorithm names and format strings all come
 * from the strings array, which reveal fills when the class loads. readFully and gzipCompress
 * rethrow any failure unchecked through sneakyThrow, while encryptRsa and digestStrings log
 * failures and return an empty string. checksumObject and checksumMap call each other to walk
 * nested Collection and Map values.
 */
package com.apptimize;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * This class wraps the common cryptography and hash functions.
 */
public class CryptoUtil
{
    private static final String className = CryptoUtil.class.getSimpleName();
    /**
     * The public key distributed with the application.
     */
	 public static final byte[] publicKeyBytes = new byte[]{};

    /**
     * Reads in 4096-byte steps until read returns -1, then closes input; any exception, checked or
     * not, reaches the caller unchanged through sneakyThrow.
     */
    public static byte[] readFully(InputStream input)
    {
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try
            {
                byte[] buffer = new byte[4096];
                int n;
                while ( ( n = input.read( buffer )) != -1)
                {
                    output.write(buffer, 0, n);
                }
                input.close();
                return output.toByteArray();
            }
            finally
            {
                input.close();
                output.close();
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * This function compresses the string into a byte[] using gzip.
     */
     public static byte[] gzipCompress(String in)
     {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // Encodes with the charset named by strings[0]; an unknown name is rethrown through
            // sneakyThrow.
            byte[] inBytes = in.getBytes( strings[0] );

            GZIPOutputStream gzip;
            gzip = new GZIPOutputStream( bout );
            try
            {
                gzip.write( inBytes );
            }
            finally
            {
                // close writes the GZIP trailer, so the stream must be closed before toByteArray
                // is read.
                gzip.close();
                bout.close();
            }
            return bout.toByteArray();
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
     }

    /**
     * readFully rethrows an IOException from corrupt data as it is, which the throws clause
     * covers.
     */
    public static String gunzipToString(byte[] gzippedBytes) throws IOException
    {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzippedBytes));
        byte[] stringBytes = readFully(in);
        // Decodes with the charset named by strings[1].
        return new String(stringBytes, strings[1]);
    }

    public static String toHex( byte[] bytes )
    {
        StringBuilder sb = new StringBuilder();
        for (byte b: bytes)
        {
          // Each byte is formatted on its own with the format in strings[2], and the pieces are
          // joined in order.
          sb.append(String.format( strings[2], b));
        }
        return sb.toString();
    }

    /**
     * This function accepts a string and encrypts it using this version of the
     * library's public key infrastructure.
     * @param plain String to be encrypted
     * @return Base64 encoded and encrypted version of the plain string.
     */
    public static String encryptRsa(String plain)
    {
        try
        {
            // The KeyFactory and Cipher algorithm names come from strings[8] and strings[10].
            KeyFactory keyFactory = KeyFactory.getInstance(strings[8]);

            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            Cipher cipher = Cipher.getInstance(strings[10]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // The cipher has a limit on the biggest block possible, so encrypt in small chunks
            return Base64.encodeToString(cipherBlocks(plain.getBytes(strings[11]), Cipher.ENCRYPT_MODE, cipher), Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            // Key or cipher setup failures are logged and turned into an empty string, so callers
            // must treat "" as failure.
            ApptimizeLog.errorForcedWithThrowable(className, strings[9], e);
            return "";
        }
        catch (UnsupportedEncodingException e)
        {
            ApptimizeLog.errorForcedWithThrowable(className, strings[12], e);
            return "";
        }
    }

    /**
     * Feeds the input to doFinal in blocks of 100 bytes when encrypting, or 128 otherwise, and
     * joins the outputs. For 250 input bytes, blocks are flushed at i=100 and i=200, the last
     * block is sized 250-200=50, and a third doFinal after the loop handles it.
     */
    private static byte[] cipherBlocks(byte[] in, int encryptMode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException
    {
        final byte[] EMPTY = new byte[0];
        byte[] ret = EMPTY;
        byte[] block = EMPTY;

        int blockSize = encryptMode == Cipher.ENCRYPT_MODE ? 100 : 128;
        block = new byte[blockSize];
        for(int i = 0; i < in.length; i++)
        {
            // A full block is flushed when i reaches the next multiple of blockSize, before in[i]
            // is stored.
            if((i > 0) && (i % blockSize == 0))
            {
                ret = concatBytes(ret, cipher.doFinal(block));

                // handle last block -- make sure its correctly set at the length that is left
                if(i + blockSize > in.length)
                {
                    block = new byte[in.length - i];
                }
                else
                {
                    // For an exact multiple such as 200 bytes, the check at i=100 finds 200 not
                    // greater than 200 and keeps a full block, which indices 100 to 199 then fill.
                    block = new byte[blockSize];
                }
            }
            block[i % blockSize] = in[i];
        }

        ret = concatBytes(ret, cipher.doFinal(block));

        return ret;
    }

    /**
     * Returns a new array holding initBytes followed by newBytes; neither input is changed.
     */
    private static byte[] concatBytes(byte[] initBytes, byte[] newBytes)
    {
        byte[] ret = new byte[initBytes.length + newBytes.length];
        System.arraycopy(initBytes, 0, ret, 0, initBytes.length);
        System.arraycopy(newBytes, 0, ret, initBytes.length, newBytes.length);
        return ret;
    }

    /**
     * This function is used to create traffic fingerprints.  The fingerprint is a hex encoded
     * string representation of a message digest.
     * Each list should be a list of strings, or null.  All strings are collected into
     * a sorted set, so their order and duplicates do not matter.
     * @return A hex-encoded hash of the input lists.
     */
    public static String digestStrings(List<String> firstList, List<String> secondList,
                                       List<String> thirdList, List<String> fourthList)
    {
        try
        {
            SortedSet<String> nameSort = new TreeSet<String>();
            if (firstList != null)
                nameSort.addAll(firstList);
            if (secondList != null)
                nameSort.addAll(secondList);
            if (thirdList != null)
                nameSort.addAll(thirdList);
            if (fourthList != null)
                nameSort.addAll(fourthList);

            // The digest algorithm is named by strings[7], and each string is encoded with the
            // charset in strings[4].
            MessageDigest digest = MessageDigest.getInstance(strings[7]);
            for (String s : nameSort)
            {
                // Two zero bytes go before each string, so the boundaries between strings are part
                // of the hashed data.
                digest.update( (byte) 0 );
                digest.update( (byte) 0 );
                digest.update( s.getBytes( strings[4] ) );
            }
            byte[] hash = digest.digest();
            return toHex( hash );
        }
        catch (NoSuchAlgorithmException e)
        {
            ApptimizeLog.errorWithThrowable(className, strings[6], e);
        }
        catch (UnsupportedEncodingException e)
        {
            ApptimizeLog.errorWithThrowable(className, strings[5], e);
        }

        // Reached only after a logged failure, when an empty string stands for no fingerprint.
        return "";
    }

	/**
	 * Turns a Double or Float holding a whole number into a Long, so 3.0 and 3 both checksum as
	 * the text 3; a fractional value such as 3.5 is returned unchanged.
	 */
	private static Object normalizeNumber(Object obj)
	{
		if (obj instanceof Double)
		{
			double d = ((Double)obj).doubleValue();

			if (d == (long)d)
			{
				return (long)d;
			}
		}
		if (obj instanceof Float)
		{
			float f = ((Float)obj).floatValue();

			if (f == (long)f)
			{
				return (long)f;
			}
		}

		return obj;
	}

    /**
     * A collection's value is the XOR of its elements' checksums, so element order does not change
     * it; maps go through checksumMap; anything else is checksummed from the bytes of its
     * toString.
     */
    public static long checksumObject(Object obj)
    {
        Adler32 csum = new Adler32();

        if (obj instanceof Collection)
        {
            long collectionSum = 0;

            for (Object elem : (Collection<Object>)obj)
            {
                collectionSum ^= checksumObject(elem);
            }

            // The combined value goes as 8 bytes into a fresh Adler32, so the result is an Adler32
            // value, not the raw XOR.
            updateChecksumLong(csum, collectionSum);

            return csum.getValue();
        }

        if (obj instanceof Map)
        {
            updateChecksumLong(csum, checksumMap((Map)obj));

            return csum.getValue();
        }

        if (obj == null)
        {
            // null uses the fixed text in strings[13], because toString cannot be called on it.
            csum.update(strings[13].getBytes());
        }
        else
        {
            // getBytes without a charset uses the platform default encoding.
            csum.update(normalizeNumber(obj).toString().getBytes());
        }

        return csum.getValue();
    }

	/**
	 * Each entry's key and value checksums go into one Adler32 whose value is XORed into mapSum,
	 * and the reset after each entry keeps entries independent, so iteration order does not
	 * matter; an empty map gives 0.
	 */
	@SuppressWarnings("unchecked")
    public static long checksumMap(Map<?, ?> map)
    {
        long mapSum = 0;

        Adler32 csum = new Adler32();

        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            updateChecksumLong(csum, checksumObject(entry.getKey()));
            updateChecksumLong(csum, checksumObject(entry.getValue()));

            mapSum ^= csum.getValue();

            csum.reset();
        }

        return mapSum;
    }

    /**
     * Writes n as 8 big-endian bytes, so n = 1 feeds seven zero bytes and then a 1.
     */
    public static void updateChecksumLong(Checksum csum, long n)
    {
        byte[] buf = ByteBuffer.allocate(8).putLong(n).array();

        csum.update(buf, 0, buf.length);
    }

	/**
	 * Check that all elements of the object are Serializable
	 */
	public static void checkSerializable(Object obj)
	{
		// Does nothing unless DebugConfig.debug is set; the serialized bytes are thrown away, and
		// only a failure has an effect, by being logged with strings[3].
		if (DebugConfig.debug)
		{
			try
			{
				ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
				out.writeObject(obj);
			}
			catch (IOException e)
			{
				ApptimizeLog.errorWithThrowable(className, strings[3], e);
			}
		}
	}

	/**
	 * The cast to T is erased, so any Throwable, checked ones included, leaves without being
	 * declared. The RuntimeException return type only lets callers write throw sneakyThrow(t); the
	 * method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/*
	 * String constants, stored XOR-masked and unmasked when the class is loaded.
	 */
    private final static String[] strings = new String[] {
            reveal(""), reveal(""), reveal(""), reveal(""), reveal(""),
            reveal(""), reveal(""), reveal(""), reveal(""), reveal(""),
            reveal(""), reveal(""), reveal(""), reveal("")
    };

    /**
     * Same XOR step as BitmapLoader.reveal but with masks 5, 97, 27, 14 and 44 cycling by
     * position, so index 6 uses mask 97.
     */
    private static String reveal(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
