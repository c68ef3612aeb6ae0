/*
 * Keeps one LoginSession record per account type in an external-storage file at
 * .gamiplay/payment/<package>/gwrecord.dat. Each session is stored as one JSON line, and the
 * joined text passes through StringCodec before it is written. Every public operation reads and
 * parses the whole file, changes the list in memory, then rewrites the file completely.
 * initPackageName must run first, because the path is built from packageName and String.format
 * writes a null value as "null".
 */
package com.lanvevex.paysdk.appstate;

import android.content.Context;
import android.os.Environment;

import com.lanvevex.common.device.StringCodec;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.session.LoginSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PaymentRecordRepository {

	public static final PaymentRecordRepository INSTANCE = new PaymentRecordRepository();
	private static String packageName = null;

	private PaymentRecordRepository(){
		
	}
	
	public static void initPackageName(Context context){
		
		packageName = context.getPackageName();
		
	}
	
	/**
	 * Returns the first stored session with this account type, or null when none matches or the
	 * file is absent or unreadable.
	 */
	public static LoginSession findRecord(int accountType){
		List list = getRecords();
		if(list != null){
			for(Object obj : list){
				LoginSession a = (LoginSession) obj;
				if(a.getAccountType() == accountType){
					return a;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the file is absent or reading failed, and drops lines whose fromJson
	 * result is null. The result is a fresh ArrayList, so callers may add and remove entries,
	 * which the fixed-size Arrays.asList result from readFromFile would not allow.
	 */
	public static List getRecords(){
		
		List arr = null;
		List list = readFromFile();
		if(list == null) return null;
		
		
		arr = new ArrayList();
		
		for(Object obj : list){
			
			String a = (String) obj;
			
			LoginSession loginInfo =  LoginSession.fromJson(a);
			
			if(loginInfo != null) {
				arr.add(loginInfo);
			}
			
		}
		
		return arr;
		
	}
	
	private static void saveToFile(List data){
		
		PrintWriter writer = null;
		
		try {
			
			File appPath = Environment.getExternalStorageDirectory();
			File dirPath = new File(appPath.getAbsoluteFile() + String.format("/.gamiplay/payment/%s/",packageName));
			
			if(!dirPath.exists()){
				
				dirPath.mkdirs();
			}
			
			File filePath = new File(appPath.getAbsolutePath() + String.format("/.gamiplay/payment/%s/",packageName) + "gwrecord.dat");
			// Passing false truncates the file, so each save replaces every stored record.
			writer = new PrintWriter(new FileWriter(filePath, false));
			StringBuilder builder = new StringBuilder();
			
			for(Object obj : data){
				String a = (String) obj;
				// A trailing newline after the last record is harmless: split drops trailing empty
				// strings, so "a\nb\n" reads back as two entries.
				builder.append(a).append("\n");
			}
			
			
			writer.write(StringCodec.encode(builder.toString(), "UTF-8"));
			writer.flush();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}finally{
			
			if(writer != null){
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	private static List readFromFile(){
		
		List data = null;
		LogUtil.d( "GWalletLocalRepoManager.readFromFile 1");
		BufferedReader reader = null;
		try {
			LogUtil.d( "GWalletLocalRepoManager.readFromFile 11");
			File appPath = Environment.getExternalStorageDirectory();
			File dirPath = new File(appPath.getAbsoluteFile() + String.format("/.gamiplay/payment/%s/",packageName));
			LogUtil.d( "GWalletLocalRepoManager.readFromFile 12");
			if(!dirPath.exists()){
				LogUtil.d( "GWalletLocalRepoManager.readFromFile 121");
				dirPath.mkdirs();
			}
			LogUtil.d( "GWalletLocalRepoManager.readFromFile 13");
			File filePath = new File(appPath.getAbsolutePath() + String.format("/.gamiplay/payment/%s/",packageName) + "gwrecord.dat");
			LogUtil.d( "GWalletLocalRepoManager.readFromFile 14");
			// A missing file yields null rather than an empty list, though the directory has still
			// been created above.
			if(!filePath.exists()){
				return data;
			}
			LogUtil.d( "GWalletLocalRepoManager.readFromFile 15");
			reader = new BufferedReader(new FileReader(filePath));
			StringBuilder builder = new StringBuilder();
			String line = null;
			
			while((line = reader.readLine()) != null){
				
				// Line breaks in the file itself are discarded; record boundaries come only from
				// the "\n" in the decoded text.
				builder.append(line);
			}
			
			data = Arrays.asList(StringCodec.decode(builder.toString(), "UTF-8").split("\n"));
			
			
			
		} catch (Exception e) {
			
			e.printStackTrace();

		}finally{
			LogUtil.d( "GWalletLocalRepoManager.readFromFile 2");
			if(reader != null){
				try {
					
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
		
		
 		return data;
	}

	/**
	 * Stamps the login time, then replaces any record with the same account type. If that record
	 * already holds a session token, nothing is written and false is returned. A replaced or new
	 * record is appended to the end of the list.
	 */
	public static boolean addRecord(LoginSession info){

		info.setLoginTime(System.currentTimeMillis());
		LoginSession exist = null;
		int index = 0;
		
		List records = getRecords();
		
		if(records != null){
			for (Object  r : records) {
				LoginSession loginInfo = (LoginSession) r;
				if(loginInfo.getAccountType()==info.getAccountType()){
					exist = loginInfo;
					break;
				}
				// index counts the positions before the match, so it points at exist for the
				// remove below.
				index++;
			}
		}
		if(exist != null){
			// An existing record that already holds a session token is kept as is
			if(exist.getSessionToken() != null) return false;
			
			records.remove(index);
		
		}

		if(records == null){
			records = new ArrayList();
		}
		
		records.add(info);
		
		List data = new ArrayList();
		
		for(Object obj : records){
			
			LoginSession loginInfo = (LoginSession) obj;
			data.add(loginInfo.toJson());
		}
		
		saveToFile(data);
		
		return true;
		
	}
	
	
	/**
	 * gwid is compared with the account type. If no record matches, false is returned and the file
	 * is left untouched.
	 */
	public static boolean removeRecord(int gwid) {
		
		List records = getRecords();
		LoginSession exist = null;
		int index = 0;
		if(records != null){
			for (Object  r : records) {
				LoginSession loginInfo = (LoginSession) r;
				if(loginInfo.getAccountType()==gwid){
					exist = loginInfo;
					break;
				}
				index++;
			}
		}
		
		if(exist != null){
			records.remove(index);
		}else{
			return false;
		}

		List data = new ArrayList();
		
		for(Object obj : records){
			
			LoginSession loginInfo = (LoginSession) obj;
			data.add(loginInfo.toJson());
		}
		
		saveToFile(data);
		
		return true;
	}
	
	/**
	 * Replaces the matching record in place, keeping its position, and stamps lastSync on the new
	 * one. With no match, nothing is written and false is returned.
	 */
	public static boolean updateRecord(LoginSession info){
		
		int index = 0;
		LoginSession existRecord = null;
		List records = getRecords();

		if (null != records)
		{		
			for (Object o : records)
			{
				LoginSession record = (LoginSession) o;
				if (record.getAccountType() == info.getAccountType())
				{
					existRecord = record;
					break;
				}
	
				++index;
			}
		}

		if (existRecord != null)
		{

			info.setLastSync(System.currentTimeMillis());
			records.set(index, info);
			List data = new ArrayList();
			for (Object obj : records)
			{
				LoginSession gi = (LoginSession) obj;
				data.add(gi.toJson());
			}

			saveToFile(data);
			return true;
		}
		else
		{
			return false;
		}

	}
	
}
