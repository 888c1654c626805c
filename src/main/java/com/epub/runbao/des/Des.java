/*
 * encryptDES encodes the text as UTF-8, encrypts it and Base64-encodes it without line breaks.
 * decryptDES undoes these steps in reverse order. Each call builds a fresh Cipher through
 * cipher(), so calls share no state.
 */
package com.epub.runbao.des;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数的 DES 编码：DES/CBC/PKCS5Padding，密钥与 IV 都取 key 的前 8 个字节（UTF-8，不足补 0），
 * 密文以 Base64 文本传递。服务端用同一个类解码。
 */
public class Des {

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, encryptKey).doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		// A wrong key or altered text usually makes doFinal throw, and the exception goes up to
		// the caller.
		byte[] data = cipher(Cipher.DECRYPT_MODE, decryptKey).doFinal(Base64.decode(decryptString, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// copyOf cuts longer keys to 8 bytes and pads shorter ones with zero bytes. Each Chinese
		// character is 3 UTF-8 bytes, so fewer than 3 such characters fit.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
