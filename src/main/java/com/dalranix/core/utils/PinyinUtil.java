/*
 * Converts Chinese characters to pinyin using a fixed-width table file copied once from a raw
 * resource into the app's files directory. The static initializer makes the copy when the file is
 * absent, which needs ExApplication ready at class load. Both toPinyin methods then seek into the
 * file by code point, lowercase ASCII letters themselves and special-case one character the table
 * lacks.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.dalranix.core.app.ExApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class PinyinUtil {
	static File file= new File(ExApplication.Get().getFilesDir().getAbsolutePath() + "/tn_pinyin");
	static {
		if(!file.exists()) {
			Context c = ExApplication.Get();
			InputStream is = null;
			try {
				is = c.getResources().openRawResource(RUtils.getRRawID("tn_pinyin"));
				// 读写出错时不留下不完整的文件，下次启动时再生成
				InputStreamUtil.CopyFile(file, is);
			} catch(Resources.NotFoundException e) {
				// A missing raw resource only shows a Toast; later lookups then fail to open the
				// file and return null or an empty string.
				Toast.makeText(c, RUtils.getRString("fm_tn_pinyin_raw_not_found"), Toast.LENGTH_LONG).show();
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(is != null) is.close();
				} catch(IOException e) {
				}
			}
		}
	}

	public static String toPinyin(char c) {
		// Adding 32 lowercases ASCII: 'A' (65) becomes 'a' (97); non-letters outside
		// U+4E00..U+9FA5 return null below.
		if(c >= 'A' && c <= 'Z') return String.valueOf((char) (c + 32));
		else if(c >= 'a' && c <= 'z') return String.valueOf(c);
		else if(c == '〇') return "ling";//该字不在tn_pinyin文件中
		else if(c < 0x4E00) return null;
		else if(c > 0x9FA5) return null;
		RandomAccessFile is = null;
		try {
			is = new RandomAccessFile(file, "r");
			// 每个汉字在文件中占6个字节
			long sp = (c - 0x4E00) * 6;
			// For U+4E01 the seek lands on byte 6, the start of the second record.
			is.seek(sp);
			byte[] buf = new byte[6];
			is.read(buf);
			// trim removes the padding of shorter syllables; the bytes are decoded with the
			// platform default charset.
			return new String(buf).trim();
		} catch(FileNotFoundException e) {
		} catch(IOException e) {
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch(IOException e) {
			}
		}
		// Reached only when opening or reading the file failed.
		return null;
	}

	/**
	 * Opens the table once for the whole string rather than once per character.
	 */
	public static String toPinyin(String zh) {
		StringBuilder sb = new StringBuilder("");
		RandomAccessFile is = null;
		try {
			is = new RandomAccessFile(file, "r");

			for(int i = 0; i < zh.length(); i++) {
				char ch = zh.charAt(i);
				// Letters are appended without spaces and other characters are dropped, while each
				// syllable is followed by a space, so "A中" gives a directly followed by the
				// syllable.
				if(ch >= 'A' && ch <= 'Z') {
					sb.append((char) (ch + 32));
				} else if(ch >= 'a' && ch <= 'z') {
					sb.append(ch);
				} else if(ch == '〇') {//该字不在tn_pinyin文件中
					sb.append("ling").append(' ');
				} else if(ch >= 0x4E00 && ch <= 0x9FA5) {
					long sp = (ch - 0x4E00) * 6;
					is.seek(sp);
					byte[] buf = new byte[6];
					is.read(buf);
					sb.append(new String(buf).trim()).append(' ');
				}
			}
			// The final trim removes the space after the last syllable.
			return sb.toString().trim();
		} catch(FileNotFoundException e) {
		} catch(IOException e) {
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch(IOException e) {
			}
		}
		// On a read error the text built so far is returned.
		return sb.toString().trim();
	}
}
