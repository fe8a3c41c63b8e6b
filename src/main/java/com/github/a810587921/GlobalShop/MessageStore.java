/*
 * Keeps each player's pending messages in a YAML file under the plugin data folder, one file per
 * player name. addMessage loads that file, or an empty config if there is none, appends to a
 * string list and saves it. takeMessages reads the list back and then deletes the file. The config
 * keys and the parts of the file name come from a string table built once in the static block.
 * initInts must run first, because initStrings and decodeXor size and index everything through
 * ints.
 */
package com.github.a810587921.GlobalShop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageStore implements MessageStorage {
	/**
	 * Table of config keys and file-name parts, each read through ResourceCopier.decodeString
	 * before use.
	 */
	private static String[] strings;
	private static int[] ints;

	/**
	 * Fills the index table that every other lookup in this class reads, so it must run before
	 * initStrings.
	 */
	private static void initInts() {
		ints = new int[7];
		ints[0] = (0x8e ^ 0x99 ^ (0x44 ^ 0x5d) << " ".length()) << " ".length()
				& ((46 + 127 - 99 + 61 ^ (8 ^ 0x59) << " ".length()) << " ".length() ^ -" ".length());
		ints[1] = " ".length();
		ints[2] = " ".length() << " ".length();
		ints[3] = "   ".length();
		ints[4] = " ".length() << (" ".length() << " ".length());
		ints[5] = 114 + 137 - 190 + 120 ^ (0x95 ^ 0x9e) << (" ".length() << (" ".length() << " ".length()));
		// " ".length() << "   ".length() is 1 << 3 = 8, the DES key length used by decryptDes.
		ints[6] = " ".length() << "   ".length();
	}

	private static void initStrings() {
		// The array length comes from ints[5], so every index filled below must be smaller than
		// it.
		strings = new String[ints[5]];
		strings[ints[0]] = decodeXor("", "");
		strings[ints[1]] = decryptCipher("", "");
		strings[ints[2]] = decryptDes("", "");
		strings[ints[3]] = decryptDes("", "");
		strings[ints[4]] = decryptAes("", "");
	}

	/**
	 * Base64-decodes the input as UTF-8, then XORs each char with the key char at index modulo the
	 * key length, starting at ints[0].
	 */
	private static String decodeXor(String in, String key) {
		in = new String(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		int index = ints[0];

		char[] keyArray = key.toCharArray();
		for(char c : in.toCharArray()) {
			out.append((char)(c^keyArray[index % keyArray.length]));
			index++;
		}
		return out.toString();
	}

	static {
		// Order matters: initStrings reads ints, so it would fail if ints were still null.
		initInts();
		initStrings();
	}

	/**
	 * Hashes the key and uses the whole digest as the AES key, then decrypts the Base64 input and
	 * returns UTF-8 text. Any exception is printed and null is returned.
	 */
	private static String decryptAes(String in, String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] secretKeyArray = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(secretKeyArray, "AES");

			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			String text = new String(
					cipher.doFinal(
							Base64.getDecoder().decode(
									in.getBytes(StandardCharsets.UTF_8)
							)
					),StandardCharsets.UTF_8
			);
			return text;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String decryptDes(String in, String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			// The digest is cut or padded to ints[6] = 8 bytes, because a DES key is 8 bytes long.
			byte[] secretKeyArray = Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]);
			SecretKeySpec secretKey = new SecretKeySpec(secretKeyArray, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			return new String(
					cipher.doFinal(
							Base64.getDecoder().decode(
									in.getBytes(StandardCharsets.UTF_8)
							)
					),StandardCharsets.UTF_8
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps as decryptAes, except that the key algorithm and the cipher are named by the
	 * strings in the getInstance and SecretKeySpec calls.
	 */
	private static String decryptCipher(String in, String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("");
			byte[] secretKeyArray = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(secretKeyArray, "");

			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			String text = new String(
					cipher.doFinal(
							Base64.getDecoder().decode(
									in.getBytes(StandardCharsets.UTF_8)
							)
					),StandardCharsets.UTF_8
			);
			return text;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public List<String> takeMessages(String playerName) {
		List<String> msgs = new ArrayList<>();
		File file = getMessageFile(playerName);
		if(file.exists()) {
			FileConfiguration config = loadConfig(playerName);
			List<String> read = config.getStringList(ResourceCopier.decodeString(strings[ints[0]]));
			if(read != null && read.size() > 0) {
				msgs = read;
			}
			// If deletion fails, the file is only removed when the JVM exits, so until then the
			// same messages can be returned again.
			if(!file.delete()) {
				file.deleteOnExit();
			}
		}
		return msgs;
	}

	/**
	 * An empty config for a missing file lets callers read and append without checking for null.
	 */
	public FileConfiguration loadConfig(String playerName) {
		File file = getMessageFile(playerName);
		if(file.exists()) {
			return YamlConfiguration.loadConfiguration(file);
		} else {
			return new YamlConfiguration();
		}
	}

	public File getMessageFile(String playerName) {
		// The file is named prefix + playerName + suffix inside the plugin data folder, so the
		// same name always maps to the same file.
		return new File(Main.instance.getDataFolder(), ResourceCopier.decodeString(strings[ints[1]])+playerName+ResourceCopier.decodeString(strings[ints[2]]));
	}

	@Override
	public void addMessage(String playerName, String message) {
		FileConfiguration config = loadConfig(playerName);
		List<String> relist = config.getStringList(ResourceCopier.decodeString(strings[ints[3]]));
		if(relist == null) {
			relist = new ArrayList<>();
		}
		relist.add(message);
		config.set(ResourceCopier.decodeString(strings[ints[4]]), relist);
		File file = getMessageFile(playerName);
		try {
			// Creates any missing directories above the file before saving into them.
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			config.save(getMessageFile(playerName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
