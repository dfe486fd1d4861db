package com.Dallelix.MyTBox.Sign;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA keys of the app and of the server: the app makes its own pair, and the server's public key
 * arrives as modulus and exponent text.
 */
public class RsaUtil {

	public static KeyPair generateKey(int keysize) throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(keysize);
		return generator.generateKeyPair();
	}

	/**
	 * The public modulus and exponent, in hex, in that order.
	 */
	public static String[] getPublicKeyString(KeyPair kp)
	{
		RSAPublicKey key = (RSAPublicKey) kp.getPublic();
		return new String[] {key.getModulus().toString(16), key.getPublicExponent().toString(16)};
	}

	public static RSAPublicKey loadPublicKey(String modulus, String exponent, int radix) throws Exception
	{
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, radix), new BigInteger(exponent, radix));
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
	}
}
