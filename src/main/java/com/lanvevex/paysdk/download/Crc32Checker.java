/*
 * Checks a downloaded file against an expected CRC-32 string. computeCrc streams the whole file
 * through a CRC32, and verify compares the result, written as eight upper-case hex digits, with
 * the given value.
 */
package com.lanvevex.paysdk.download;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class Crc32Checker
{
  private static String computeCrc(String crcFile)
  {
	  try {
		  InputStream in = new BufferedInputStream(new FileInputStream(crcFile));
		  try {
			  CRC32 crc32 = new CRC32();
			  CheckedInputStream cis = new CheckedInputStream(in, crc32);
			  while (cis.read() != -1) ;
			  return Long.toHexString(crc32.getValue());
		  } finally {
			  in.close();
		  }
	  } catch (FileNotFoundException e) {
		  System.out.println("文件未找到异常!");
		  // Read failures reach verify's caller as an unchecked RuntimeException that carries only
		  // the message.
		  throw new RuntimeException(e.getMessage());
	  } catch (IOException e) {
		  System.out.println("IO异常!");
		  throw new RuntimeException(e.getMessage());
	  }
  }

  public static boolean verify(String outputPath, String crc)
  {
	  boolean ret = true;

	  if (!StringUtil.isBlank(crc))
		  {
		  String code = Crc32Checker.computeCrc(outputPath);
		  String crcCode = code.toUpperCase();

		  // Long.toHexString drops leading zeros, so a value such as 1a2b3c is padded to 001A2B3C
		  // before the comparison. A blank expected crc skips the check and returns true.
		  int length = 8 - crcCode.length();
		  for (int i = 0; i < length; i++) {
			  crcCode = "0" + crcCode;
		  }
		  if (crc.equals(crcCode))
		  {
		  }
		  LogUtil.d("CRCCode==" + crcCode);
		  ret = crc.equals(crcCode);
	  }
	  return ret;
  }
}
