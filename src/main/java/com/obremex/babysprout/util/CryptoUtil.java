/*
 * Helpers for hex and Base64 conversions, MD5 and HmacMD5 digests, and an authorization header
 * string. Every Base64 output here uses the URL-safe alphabet with padding stripped. Failed
 * digests yield an empty string instead of throwing.
 */
package com.obremex.babysprout.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	// 
	// 用于BytesToHex
	//
	private static final char[] HEX_DIGITS = 
	{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	//
	// 组合nibbles
	//
	private static byte combineNibbles(byte high, byte low) {
		// Each byte must be an ASCII hex digit; it is parsed alone with a 0x prefix. For example,
		// '4' and '1' give 4<<4 ^ 1 = 0x41.
		return (byte)(Byte.decode("0x" + (new String(new byte[] {high}))).byteValue() << 4 ^ 
				Byte.decode("0x" + (new String(new byte[] {low}))).byteValue());
	}

	//
	// Base64(HMAC_MD5(key, input))
	//
	private static String hmacMd5(String input, byte[] keyBytes) {
		byte[] inputBytes = input.getBytes();
		String hmacMd5 = "";
		try {
			final SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacMD5");
			final Mac mac = Mac.getInstance("HmacMD5");
			mac.init(key);
			final byte[] hmacMd5Bytes = mac.doFinal(inputBytes);
			// trim drops the line break that this Base64 flag set adds at the end.
			hmacMd5 = Base64.encodeToString(hmacMd5Bytes, Base64.URL_SAFE).replace("=", "").trim();
		} catch (NoSuchAlgorithmException e) {
			// do nothing
		} catch (InvalidKeyException e) {
			// do nothing
		}
		// Stays empty if HmacMD5 is unavailable or the key is rejected.
		return hmacMd5;
	}

	//
	// 16进制串的转化
	//
	public static String intToHex(int value) {
		String hex = "";
		// Emits the low byte first as two lowercase digits, so 0x12345678 gives "78563412".
		for(int ix=0; ix<4; ++ix ) {
		   int lowByte = value & 0xff;
		   value = value >> 8;
		   String byteHex = Integer.toHexString(lowByte);
		   if (byteHex.length() < 2)
		      hex += "0";
		   hex += byteHex;
		}
		return hex;
	}

	//
	// 将intValue转换为小端bytes
	//
	private static byte[] intToLittleEndianBytes(int intValue) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			result[i] = (byte)((intValue >> i*8) & 0xff);
		}
		return result;
	}

	//
	// from hex string to bytes
	//
	public static byte[] hexToBytes(String dataString) {
		int size = dataString.length();
		byte[] result = new byte[size/2];
		byte[] dataBytes = dataString.getBytes();
		// The length must be even, or dataBytes[i+1] goes out of bounds. Each character pair
		// becomes one byte, so "0A1F" gives {0x0A, 0x1F}.
		for (int i = 0; i < size; i += 2) {
			result[i/2] = combineNibbles(dataBytes[i], dataBytes[i+1]);
		}
		return result;
	}

	//
	// 从小端法的16进制串，读出数字
	//
	public static long hexToLong(String hexString) {
		long result = 0L;
		// Reads pairs from the end, so the last pair is the most significant. For example, "7856"
		// gives 0x56*256 + 0x78 = 0x5678. With an odd length, the first character is never read.
		for (int idx = hexString.length() - 1; idx > 0; idx -= 2) {
			int part = Integer.valueOf(hexString.substring(idx-1, idx+1), 16);
			result = result * 256 + part;
		}
		return result;
	}
	
	//
	// generate authorization value, timestamp以小端bytes做Base64编码
	//
	public static String buildAuthorization(String accessToken, int timestamp, String sign) {
		// Low byte first, matching the byte order of intToHex.
		byte[] littleEndianBytes = intToLittleEndianBytes(timestamp);
		String encodedText = Base64.encodeToString(littleEndianBytes
				, Base64.URL_SAFE).replace("=", "").trim();
		// Produces "BBSHU <accessToken>:<six chars>:<sign>".
		return "BBSHU " + accessToken + ":" + encodedText + ":" + sign;
	}

	//
	// Base64解码后的dynamicCode做HmacMD5的秘钥，对key + staticCode签名。
	//
	public static String signWithBase64Key(String dynamicCode, String key, String staticCode) {
		// dynamicCode must be URL-safe Base64. The decoded bytes are the HMAC key, and key plus
		// staticCode is the signed text.
		byte[] keyBytes = Base64.decode(dynamicCode, Base64.URL_SAFE);
		return hmacMd5(key + staticCode, keyBytes);
	}

	//
	// BytesToHex
	//
	public static String bytesToHex(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Uppercase digits, high nibble first, unlike the lowercase low-byte-first output of
			// intToHex.
			stringBuilder.append(HEX_DIGITS[(0xF0 & bytes[i]) >>> 4]);
			stringBuilder.append(HEX_DIGITS[0x0F & bytes[i]]);
		}       
		return stringBuilder.toString();    
	}

	//
	// md5hash + base64
	//
	public static String md5Base64(String text) {
		String result = "";
		MessageDigest md;
		try{
			md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, whereas hmacMd5 uses the platform default charset.
			md.update(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e){
			return result;
		} catch (UnsupportedEncodingException e) {
			return result;
		}
		result = Base64.encodeToString(md.digest(), Base64.URL_SAFE).replace("=", "").trim();
		return result;
	}
}
