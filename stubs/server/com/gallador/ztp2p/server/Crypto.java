// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** The server's side of the request protocol: its private key (its public key is the app's asset rsa/server_public_key.txt). */
public class Crypto {
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMKwmjUMSrWpVyReH+iHequWC+FGVpEU+jy2i69msqughfTEYetpbRj5RcmguSvTzRQEho1dnFqhRLaITnUIhfCFVArPIdfkUO/XNWR5PgPyW4MGHpxvkJiNx68D47029yAH/gh5qmbelhDORSnIGYynrfxFsfpArIxwM05dbahzAgMBAAECgYEAmZclMLBvx/y+KIyw84rd9bu7x47sACzidT8117xXPBq5Uy4SaduUG92bdsN7Ed5XrXEcjS3KiZ0sTiweaSm+L289a0vGxPj8rU76JeCnUp+QUs8x+oyQ0nj+zToe4EYAivPxOJNlovbeGXX1NfAIgxfLkhgAeOZYmqXOKP3X0qECQQDlhq+QEeHHC0XqbJGHdUMKo2qPQqWR98/E2wqZ6hkbDt6CWPddLJJoCCoYeEHulkju5e9sXddCJqEp1fcwidiZAkEA2SVKpKVh8sK8alYQnaSmsBHsR6h4cUMb8MHo/K0hFtfDTBaXV5TDZdzV7KjALCZ3/2pjmbq58K5qwMAoXUL06wJBALug/IejdpPGDWNzWQwIucNKj2OJMdw/XiMohGQJ0HgkEZUwsRYDx7MvaWoTdKJbTEeuw6gsljlHZtvSQ330UZECQDwdHcfs3OvWy1Bo2Rq7PUYbAB1qX0WDvZVuKTDiQPnQ64kB7A3b6igl9bcZlHHkiG3WJxKk5drifj00NTh0U9cCQBXyoLCfTua0KkuCkgyJwyDxX+2p/vKjLScM6jj13OAB5pOALdzkLNZ8mWqiassaNncxbBDavjR3JtB+y05LZbI=";
	private static PrivateKey key;

	/** RSA/PKCS#1 blocks of 128 bytes in Base64; null when it isn't such a ciphertext. */
	static synchronized String decrypt(String base64) {
		try {
			if (key == null) {
				key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			}
			byte[] data = Base64.getMimeDecoder().decode(base64);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += 128) {
				out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** SHA256withRSA of the text's bytes, checked with the app's public key sent as rsaKey. */
	static boolean verify(String rsaKey, String text, String signature) {
		try {
			PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(rsaKey)));
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(pub);
			sig.update(text.getBytes("UTF-8"));
			return sig.verify(Base64.getMimeDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}

	/** Lower-case hex MD5, as the app's MD5Utils. */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
