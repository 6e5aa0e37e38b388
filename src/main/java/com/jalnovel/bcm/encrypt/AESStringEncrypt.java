/*
 * Encrypts strings to bytes and back with AES under one key in m_keyspec, which is either supplied
 * as raw bytes or freshly generated. The formatted-string methods wrap encrypt and decrypt with
 * StringBits conversions so ciphertext can be carried as text. Failures in either direction are
 * logged and come back as null instead of being thrown.
 */
package com.jalnovel.bcm.encrypt;

import com.jalnovel.bcm.bits.StringBits;
import com.jalnovel.bcm.log.Log;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESStringEncrypt {

	
	SecretKeySpec m_keyspec;
	byte[] m_key_bytes = null;
	
	public AESStringEncrypt(byte[] key_data) {
		set_key(key_data);
	}

	public AESStringEncrypt() throws NoSuchAlgorithmException {

		// Generate the Key
		KeyGenerator kgen = KeyGenerator.getInstance("AES"); 
		// A 128-bit key yields 16 bytes from getEncoded, and get_key_bytes returns them so the
		// same key can be rebuilt later through the byte-array constructor.
		kgen.init(128);
		SecretKey skey = kgen.generateKey();
		m_key_bytes = skey.getEncoded();
		m_keyspec = new SecretKeySpec(m_key_bytes, "AES");
	}

	public void set_key(byte[] key_data){
		m_key_bytes = key_data;
		m_keyspec = new SecretKeySpec(key_data, "AES");
	}
	
	public byte[] get_key_bytes(){
		return m_key_bytes;
	}

	public byte[] encrypt(String input){
		byte[] output = input.getBytes();
		if (m_keyspec != null){
			try{
				
				// Instanciate the cipher  
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, m_keyspec);
				// getBytes here and new String in decrypt both use the platform default charset,
				// so non-ASCII text round-trips only where both sides share that default.
				output = cipher.doFinal(input.getBytes());
				return output;
			}
			catch (Exception e){
				Log.log("Exception when handling when encrypting");
				Log.log(e);
				return null;
			}
			
		}
		return null;
	}
	
	public String encrypt_to_formatted_string(String input){
		byte[] encrypted = encrypt(input);
		// A null from encrypt is passed straight through rather than formatted.
		if (encrypted == null) return null;
		return StringBits.barray_to_string(encrypted);
	}
	
	
	public String decrypt(byte[] b) {
		
		if (m_keyspec == null) return null;

		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, m_keyspec);
			b = cipher.doFinal(b);
			return new String(b);
		}
		catch (Exception e){
			Log.log("Exception when handling when encrypting");
			Log.log(e);
			return null;
		}
	}

	
	public String decrypt_from_formatted_string(String input) {
		return decrypt(StringBits.string_to_barray(input));
	}
}
