/*
 * Plain JUnit checks, without the Android runner, of RSA signing, hex conversion, MD5 and the
 * LoginActivity helpers that the requests use.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Dallelix.MyTBox.Sign.NumberStringUtil;
import com.Dallelix.MyTBox.Sign.RsaUtil;
import com.Dallelix.MyTBox.Sign.SignatureUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/** The rules the requests rest on: signatures, password digests and grades. */
public class SignTest {

	@Test
	public void signatureVerifiesThroughHexAndTheKeyText() throws Exception {
		KeyPair kp = RsaUtil.generateKey(1024);
		String[] pk = RsaUtil.getPublicKeyString(kp);
		// The public exponent comes back in hex: "10001" is 65537, and loadPublicKey rebuilds the
		// key from both strings in base 16.
		assertEquals("10001", pk[1]);
		RSAPublicKey loaded = RsaUtil.loadPublicKey(pk[0], pk[1], 16);
		byte[] content = "{\"seq\":1,\"t\":\"车\"}".getBytes(StandardCharsets.UTF_8);
		String hex = NumberStringUtil.bytesToHexString(SignatureUtil.signature(content, (RSAPrivateKey) kp.getPrivate(), "SHA1WithRSA"));
		// A signature survives a round trip through hex text; once content changes in a single
		// field, verification fails.
		assertTrue(SignatureUtil.signVerified(content, NumberStringUtil.hexStringToBytes(hex), loaded, "SHA1WithRSA"));
		byte[] changed = "{\"seq\":2,\"t\":\"车\"}".getBytes(StandardCharsets.UTF_8);
		assertFalse(SignatureUtil.signVerified(changed, NumberStringUtil.hexStringToBytes(hex), loaded, "SHA1WithRSA"));
		// The hex round trip keeps a zero byte, a low byte and a negative byte unchanged.
		assertArrayEquals(new byte[] {0, 15, -1}, NumberStringUtil.hexStringToBytes(NumberStringUtil.bytesToHexString(new byte[] {0, 15, -1})));
	}

	@Test
	public void md5OfAKnownText() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", SignatureUtil.MD5("hello"));
		// Any input gives 32 hex characters, one pair per byte of the 16-byte digest.
		assertEquals(32, SignatureUtil.MD5("密码").length());
	}

	@Test
	public void passwordGrades() {
		// The grades depend on this static threshold, so it is set before grading.
		LoginActivity.GRADE_SCORE = 20;
		assertEquals("弱", LoginActivity.passwordStrong("abcdefgh"));
		assertEquals("中", LoginActivity.passwordStrong("Abcd1234"));
		assertEquals("强", LoginActivity.passwordStrong("Abcd1234!xyz"));
		// An empty password gets an empty grade, and null coordinates convert to null.
		assertEquals("", LoginActivity.passwordStrong(""));
		assertNull(LoginActivity.GpsToBaiduLatLng(null));
	}
}
