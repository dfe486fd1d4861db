package com.Dallelix.MyTBox.Sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Signs the app's requests, checks the server's replies, and digests passwords.
 */
public class SignatureUtil {

	public static byte[] signature(byte[] content, RSAPrivateKey key, String algorithm) throws Exception
	{
		Signature signer = Signature.getInstance(algorithm);
		signer.initSign(key);
		signer.update(content);
		return signer.sign();
	}

	/**
	 * False when the signature does not match the content or can't be read.
	 */
	public static boolean signVerified(byte[] content, byte[] signature, RSAPublicKey key, String algorithm)
	{
		try {
			Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(key);
			verifier.update(content);
			return verifier.verify(signature);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The 32 hex digits of the MD5 of the text's UTF-8 bytes.
	 */
	public static String MD5(String text)
	{
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return NumberStringUtil.bytesToHexString(digest);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
