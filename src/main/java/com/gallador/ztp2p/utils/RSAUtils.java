/*
 * Wraps the app's RSA request crypto: it encrypts text with the server's public key, signs bytes
 * with the app's private key, and hands out the app's public key text. Each key is read from
 * assets on first use and cached in a static field. Small helpers for timestamps, nonces, date
 * text and rounding sit beside them.
 */
package com.gallador.ztp2p.utils;

import android.app.Activity;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * 请求协议：业务参数用服务器公钥RSA加密（PKCS#1，Base64不换行，长文本分块），
 * 签名用应用私钥，rsaKey 是应用公钥。密钥文件在 assets/rsa 中。
 */
public class RSAUtils {
	private static final String SERVER_PUBLIC_KEY = "rsa/server_public_key.txt";
	private static final String APP_PRIVATE_KEY = "rsa/app_private_key.txt";
	private static final String APP_PUBLIC_KEY = "rsa/app_public_key.txt";
	// 1024位密钥：每块明文最多117字节
	private static final int MAX_ENCRYPT_BLOCK = 117;

	private static PublicKey serverKey;
	private static PrivateKey appKey;
	private static String appPublicKey;
	private static final SecureRandom random = new SecureRandom();

	private static String readAsset(Activity act, String name) throws Exception {
		InputStream in = act.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// trim drops a trailing newline from the key file before the text is Base64-decoded or
			// sent.
			return out.toString("UTF-8").trim();
		} finally {
			in.close();
		}
	}

	/**
	 * Static synchronized, like readRsaKey and the block in sign, so all three lock RSAUtils.class
	 * and two threads never parse a key at once.
	 */
	private static synchronized PublicKey serverKey(Activity act) throws Exception {
		if (serverKey == null) {
			byte[] der = Base64.decode(readAsset(act, SERVER_PUBLIC_KEY), Base64.DEFAULT);
			serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		}
		return serverKey;
	}

	/**
	 * 用服务器公钥加密，null 加密为空串。
	 */
	public static String encryptData(String data, Activity act) {
		if (data == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, serverKey(act));
			byte[] plain = data.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The i == 0 test forces one pass for empty input, encrypting zero bytes. Other input
			// goes in 117-byte chunks: 250 bytes go as 117, 117 and 16, each chunk gives one
			// key-length ciphertext block, and the blocks are joined before Base64.
			for (int i = 0; i < plain.length || i == 0; i += MAX_ENCRYPT_BLOCK) {
				out.write(cipher.doFinal(plain, i, Math.min(MAX_ENCRYPT_BLOCK, plain.length - i)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing asset or an unreadable key, returns the same empty
			// string as null input.
			return "";
		}
	}

	/**
	 * 用应用私钥签名（SHA256withRSA）。
	 */
	public static String sign(byte[] data, Activity act) throws Exception {
		synchronized (RSAUtils.class) {
			if (appKey == null) {
				byte[] der = Base64.decode(readAsset(act, APP_PRIVATE_KEY), Base64.DEFAULT);
				appKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			}
		}
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(appKey);
		signature.update(data);
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 应用公钥，服务器用它验证签名。
	 */
	public static synchronized String readRsaKey(Activity act) {
		// A failed read leaves the field null, so this call returns null and the next call tries
		// again.
		if (appPublicKey == null) {
			try {
				appPublicKey = readAsset(act, APP_PUBLIC_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appPublicKey;
	}

	/**
	 * 当前时间，Unix秒。
	 */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 随机数 nonce。
	 */
	public static String getCustomData() {
		return Long.toHexString(random.nextLong());
	}

	/**
	 * 服务器时间（Unix秒）转为 yyyy-MM-dd。
	 */
	public static String formatDate(String serverTime) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(serverTime) * 1000));
	}

	/**
	 * 服务器时间（Unix秒）转为 yyyy-MM-dd HH:mm:ss。
	 */
	public static String formatTime(String serverTime) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(serverTime) * 1000));
	}

	/**
	 * 金额四舍五入为整数（环形图的份额）。
	 */
	public static int getint(double amount) {
		// Math.round rounds half up: 166.66 gives 167 and 2.5 gives 3.
		return (int) Math.round(amount);
	}
}
