/*
 * Keeps per-leaderboard high, low and current scores plus a display text in memory. They are
 * backed by a private file holding one line "id:high,low,current,text" per board. Constructors
 * load and parse the file, then discard everything unless the loaded content matches the MD5 kept
 * by LeaderboardPrefs, and the second constructor also records one score. Changes stay in memory
 * until save writes the file and stores the new digest; toRankInfos turns the map into upload
 * objects.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.entry.NdUploadRankInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRankFileStore {
	private static final String TAG="UserRankFileUtil";

	private String FILE_NAME = "ND_LEADERBOARD";
	
	private String currentKey = "c";

	private String highKey = "h";
	
	private String lowKey = "l";

	private String textKey = "text";
	
	/**
	 * Maps each leaderboard id to its attributes under highKey, lowKey, currentKey and textKey.
	 * All values are strings, and scores are parsed with Integer.parseInt when read.
	 */
	private HashMap<String, HashMap<String, String>>rankMap = new HashMap<String, HashMap<String,String>>();
	
	private Context context = null;
	
	public UserRankFileStore(Context context)
	{
		this.context = context;
		String str = load();
		// A missing, empty or mismatching file leaves the map empty, and the lines that load
		// already parsed are dropped here.
		if(!verifyMd5(str))
		{
			rankMap.clear();
		}
	}
	
	public UserRankFileStore(Context context, int currentScore, String leaderBoardId, String scoreString)
	{
		this.context = context;
		String str = load();
		if(!verifyMd5(str))
		{
			rankMap.clear();
		}
		updateLeaderboard(currentScore, leaderBoardId, scoreString);
		
	}
	
	private void updateLeaderboard(int currentScore, String leaderBoardId, String scoreString) {
		// A new board starts with high and low both equal to the score. Otherwise, with a stored
		// high of 50 and low of 10, a score of 70 raises high to 70 and keeps low at 10, while a
		// score of 5 lowers low to 5. Current and text are always overwritten.
		if(!rankMap.containsKey(leaderBoardId)){
			setHighScore(leaderBoardId, currentScore);
			setLowScore(leaderBoardId, currentScore);
		}
		int highScore = getHighScore(leaderBoardId);		
		int lowScore = getLowScore(leaderBoardId);

		if(currentScore > highScore){
			setHighScore(leaderBoardId, currentScore);
		}else if(currentScore < lowScore){
			setLowScore(leaderBoardId, currentScore);
		}
		
		setCurrentScore(leaderBoardId, currentScore);

		setText(leaderBoardId, scoreString);
	}

	private void parseLine(String line)
	{
		if(line == null || line.trim().equals(""))
		{
			return;
		}
		// Limit 2 splits at the first colon only, and limit 4 below keeps commas inside the text,
		// so "b1:9,2,5,a,b" gives the text "a,b".
		String[] arr = line.split(":", 2);
		if(arr.length==2)
		{
			String[] values = arr[1].split(",", 4);
			if(values.length == 4)
			{
				HashMap<String, String>map = new HashMap<String, String>();
				map.put(highKey, values[0]);
				map.put(lowKey, values[1]);
				map.put(currentKey, values[2]);
				// 文本为"null"或空时存为空串
				if(values[3].equals("null") || values[3].equals(""))
				{
					map.put(textKey, "");
				}
				else
				{
					map.put(textKey, values[3]);
				}
				rankMap.put(arr[0], map);
			}
		}
		
	}
	
	private void setHighScore(String leaderBoardId, int highScore){
		HashMap<String, String>map = rankMap.get(leaderBoardId);
		// Each setter creates a default entry, with scores "0" and empty text, when the id is
		// absent, then overwrites only its own field.
		if(map == null)
		{
			map = new HashMap<String, String>();
			
			map.put(highKey,"0");
			map.put(lowKey,"0");
			map.put(currentKey, "0");
			map.put(textKey,"");
			rankMap.put(leaderBoardId, map);
		}
		
		map.put(highKey,highScore+"");
	}
	
	private void setText(String leaderBoardId, String scoreString){
		HashMap<String, String>map = rankMap.get(leaderBoardId);
		if(map == null)
		{
			map = new HashMap<String, String>();
			
			map.put(highKey,"0");
			map.put(lowKey,"0");
			map.put(currentKey, "0");
			map.put(textKey,"");
			rankMap.put(leaderBoardId, map);
		}
		map.put(textKey,scoreString);
	}
	
	private void setLowScore(String leaderBoardId, int lowScore){
		HashMap<String, String>map = rankMap.get(leaderBoardId);
		if(map == null)
		{
			map = new HashMap<String, String>();
			
			map.put(highKey,"0");
			map.put(lowKey,"0");
			map.put(currentKey, "0");
			map.put(textKey,"");
			rankMap.put(leaderBoardId, map);
		}
		map.put(lowKey,lowScore+"");
	}
	
	// 数据非空且与已保存的 MD5 一致（未保存 MD5 时不比较）即视为有效
	private boolean verifyMd5(String data)
	{
		boolean isVerify = true;
		if(data != null && !data.trim().equals(""))
		{
			try
			{
				// data is the file's non-blank lines joined without line breaks, which is the same
				// form that save hashes.
				String dataMd5 = HashUtil.md5(data.getBytes("utf-8"));
				String savedMd5 = LeaderboardPrefs.getMd5(context);
				
				if(savedMd5 != null)
				{
					isVerify = dataMd5.equals(savedMd5);
				}
			}catch(UnsupportedEncodingException e){}
		}else
		{
			isVerify = false;
		}
		return isVerify;
	}
	
	
	private int getHighScore(String leaderBoardId){
		HashMap<String, String>map = rankMap.get(leaderBoardId);
		if(map == null)
		{
			return 0;
		}
		
		return Integer.parseInt(map.get(highKey));
	}
	
	/**
	 * 从文件中读取离线数据，并解析
	 */
	private String load()
	{
		StringBuffer sb = new StringBuffer();
		FileInputStream fis;
		try {
			fis = context.openFileInput(FILE_NAME);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while((line = br.readLine()) != null)
			{
				// Blank lines are skipped for both hashing and parsing, matching toLoadedContent
				// in save.
				if(line != null && !line.trim().equals(""))
				{
					sb.append(line);
					parseLine(line);
				}
			}
			
			fis.close();
			br.close();
			
		} catch (FileNotFoundException e) {
			Log.d(TAG, "No Offline Leaderboard File.");
		} catch (IOException e) {
			// Read errors are only logged; the text read so far is still returned and checked
			// against the digest.
			Log.d(TAG, "Read Offline Leaderboard File Fail.");
		}
		return sb.toString();
	}
	
	private void setCurrentScore(String leaderBoardId, int currentScore){
		
		HashMap<String, String>map = rankMap.get(leaderBoardId);
		if(map == null)
		{
			map = new HashMap<String, String>();
			
			map.put(highKey,"0");
			map.put(lowKey,"0");
			map.put(currentKey, "0");
			map.put(textKey, "");
			rankMap.put(leaderBoardId, map);
		}
		
		map.put(currentKey,currentScore+"");
	
	}
	
	private int getLowScore(String leaderBoardId){
		HashMap<String, String>map = rankMap.get(leaderBoardId);
		if(map == null)
		{
			return 0;
		}
		
		return Integer.parseInt(map.get(lowKey));
	}

	private int getCurrentScore(String leaderBoardID){
		HashMap<String, String>map = rankMap.get(leaderBoardID);
		if(map == null)
		{
			return 0;
		}
		return Integer.parseInt(map.get(currentKey));
	}
	private String getText(String leaderBoardID){
		HashMap<String, String>map = rankMap.get(leaderBoardID);
		if(map == null)
		{
			return null;
		}
		return map.get(textKey);
	}
	

	public void clear()
	{
		// Clears memory only; the file and the digest change on the next save.
		rankMap.clear();
	}
	/**
	 * 把数据持久化到文件
	 */
	public void save(Context context)
	{
		try {	
			FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			StringBuffer sb = new StringBuffer();
			for(Map.Entry<String, HashMap<String, String>> entry : rankMap.entrySet())
			{
				sb.append(entry.getKey()).append(":");
				// Writes the format parseLine expects, with each line ending in CRLF; the file is
				// replaced, not appended to.
				sb.append(entry.getValue().get(highKey)).append(",").append(entry.getValue().get(lowKey)).append(",").append(entry.getValue().get(currentKey)).append(",");
				sb.append(entry.getValue().get(textKey)).append("\r\n");
			}	
			fos.write(sb.toString().getBytes("utf-8"));
			fos.flush();
			fos.close();
			
			// The digest covers the content with line breaks and blank lines removed, the same
			// form load builds, so verifyMd5 can match it. It is stored only if writing succeeded,
			// because IO errors skip this step without notice.
			LeaderboardPrefs.saveMd5(context, HashUtil.md5(toLoadedContent(sb.toString()).getBytes("utf-8")));
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	private static String toLoadedContent(String content)
	{
		StringBuffer sb = new StringBuffer();
		// Splits on every line-break style, so the CRLF written by save is removed completely.
		for(String line : content.split("\r\n|\r|\n"))
		{
			if(!line.trim().equals(""))
			{
				sb.append(line);
			}
		}
		return sb.toString();
	}
	
	public List<NdUploadRankInfo> toRankInfos()
	{
		List<NdUploadRankInfo> rankInfoList = null;
		// Returns null, not an empty list, when there are no boards; the order follows HashMap
		// iteration.
		if(rankMap != null && !rankMap.isEmpty())
		{
			rankInfoList = new ArrayList<NdUploadRankInfo>();
			for(Map.Entry<String, HashMap<String,String>> entry : rankMap.entrySet())
			{
				NdUploadRankInfo rankInfo = new NdUploadRankInfo();
				String leaderBoardId = entry.getKey();
				rankInfo.setLeaderBoardId(leaderBoardId);
				
				HashMap<String,String>attrMap = entry.getValue();
				rankInfo.setHighScore(Integer.parseInt(attrMap.get(highKey)));
				rankInfo.setLowScore(Integer.parseInt(attrMap.get(lowKey)));
				rankInfo.setCurrentScore(Integer.parseInt(attrMap.get(currentKey)));
				rankInfo.setDisplayText(attrMap.get(textKey));
				
				rankInfoList.add(rankInfo);
			}
		}
		return rankInfoList;
	}
}
