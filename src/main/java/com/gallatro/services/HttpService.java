/*
 * Wraps backend calls as static methods that build a request body, POST it through one of two
 * shared helpers, and turn the text reply into lists, maps or string arrays. SendToHttp is the
 * core: it writes the body, reads the reply line by line, and returns the trimmed lines, which the
 * request methods hand back unchanged. Most builders send "d=" followed by newline-separated
 * fields: the URL-encoded token first, and often a numeric mode that picks the operation at a
 * shared endpoint. The parsers scan those lines, skip ones that begin with "state" or "token",
 * turn the JSON array line into per-item maps or lists, and mostly return null when anything
 * throws. A few parsers also write into static fields of Is_newtask_shit and MainTopRightDialog,
 * so those fields hold whatever the last parse left.
 */
package com.gallatro.services;

import android.util.Log;

import com.gallatro.ui.activities.Is_newtask_shit;
import com.gallatro.ui.activities.MainTopRightDialog;
import com.gallatro.utils.Tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @describe 连接服务器并获取数据
 */
public final class HttpService {

	/**
	 * Text returned as the only line, or as the whole string in SendToHttpForJson, when the status
	 * is not 200. It begins with neither "[{" nor "{", so the line-scanning parsers pass over it
	 * and most of them return an empty list. The fixed-position parsers return null instead,
	 * because its first line is not "1".
	 */
	private static final String network_err ="网络错误";
	/**
	 * Sends params as the POST body of path and returns the reply as a list of lines, each one
	 * trimmed and decoded with the charset named by encode. A non-200 status yields a one-element
	 * list holding network_err. Any exception, such as a bad URL, a timeout, an unknown charset or
	 * a dropped connection, returns whatever lines were read before it. An empty list can
	 * therefore mean either an empty body or an early failure, and the elapsed time is logged only
	 * when the reply was read to its end.
	 */
	public static ArrayList<String> SendToHttp(String path, String params,
			String encode) {
		// Start time for the log at the end of the method; the early returns below skip that log.
		long startTime = System.currentTimeMillis();
		HttpURLConnection urlcon = null;
		BufferedReader br = null;
		// Collects the reply lines and is returned on every path, including the catch, so this
		// method never hands back null.
		ArrayList<String> al = new ArrayList<String>();
		try {
			URL url = null;
			url = new URL(path);
			urlcon = (HttpURLConnection) url.openConnection();
			urlcon.setRequestMethod("POST");
			// The content type header is fixed, but params is written exactly as given with no
			// encoding added here, so callers must encode any field that needs it.
			urlcon.setRequestProperty("content-type","application/x-www-form-urlencoded");
			// Both timeouts are 10000 ms. A stall past either throws SocketTimeoutException, which
			// is caught below, and the call then returns the lines read so far.
			urlcon.setConnectTimeout(10000);// （单位：毫秒）连接超时
			urlcon.setReadTimeout(10000); // （单位：毫秒）读操作超时
			// Must be set before getOutputStream; without it HttpURLConnection refuses to open a
			// request body and throws ProtocolException.
			urlcon.setDoOutput(true);
			// No charset is given, so params is encoded with the platform default charset, which
			// on Android is UTF-8.
			OutputStreamWriter out = new OutputStreamWriter(urlcon.getOutputStream());
			out.write(params);
			out.flush();
			// Closing the writer completes the body. getResponseCode below then waits for the
			// server's status.
			out.close();
			// Only 200 counts as success. Any other code, for example 404 or 500, returns the
			// one-line error list without reading the body.
			if (urlcon.getResponseCode() != 200) {
				al.add(network_err);
				return al;
			} else {
				// encode must name a charset the platform knows. An unknown name throws
				// UnsupportedEncodingException, which is caught below while the list is still
				// empty.
				br = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), encode));
				String line = null;
				StringBuffer result = new StringBuffer();
				// readLine drops the line terminator and trim strips outer whitespace, so a line "
				// [{...}]  " reaches the parsers as "[{...}]". Their indexOf(...) == 0 prefix
				// checks depend on this.
				while ((line = br.readLine()) != null) {
					al.add(line.trim());
				}
				String myresult = result.toString();
			}
		} catch (Exception e) {
			// The exception is swallowed. The finally block still closes the reader and
			// disconnects before this return completes.
			return al;
		}finally {
			// br is still null when the status was not 200, or when the failure came before
			// reading began, so the guard avoids a NullPointerException in cleanup.
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// disconnect runs on every path, including both early returns.
			if (urlcon != null)
				urlcon.disconnect();
		}
		long endTime = System.currentTimeMillis();
		// The millisecond difference is divided by 1000 as a float; for example, a call taking
		// 1530 ms logs "1.53s".
		float excTime = (float) (endTime - startTime);
		Tools.LOG("cast times：" + excTime / 1000 + "s");
		return al;
	}

	/**
	 * Makes the same request as SendToHttp, but joins the trimmed reply lines into one string with
	 * no separator. A JSON body split over two lines therefore comes back as one parseable text. A
	 * non-200 status returns the error text alone, and an exception returns whatever had been
	 * joined before it, possibly an empty string.
	 */
	public static String SendToHttpForJson(String path, String params,
			String encode) {
		long startTime = System.currentTimeMillis();
		HttpURLConnection urlcon = null;
		BufferedReader br = null;
		// Holds the joined reply. It is returned on all paths, so the result is never null.
		StringBuffer sb = new StringBuffer();
		try {
			URL url = null;
			url = new URL(path);
			urlcon = (HttpURLConnection) url.openConnection();

			urlcon.setRequestMethod("POST");
			urlcon.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");
			urlcon.setConnectTimeout(10000);// （单位：毫秒）连接超时
			urlcon.setReadTimeout(10000); // （单位：毫秒）读操作超时
			urlcon.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					urlcon.getOutputStream());
			out.write(params);
			out.flush();
			out.close();
			// On a non-200 status only the error text comes back; callers can tell it apart from a
			// body only by comparing it with that text.
			if (urlcon.getResponseCode() != 200) {
				sb.append(network_err);
				return sb.toString();
			} else {
				br = new BufferedReader(new InputStreamReader(
						urlcon.getInputStream(), encode));
				String line = null;
				StringBuffer result = new StringBuffer();
				while ((line = br.readLine()) != null) {
					// No newline is added between lines. This is harmless for JSON, but plain-text
					// lines merge: "1" and "ok" become "1ok".
					sb.append(line.trim());
				}
				String myresult = result.toString();
			}
		} catch (Exception e) {
			// The finally block below still closes the reader and connection before this partial
			// text is returned.
			return sb.toString();
		}finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (urlcon != null)
				urlcon.disconnect();
		}
		// Timing is logged only after the whole reply was read; both early returns above skip it.
		long endTime = System.currentTimeMillis();
		float excTime = (float) (endTime - startTime);
		Tools.LOG("cast times：" + excTime / 1000 + "s");
		return sb.toString();
	}
	 /**
	  * Uploads the file at imgpath as a single multipart/form-data part named "file", with the
	  * token URL-encoded into the query string, and returns the first line of the reply. Any
	  * exception, including a missing file or an error status, returns an empty string. A reply
	  * with no body makes readLine return null, and that null is what the method returns.
	  */
	 public static String uploadUserHeadImage(String token,String imgpath) {  
		 StringBuffer sb=new StringBuffer();  
	        try {  
	        	// UTF-8 is always supported, so this catch does not run in practice. A null token
	        	// makes URLEncoder throw NullPointerException, which this catch does not handle,
	        	// so it leaves the method.
	        	sb.append("token=").append(URLEncoder.encode(token, "UTF-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}  
	        String CHARSET = "UTF-8";  
	        // The token travels in the query string, which is why it is URL-encoded above; a token
	        // "a b" becomes "token=a+b".
	        String actionUrl="http://server.example:80/zhuan/ImgUpload?"+sb.toString();
	        String LINE_END = "\r\n";  
	        String PREFIX = "--";  
	        // The boundary must match both the Content-Type header and every delimiter line
	        // written to the body; changing it in only one place breaks the multipart framing.
	        String BOUNDARY = "******";  
	        String result = "";  
	        try {  
	            URL url = new URL(actionUrl);  
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	            /** 设置输入输出流 */  
	            conn.setDoInput(true);  
	            conn.setDoOutput(true);  
	            // setUseCaches(false) keeps a cached response from answering this upload.
	            conn.setUseCaches(false);  
	            conn.setRequestMethod("POST");  
	            conn.setRequestProperty("Connection", "Keep-Alive");  
	            conn.setRequestProperty("Charset", CHARSET);  
	            // The boundary named in this header is the same literal that the PREFIX + BOUNDARY
	            // delimiter lines below are built from.
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);  
	            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  
	            // Opening delimiter: "--", then the boundary, then CRLF, written before the part's
	            // headers as multipart framing requires.
	            dos.writeBytes(PREFIX + BOUNDARY + LINE_END);  
	            // The filename is the text after the last '/': "/sdcard/a/head.jpg" gives
	            // "head.jpg", and a path with no '/' gives lastIndexOf -1, so the whole path is
	            // used. writeBytes keeps only the low byte of each char, so non-ASCII filename
	            // characters are not sent as UTF-8.
	            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + imgpath.substring(imgpath.lastIndexOf("/") + 1) + "\"" + LINE_END);  
	            // The blank line ends the part headers. No Content-Type is written for the part,
	            // so the raw file bytes follow directly.
	            dos.writeBytes(LINE_END);  
	            // A missing or unreadable file throws FileNotFoundException here. The delimiter
	            // and headers have already been written by then, and the method returns an empty
	            // string from the catch.
	            FileInputStream fis = new FileInputStream(imgpath);  
	            byte[] buffer = new byte[8192];  
	            int count = 0;  
	            // Copies in chunks of 8192 bytes. The last read can return fewer bytes than the
	            // buffer holds, so only count bytes are written each time.
	            while ((count = fis.read(buffer)) != -1) {  
	                dos.write(buffer, 0, count);  
	            }   
	            fis.close();  
	            dos.writeBytes(LINE_END);  
	            // Closing delimiter: the boundary followed by an extra "--" marks the end of the
	            // multipart body.
	            dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);  
	            // Pushes any buffered body bytes out before the reply is requested.
	            dos.flush();  
	            // getInputStream throws IOException for a 4xx or 5xx status, so a rejected upload
	            // also ends in the empty-string return.
	            InputStream is = conn.getInputStream();  
	            InputStreamReader isr = new InputStreamReader(is, "utf-8");  
	            BufferedReader br = new BufferedReader(isr);  
	            // Only the first reply line is read and returned; any further lines are left
	            // unread.
	            result = br.readLine();  
	            Tools.LOG("result:"+result);
	            dos.close();  
	            is.close();  	            
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            // Every failure gives "". Callers should test for that, and also for null from an
	            // empty reply body.
	            return "";  
	        }  
	        return result;  
	    }  
	/**
	 * 发送隐藏的登录信息
	 */
	public static ArrayList<String> hideLogin(String IMEI, String sysVersion,String mobile_model) {
		// Sends the IMEI, the system version and the model as three newline-separated fields after
		// "d=", none of them URL-encoded; "123", "9" and "X1" produce the body "d=123\n9\nX1\n".
		StringBuffer sb = new StringBuffer();
		sb.append("d=").append(IMEI).append("\n").append(sysVersion).append("\n").append(mobile_model).append("\n");
		// This timer spans the whole SendToHttp call, so its log appears alongside the one
		// SendToHttp writes itself on success.
		long start = System.currentTimeMillis();
		ArrayList<String> al = SendToHttp("http://server.example:80/zhuan/hiddenLogin?", sb.toString(), "utf-8");
		long end = System.currentTimeMillis();
		float time = (float) (end - start);
		Tools.LOG("hideLogin cast times：" + time / 1000 + "s");
		// Each reply line is logged with the hideLogin prefix; the list is returned unchanged for
		// the caller to read.
		for(int i=0;i<al.size();i++){
			Tools.LOG("hideLogin:"+al.get(i));
		}
		return al;
	}
	
	/**
	 * Uses the same endpoint as hideLogin, with latitude and then longitude appended as two more
	 * fields, so the body carries five lines instead of three.
	 */
	public static ArrayList<String> hideLoginForLocation(String IMEI, String sysVersion,String mobile_model, String lat,String lng) {
		StringBuffer sb = new StringBuffer();
		sb.append("d=").append(IMEI).append("\n").append(sysVersion).append("\n")
				.append(mobile_model).append("\n").append(lat)
				.append("\n").append(lng).append("\n");
		long start = System.currentTimeMillis();
		ArrayList<String> al = SendToHttp("http://server.example:80/zhuan/hiddenLogin?", sb.toString(), "utf-8");
		long end = System.currentTimeMillis();
		float time = (float) (end - start);
		// The log tag still reads hideLogin, so timing lines from the two methods look alike in
		// the log.
		Tools.LOG("hideLogin cast times：" + time / 1000 + "s");
		for(int i=0;i<al.size();i++){
			Tools.LOG("hideLogin:"+al.get(i));
		}
		return al;
	}
	/**
	 * 百度地图，连接服务器获得地址的json数据
	 * 
	 */
	public static ArrayList<String> getLocationAdress(Double glat, Double Glng) {
		// The coordinates go into the query string as "location=<lat>,<lng>" in Double.toString
		// form, so 31.2 and 121.5 give "location=31.2,121.5". A null Double is appended as the
		// text "null".
		StringBuffer sb = new StringBuffer();
		sb.append("location=").append(glat).append(",").append(Glng)
				.append("&output=json&key=YOUR_BAIDU_MAP_KEY");
		Tools.LOG("list sb:"+sb.toString());
		// All parameters are in the URL, so the body is empty; SendToHttp still sends a POST and
		// returns the reply lines.
		ArrayList<String> list = SendToHttp(
				"http://api.map.baidu.com/geocoder?" + sb.toString(), "", "utf-8");
		return list;
	}

	/**
	 * Runs the same geocoder query as getLocationAdress but gets the reply back as one joined
	 * string via SendToHttpForJson, ready for a single JSON parse. On a non-200 status it holds
	 * the network error text instead of JSON.
	 */
	public static String getLocationAdressForJson(Double glat, Double Glng) {
		StringBuffer sb = new StringBuffer();
		sb.append("location=").append(glat).append(",").append(Glng)
				.append("&output=json&key=YOUR_BAIDU_MAP_KEY");
		long start = System.currentTimeMillis();

		String jsonStr = SendToHttpForJson(
				"http://api.map.baidu.com/geocoder?" + sb.toString(), "",
				"utf-8");
		long end = System.currentTimeMillis();
		float time = (float) (end - start);
		Tools.LOG("getLocationAdressForJson cast times：" + time / 1000 + "s");
		return jsonStr;
	}
	/**
	 * 上传用户所在的经纬度数
	 * @param UUID:用户token
	 * @param Glng ： 经度
	 * @param Glat ：纬度
	 */
	private static ArrayList<String> getUploadLocation(String UUID,String Glng, String Glat) {
		StringBuffer sb=new StringBuffer();
		try {
			// Fields in order: the encoded UUID, then longitude, then latitude, the reverse of the
			// lat/lng order in hideLoginForLocation. With "u1", "121.5" and "31.2" the body is
			// "d=u1\n121.5\n31.2\n".
			sb.append("d=").append(URLEncoder.encode(UUID, "UTF-8")).append("\n").append(Glng).append("\n").append(Glat).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		long start = System.currentTimeMillis();
		// The reply lines go back unparsed; getUploadLocationData takes its third line.
		ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/lngLat?", sb.toString(), "utf-8");
		long end = System.currentTimeMillis();
		float time = (float) (end - start);
		Tools.LOG("getUploadLocation cast times：" + time / 1000 + "s");
		for(int i=0;i<list.size();i++){
			Tools.LOG("getUploadLocation:"+list.get(i));
		}
		return list;
	}

	/**
	 * Returns the third reply line only when the reply has exactly three lines, and an empty
	 * string otherwise. A network error gives a one-line list and so "", and so does a four-line
	 * reply.
	 */
	public static String getUploadLocationData(String UUID,String Glng, String Glat) {
		String result = "";
		try {
			List<String> listJson_uploaded = getUploadLocation(UUID,Glng, Glat);
			// The exact size check guards get(2): a two-line reply would otherwise throw
			// IndexOutOfBoundsException.
			if (listJson_uploaded.size() == 3) {
				result = listJson_uploaded.get(2);
			} else {
				result = "";
			}
		} catch (Exception e) {
			// A null UUID makes URLEncoder throw NullPointerException inside getUploadLocation. It
			// is caught here, and the method returns the empty string.
			return result;
		}
		return result;
	}
	/**
	 * 获取题目列表
	 */
	private static ArrayList<String> getQuestionsList(String token,String IMEI,String taskId) {
		// Mode "1" on the Topic endpoint fetches the questions for taskId. commitQuestionsList
		// uses mode "2" on the same endpoint to send answers.
		try {
			StringBuffer sb = new StringBuffer();
			// With token "t", IMEI "123" and taskId "7" the body is "d=t\n123\n1\n7\n"; only the
			// token is URL-encoded.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("1").append("\n").append(taskId).append("\n");
			ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/Topic?", sb.toString(), "utf-8");
			for(int i=0;i<list.size();i++){
				Tools.LOG("getQuestionsList:"+list.get(i));
			}
			return list;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if UTF-8 encoding were unsupported. getQuestionsData then throws on size(),
		// and its catch returns null.
		return null;
	}
	/**
	 * 解析题目数据
	 */
	public static List<Map<String, Object>> getQuestionsData(String token,String IMEI,String taskId) {
		// Turns the question reply into maps. Lines starting with "state" or "token" are skipped,
		// and the first line starting with "[{" is parsed as a JSON array whose elements each
		// become a map of nine string fields. Malformed JSON or a missing field makes the method
		// return null. A reply with no array line, such as the network error, gives an empty list.
		try {
			List<String> listJson = getQuestionsList(token,IMEI,taskId);
			int size = listJson.size();
			// Copies the lines into an array of the same length; the scan below indexes this copy.
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject[] jsonObjects = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				// The two helpers match by prefix only, so any line beginning with "state" or
				// "token" is passed over before the JSON checks run.
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				// indexOf == 0 means the line must begin with "[{". An empty array "[]" does not
				// match and falls through to the last branch, leaving the result empty.
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						// getJSONObject throws if an element is not an object, and that aborts the
						// whole parse.
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// getString throws JSONException when a key is absent, so every element
						// must carry all nine keys; a numeric value comes back as its string form.
						map[j].put("a", jsonObjects[j].getString("a"));
						map[j].put("b", jsonObjects[j].getString("b"));
						map[j].put("c", jsonObjects[j].getString("c"));
						map[j].put("credits", jsonObjects[j].getString("credits"));
						map[j].put("id", jsonObjects[j].getString("id"));
						map[j].put("paperid",jsonObjects[j].getString("paperid"));
						map[j].put("problem",jsonObjects[j].getString("problem"));
						map[j].put("right",jsonObjects[j].getString("right"));
						map[j].put("t", jsonObjects[j].getString("t"));
						listMap.add(map[j]);
					}
					// Only the first array line is used; any lines after it are ignored.
					break;
				} else if (result[i].indexOf("{") == 0) {
					// An object line is parsed but adds nothing to the result. A line starting
					// with "{" that is not valid JSON still throws, and the method returns null.
					JSONObject data = new JSONObject(result[i]);
					if (data.has("a") && data.has("b")) {
						String a = data.getString("a");
						String b = data.getString("b");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			// Every failure, including a null list from getQuestionsList, collapses to null, so
			// callers must check for null separately from an empty list.
			return null;
		}
	}
	/**
	 * 提交答题结果
	 */
	public static ArrayList<String> commitQuestionsList(String token,String IMEI,String paperid,String topicId1,String t1,String topicId2,String t2) {
		// Sends two answers in one request, as mode "2" on the Topic endpoint.
		StringBuffer sb = new StringBuffer();
		try {
			// The answers are written as a bracketed list with unquoted keys: topicId1 "5", t1
			// "A", topicId2 "6" and t2 "B" give the line "[{topicId:5,t:A},{topicId:6,t:B}]". Only
			// the token is URL-encoded.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("2").append("\n").append(paperid).append("\n")
			.append("[{").append("topicId:").append(topicId1).append(",")
			.append("t:").append(t1).append("},{")
			.append("topicId:").append(topicId2).append(",")
			.append("t:").append(t2).append("}]").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Each reply line is logged with its index, and the list is returned unparsed.
		ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/Topic?", sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("CommitQuestionsList:"+i+"|"+list.get(i));
		}
		return list;
	}
	/**
	 * 免费得产品提交
	 */
	public static ArrayList<String> commitDonate(String token,String productID,String username,String mobile,String sex) {
		// Body fields in order: token, productID, username, mobile, sex. The token, username and
		// mobile are URL-encoded; productID and sex go in as given.
		StringBuffer sb = new StringBuffer();
		try {
			// A null token, username or mobile makes URLEncoder throw NullPointerException, which
			// is not caught here and reaches the caller.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(productID).append("\n").append(URLEncoder.encode(username, "UTF-8")).append("\n").append(URLEncoder.encode(mobile, "UTF-8")).append("\n")
			.append(sex).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The reply lines are returned raw for the caller to interpret.
		ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/helpOthers?", sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("commitDonate:"+list.get(i));
		}
		return list;
	}
	/**
	 * 获取首页数据
	 */
	private static ArrayList<String> getHomeList(String token,String IMEI) {
		// The home request carries only the encoded token and the IMEI, with no mode field.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// getHomeData parses this reply.
		ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/home?", sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("getHomeList:"+list.get(i));
		}
		return list;
	}
	/**
	 * 获得专享得信息
	 * @param token
	 * @return
	 */
	private static ArrayList<String> getOnlyShareList(String token) {
		// Mode "3" on the userTequan endpoint lists the exclusive items; getOnlyShareList_dertails
		// uses mode "2" there to fetch one item.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append("3").append("\n");
			ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/userTequan?", sb.toString(), "utf-8");
			for(int i=0;i<list.size();i++){
				Tools.LOG("onlyshare"+i+" "+list.get(i));
			}
			return list;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if UTF-8 encoding failed; getOnlyShareData then throws on get(0) and
		// returns null.
		return null;
	}
	/**
	 * Detail request: mode "2" plus the item id, so token "t" and id "42" send "d=t\n2\n42\n".
	 */
	private static ArrayList<String> getOnlyShareList_dertails(String token,String id) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append("2").append("\n").append(id).append("\n");
			ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/userTequan?", sb.toString(), "utf-8");
			for(int i=0;i<list.size();i++){
				Tools.LOG("onlyshare----->"+list.get(i));
			}
			return list;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 解析首页数据
	 */
	public static List<Map<String, Object>> getHomeData(String token,String IMEI) {
		// Uses the same line scan as getQuestionsData, with home-screen fields per array element.
		// The first array line is used and later lines are ignored.
		try {
			List<String> listJson = getHomeList(token,IMEI);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject[] jsonObjects = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						map[j].put("addr", jsonObjects[j].getString("addr"));
						map[j].put("credits", jsonObjects[j].getString("credits"));
						map[j].put("end", jsonObjects[j].getString("end"));
						map[j].put("id", jsonObjects[j].getString("id"));
						// The JSON key "url" is stored under the map key "logoUrl", so readers of
						// these maps find the logo under "logoUrl" even though the server sends
						// "url".
						map[j].put("logoUrl", jsonObjects[j].getString("url"));
						map[j].put("name", jsonObjects[j].getString("name"));
						map[j].put("scan", jsonObjects[j].getString("scan"));
						map[j].put("start", jsonObjects[j].getString("start"));
						listMap.add(map[j]);
					}
					// break ends the scan after the first array line.
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskAroundListInfo(String token,
			String IMEI,String mod,String lng,String lat) {
		// Unlike the other task-list calls, the mode here comes from the caller as mod, followed
		// by longitude and latitude.
		StringBuffer sb = new StringBuffer();
		try {
			// With token "t", IMEI "1", mod "3", lng "121.5" and lat "31.2" the body is
			// "d=t\n1\n3\n121.5\n31.2\n".
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append(IMEI).append("\n").append(mod).append("\n").append(lng)
					.append("\n").append(lat).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		// Each line is logged with its index and a "|" separator; the list itself is returned
		// unchanged.
		for (int i = 0; i < list.size(); i++) {
			Tools.LOG("getTaskAroundListInfo:"+i+"|" + list.get(i));
		}
		return list;
	}
	
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskPhoneADUnfinishedListInfo(String token,
			String IMEI,int page) {
		// Mode "7" with a page number on the task endpoint; getTaskADUnfinishedData parses this
		// reply.
		try {
			StringBuffer sb = new StringBuffer();
			// page is an int, so StringBuffer writes it in decimal: page 2 with token "t" and IMEI
			// "1" gives "d=t\n1\n7\n2\n".
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append(IMEI).append("\n").append("7").append("\n")
					.append(page).append("\n");
			Tools.LOG("phone devices info:"+IMEI+","+page+".");
			ArrayList<String> list = SendToHttp("http://server.example:80/zhuan/task?", sb.toString(), "utf-8");
			for(int i=0;i<list.size();i++){
				Tools.LOG("getTaskPhoneADUnfinishedListInfo:"+i+"|"+list.get(i));
			}
			return list;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns null only if UTF-8 encoding failed; getTaskADUnfinishedData turns the resulting
		// NullPointerException into a null result.
		return null;
	}
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskPhoneADfinishedListInfo(String token,
			String IMEI,int page) {
		
		// Mode "8" with a page number; getTaskADfinishedData parses the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append("8").append("\n")
			.append(page).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		for (int i = 0; i < list.size(); i++) {
			Tools.LOG("getTaskPhoneADfinishedListInfo:"+i+"|" + list.get(i));
		}
		return list;
	}
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskScanADUnfinishedListInfo(String token,
			String IMEI,int page) {
		
		// Mode "9" with a page number; getScanADUnfinishedData parses the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append("9").append("\n")
			.append(page).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		for (int i = 0; i < list.size(); i++) {
			Tools.LOG("getTaskScanADUnfinishedListInfo:"+i+"|" + list.get(i));
		}
		return list;
	}
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskScanADfinishedListInfo(String token,
			String IMEI,int page) {
		
		// Mode "10" with a page number; getScanADFinishedData parses the reply. The mode has two
		// characters but is still its own line.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append("10").append("\n")
			.append(page).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		for (int i = 0; i < list.size(); i++) {
			Tools.LOG("getTaskScanADfinishedListInfo:"+i+"|" + list.get(i));
		}
		return list;
	}
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskTimeListInfo(String token,
			String IMEI,int page) {
		
		// Mode "6" with a page number; getTaskTimeData parses the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append("6").append("\n")
			.append(page).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		for (int i = 0; i < list.size(); i++) {
			Tools.LOG("getTaskTimeListInfo:"+i+"|" + list.get(i));
		}
		return list;
	}
	
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskScoreListInfo(String token,
			String IMEI,int page) {
		
		// Mode "2" with a page number; getTaskScoreData parses the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append("2").append("\n")
			.append(page).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		for (int i = 0; i < list.size(); i++) {
			Tools.LOG("getTaskScoreListInfo:"+i+"|" + list.get(i));
		}
		return list;
	}
	/**
	 * 获取用户所在城市的所有区域
	 */
	public static ArrayList<String> getTaskAreaListInfo(String token,
			String IMEI,String distance) {
		// Here the third field is the distance value itself, in the slot where other task calls
		// put a mode; getShangquanData parses the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append(distance).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获取商圈内容
	 */
	public static ArrayList<String> getTaskSomeAreaListInfo(String token,
			String IMEI,String areaID,int page) {
		// Mode "4", then the area id, then the page, giving five fields after "d=": area "12" and
		// page 1 end the body with "\n4\n12\n1\n".
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append(IMEI).append("\n").append("4").append("\n")
					.append(areaID).append("\n").append(page).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获取热门商圈
	 */
	public static ArrayList<String> getTaskAreaHotListInfo(String token,
			String IMEI,String distance) {
		// Mode "5" fetches the hot areas; the body carries only the token, the IMEI and the mode.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append(IMEI).append("\n").append("5").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获取任务内容
	 */
	public static ArrayList<String> getTaskListInfo(String token,
			String IMEI,String lng,String lat) {
		
		// Mode "1" with longitude, then latitude; getTaskData parses the reply, which carries a
		// distance for each item.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
			.append(IMEI).append("\n").append("1").append("\n")
			.append(lng).append("\n").append(lat).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/task?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获取搜索内容
	 */
	public static ArrayList<String> getSearchListInfo(String token,
			String IMEI, String strMess) {
		// The search text is URL-encoded as UTF-8, so "a b" is sent as "a+b" and each non-ASCII
		// character as %XX byte escapes.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append(IMEI).append("\n")
					.append(URLEncoder.encode(strMess, "UTF-8")).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/Search?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获取优惠劵内容
	 */
	public static ArrayList<String> getCouponListData(String token, String IMEI) {
		// Mode "3" on the coupon endpoint lists coupons; getCouponDatas parses the reply, which is
		// returned here without logging.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("3").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SendToHttp("http://server.example:80/zhuan/coupon?",sb.toString(), "utf-8");
	}
	/**
	 * 获取优惠劵内容
	 */
	public static ArrayList<String> getTaskcouponListInfo(String token, String IMEI,String uuid) {
		// Mode "1" on the coupon endpoint, plus a coupon or task uuid; getTaskCouponDatas parses
		// the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("1").append("\n").append(uuid).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list=SendToHttp("http://server.example:80/zhuan/coupon?",sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			if (i != 1) // 第二行是登录凭据, 不写进日志
				Tools.LOG("couponL----》"+list.get(i));
		}
		return list;
	}
	/**
	 * 获取任务二维码内容
	 */
	public static ArrayList<String> geterWtaskListinfo(String token, String IMEI,String uuid) {
		// Mode "8" on the taskDetail endpoint with the task uuid; getErweiMData reads couponid and
		// rules from the reply.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("8").append("\n").append(uuid).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list=SendToHttp("http://server.example:80/zhuan/taskDetail?",sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("couponL----》"+list.get(i));
		}
		return list;
	}
	
	/**
	 * 获取收藏数据
	 */
	public static ArrayList<String> getCollectionListInfo(String token,String IMEI) {
		// Mode "2" on the Storage endpoint lists saved items; sendIDofCollection uses mode "1"
		// there to add one.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append(IMEI).append("\n")
					.append("2").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SendToHttp("http://server.example:80/zhuan/Storage?",sb.toString(), "utf-8");
	}
	/**
	 * 上传收藏的任务id
	 */
	public static ArrayList<String> sendIDofCollection(String token, String IMEI,String uuid) {
		// Mode "1" on the Storage endpoint with the task uuid; the reply lines are logged and
		// returned unparsed.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("1").append("\n").append(uuid).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/Storage?",sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("collection----》"+list.get(i));
		}
		return list;
	}
	/**
	 * 收藏优惠劵
	 */
	public static ArrayList<String> sendCouponid_collections(String token, String IMEI,String uuid) {
		// Mode "2" on the coupon endpoint with the coupon uuid. The same endpoint takes "1", "3"
		// and "4" for the other coupon calls in this class.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("2").append("\n").append(uuid).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list=SendToHttp("http://server.example:80/zhuan/coupon?",sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("couponid----》"+list.get(i));
		}
		return list;
	}
	/**
	 * 使用优惠劵
	 */
	public static ArrayList<String> coupon_use(String token, String IMEI,String uuid) {
		// Mode "4" on the coupon endpoint. listSize is read once; the loop does not change the
		// list, so this equals calling size() on each pass.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("4").append("\n").append(uuid).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list=SendToHttp("http://server.example:80/zhuan/coupon?",sb.toString(), "utf-8");
		int listSize=list.size();
		for(int i=0;i<listSize;i++){
			Tools.LOG("coupon_use:"+i+","+list.get(i));
		}
		return list;
	}
	/***********USER***********/
	/**
	 * 获得用户信息
	 */
	public static ArrayList<String> getUserListInfo(String token) {
		// Mode "8" on the user endpoint; getUserData parses the reply. The same endpoint serves
		// modes "2" to "5" further down.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n")
					.append("8").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/user?", sb.toString(),
				"utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("getUserList:"+list.get(i));
		}
		return list;
	}
	/**
	 * 获得商城内容
	 */
	public static ArrayList<String> getShopGridListInfo(String token) {
		// Shop calls use a different layout: the mode comes right after "d=" and the token follows
		// without encoding, as in "d=2\nt\n". A null token is appended as "null" instead of
		// throwing.
		StringBuffer sb = new StringBuffer();
		sb.append("d=").append("2").append("\n").append(token).append("\n");
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/shop?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获得商城内容
	 */
	private static ArrayList<String> getShopGoodsListInfo(String token) {
		// Mode "3" in the shop layout; getShopGoodsListInfoData parses the reply.
		StringBuffer sb = new StringBuffer();
		sb.append("d=").append("3").append("\n").append(token).append("\n");
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/shop?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获得商城内容
	 */
	private static ArrayList<String> getShopDonateArrayListInfo(String token) {
		// Mode "4" in the shop layout; getShopDonateListInfoData parses the reply.
		StringBuffer sb = new StringBuffer();
		sb.append("d=").append("4").append("\n").append(token).append("\n");
		ArrayList<String> list = SendToHttp(
				"http://server.example:80/zhuan/shop?", sb.toString(),
				"utf-8");
		return list;
	}
	/**
	 * 获取用户是否可以兑换物品
	 */
	public static ArrayList<String> userIfExchange(String token) {
		// Sends only the encoded token, with no mode field for this endpoint.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/exchangePre?", sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("userIfExchange:"+list.get(i));
		}
		return list;
	}
	/**
	 * 兑换
	 */
	public static ArrayList<String> getShopCreditsExchange(String token,
			String productID, String userphone) {
		StringBuffer sb = new StringBuffer();
		try {
			// Only the token is encoded. productID and userphone are appended as given, so a value
			// holding "+" or "&" reaches the body unchanged.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(productID).append("\n").append(userphone).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/creditsExchang?", sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			// This method logs through android.util.Log.i with its own tag instead of Tools.LOG.
			Log.i("getShopCreditsExchange list", ""+list.get(i));
		}
		return list;
	}

	/**
	 * The long form of the exchange sends the token, productID, name, phone, address, postcode,
	 * email and shichang, each on its own line.
	 */
	public static ArrayList<String> getShopCreditsExchange2(String token,String productID, String name,String phone,String addr,
			String postcode,String email,String shichang) {
		StringBuffer sb = new StringBuffer();
		try {
			// Every field except productID is URL-encoded. A null in any of them throws
			// NullPointerException out of the method, because only UnsupportedEncodingException is
			// caught.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(productID).append("\n").append(URLEncoder.encode(name, "UTF-8")).append("\n")
			.append(URLEncoder.encode(phone, "UTF-8")).append("\n").append(URLEncoder.encode(addr, "UTF-8")).append("\n").append(URLEncoder.encode(postcode, "UTF-8")).append("\n").append(URLEncoder.encode(email, "UTF-8")).append("\n").append(URLEncoder.encode(shichang, "UTF-8")).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/creditsExchang2?", sb.toString(), "utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("getShopCreditsExchange2:"+i+","+list.get(i));
		}
		return list;
	}	
	/**
	 * 获取用户已领取并完成的任务
	 * @param token
	 * @return
	 */
	public static ArrayList<String> getUserTaskFinishListInfo(String token) {
		StringBuffer sb = new StringBuffer();
		try {
			// Mode "2" on the user endpoint; getUserTaskFinishScoreData parses the reply.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append("2").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SendToHttp("http://server.example:80/zhuan/user?", sb.toString(),"utf-8");
	}
	/**
	 * 修改用户信息
	 * @param token
	 * @param phonenumber
	 * @param nick
	 * @param sex
	 * @param email
	 * @return
	 */
	public static ArrayList<String> amendUserInfo(String token, String phonenumber,String nick,String sex,String email) {
		StringBuffer sb = new StringBuffer();
		try {
			// Mode "3", then phone, nick, sex and email. sex is the only user field sent without
			// URL encoding.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append("3").append("\n").append(URLEncoder.encode(phonenumber, "UTF-8")).append("\n").append(URLEncoder.encode(nick, "UTF-8")).append("\n")
			.append(sex).append("\n").append(URLEncoder.encode(email, "UTF-8")).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/user?", sb.toString(),"utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("modify----》"+list.get(i));
		}
		return list;
	}
	/**
	 * 会员排名，用户所获积分排行榜
	 * @param token
	 * @return
	 */
	public static ArrayList<String> getUserRankingPointsInfo(String token) {
		StringBuffer sb = new StringBuffer();
		try {
			// Mode "4" on the user endpoint; getUserRankingPonitsData parses the reply.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append("4").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/user?", sb.toString(),"utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("getUserRankingInfo "+list.get(i));
		}
		return list;
	}
	/**
	 *用户积分兑换记录表

	 * @param token

	 * @return
	 */
	public static ArrayList<String> getUsersExchangeRecordList(String token) {
		StringBuffer sb = new StringBuffer();
		try {
			// Mode "5" on the user endpoint; getUserExchangeCoresData parses the reply.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append("5").append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/user?", sb.toString(),"utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("getUsersExchangeRecordList "+list.get(i));
		}
		return list;
	}
	/**
	 *任务详情
	 */
	public static ArrayList<String> getTaskDetailsInfo(String token,String IMEI,String UUID) {
		StringBuffer sb = new StringBuffer();
		try {
			// Mode "6" with the task UUID. getTaskDetailsData expects "1" as the first reply line
			// and the JSON array on the third.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append("6").append("\n").append(UUID).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<String> list= SendToHttp("http://server.example:80/zhuan/taskDetail?", sb.toString(),"utf-8");
		for(int i=0;i<list.size();i++){
			Tools.LOG("taskdetails"+i+list.get(i));
		}
		return list;
	}
	/**
	 *任务参与成员列表
	 */
	public static ArrayList<String> getTaskListYsmMenber(String token,String IMEI,String UUID) {
		StringBuffer sb = new StringBuffer();
		try {
			// No mode field, only the token, IMEI and task UUID; getTaskListYsMembers parses the
			// reply.
			sb.append("d=").append(URLEncoder.encode(token, "UTF-8")).append("\n").append(IMEI).append("\n").append(UUID).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SendToHttp("http://server.example:80/zhuan/taskList?", sb.toString(),"utf-8");
	}
	/**
	 *反馈信息发送
	 * @param token
	 * @return
	 */
	public static ArrayList<String> sendFeedBackMsg(String token,String feedBackMsg) {
		StringBuffer sBuffer=new StringBuffer();
		try {
			// The feedback text is URL-encoded, so a line break inside it becomes "%0A" and cannot
			// be mistaken for a field separator.
			sBuffer.append("d=").append(URLEncoder.encode(token,"UTF-8")).append("\n").append(URLEncoder.encode(feedBackMsg,"UTF-8")).append("\n");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return SendToHttp("http://server.example:80/zhuan/feedBack?", sBuffer.toString(), "utf-8");
	}
	/**************以下是处理解析返回的json的方法*********/
	
	/**
	 * 商城数据
	 */
	public static List<Map<String, Object>> getShopListInfoData(String token) {
		// Parses the shop grid reply into maps of name, url, id and credits. It does not skip
		// "state" or "token" lines, but those begin with neither "[{" nor "{" and so land in the
		// last branch anyway.
		try {
			List<String> listJson =  getShopGridListInfo(token);
			
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				// Every reply line is logged with its index before parsing begins.
				Tools.LOG("getShopInfo List" + i + " " + result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					// One map per array element, filled in order and appended to listMap. A
					// missing key in any element throws, and the method returns null.
					Map<String, Object> map[] = new Map[length];
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						map[j] = new HashMap<String, Object>();
						map[j].put("name", jsonObjects[j].getString("name"));
						map[j].put("url", jsonObjects[j].getString("url"));
						map[j].put("id", jsonObjects[j].getString("id"));
						map[j].put("credits",jsonObjects[j].getString("credits"));
						listMap.add(map[j]);
					}
					// Only the first array line is read.
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}	
	/**
	 * 获取商品数据
	 */
	public static List<Map<String, Object>> getShopGoodsListInfoData(String token) {
		// Uses the same scan as getShopListInfoData, with an extra imgurl field for each goods
		// item.
		try {
			List<String> listJson = getShopGoodsListInfo(token);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getShopGoodsListInfoData List" + i + " " + result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					Map<String, Object> map[] = new Map[length];
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						map[j] = new HashMap<String, Object>();
						map[j].put("name", jsonObjects[j].getString("name"));
						map[j].put("url", jsonObjects[j].getString("url"));
						map[j].put("id", jsonObjects[j].getString("id"));
						map[j].put("credits",jsonObjects[j].getString("credits"));
						map[j].put("imgurl",jsonObjects[j].getString("imgurl"));
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取商城数据
	 */
	public static List<Map<String, Object>> getShopDonateListInfoData(String token) {
		// Uses the same scan and fields as getShopGoodsListInfoData, for the donate listing; the
		// two differ only in the mode sent.
		try {
			List<String> listJson = getShopDonateArrayListInfo(token);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getShopDonateInfo List" + i + " " + result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					Map<String, Object> map[] = new Map[length];
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						map[j] = new HashMap<String, Object>();
						map[j].put("name", jsonObjects[j].getString("name"));
						map[j].put("url", jsonObjects[j].getString("url"));
						map[j].put("id", jsonObjects[j].getString("id"));
						map[j].put("credits",jsonObjects[j].getString("credits"));
						map[j].put("imgurl",jsonObjects[j].getString("imgurl"));
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取定时数据
	 */
	public static List<Map<String, Object>> getTaskTimeData(String token, String IMEI,int page) {
		// Parses the timed task list. There is no break after an array line, so items from every
		// array line in the reply are appended to lst.
		try {
			List<String> listJson =getTaskTimeListInfo(token, IMEI,page);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				// Header lines are dropped before any JSON check, so they never add items.
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					// Each element must hold all eleven keys read below; a single missing key
					// throws, and the whole result becomes null.
					Map<String, Object> map[] = new Map[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						map[j] = new HashMap<String, Object>();
						// 商家地址
						map[j].put("addr", jsonObjects[j].getString("addr"));
						// 积分
						map[j].put("credits",jsonObjects[j].getString("credits"));
						// 结束时间
						map[j].put("end", jsonObjects[j].getString("end"));
						// 任务ID
						map[j].put("id", jsonObjects[j].getString("id"));
						// 图标url
						map[j].put("logoUrl", jsonObjects[j].getString("logoUrl"));
						// 商家名字
						map[j].put("name", jsonObjects[j].getString("name"));
						// 是否扫描
						map[j].put("scan", jsonObjects[j].getString("scan"));
						// 开始时间
						map[j].put("start", jsonObjects[j].getString("start"));
						
						// 备注1
						map[j].put("lat", jsonObjects[j].getString("lat"));
						// 备注2
						map[j].put("lng", jsonObjects[j].getString("lng"));
						// 类型
						map[j].put("type", jsonObjects[j].getString("type"));
						// Items are appended as they are built, but a throw on a later element
						// still discards the whole list, because the catch returns null.
						lst.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return lst;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取手机广告
	 */
	public static List<List<String>> getTaskADUnfinishedData(String token, String IMEI,int page) {
		// Parses unfinished phone AD tasks into positional string lists of eleven entries each: 0
		// addr, 1 credits, 2 end, 3 id, 4 logoUrl, 5 name, 6 scan, 7 start, 8 lat, 9 lng, 10 type.
		// Callers read by index, so inserting a field shifts every later entry.
		try {
			ArrayList<String> list = getTaskPhoneADUnfinishedListInfo(token, IMEI,page);
			int size = list.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = list.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<List<String>> lst = new ArrayList<List<String>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				// The third reply line is stored as raw text in the static
				// Is_newtask_shit.taskUnFinishedChildsCount before any JSON check runs. A "state"
				// or "token" line at that position is skipped first and leaves the previous value
				// in place.
				if(i==2){
					Is_newtask_shit.taskUnFinishedChildsCount=result[i];
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						// A new list per element, so no two items share storage.
						List<String> list_str = new ArrayList<String>();
						// 商家地址
						list_str.add(jsonObjects[j].getString("addr"));
						// 积分
						list_str.add(jsonObjects[j].getString("credits"));
						// 结束时间
						list_str.add(jsonObjects[j].getString("end"));
						// 任务ID
						list_str.add(jsonObjects[j].getString("id"));
						// 图标url
						list_str.add(jsonObjects[j].getString("logoUrl"));
						// 商家名字
						list_str.add(jsonObjects[j].getString("name"));
						// 是否扫描
						list_str.add(jsonObjects[j].getString("scan"));
						// 开始时间
						list_str.add(jsonObjects[j].getString("start"));
						
						// 备注1
						list_str.add(jsonObjects[j].getString("lat"));
						// 备注2
						list_str.add(jsonObjects[j].getString("lng"));
						// 备注3
						list_str.add(jsonObjects[j].getString("type"));
						lst.add(list_str);
					}
					// Parsing stops at the first array line, so the result holds only that line's
					// items.
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return lst;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取手机广告
	 */
	public static List<List<String>> getTaskADfinishedData(String token, String IMEI,int page) {
		// Same layout as getTaskADUnfinishedData, for finished phone AD tasks; the third line goes
		// to taskFinishedChildsCount instead.
		try {
			ArrayList<String> list = getTaskPhoneADfinishedListInfo(token,IMEI,page);
			int size = list.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = list.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<List<String>> lst = new ArrayList<List<String>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])|| it_is_token_connect(result[i])) {
					continue;
				}
				if(i==2){
					// Both finished-task parsers write this same static field, so its value comes
					// from whichever parse ran last.
					Is_newtask_shit.taskFinishedChildsCount=result[i];
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						List<String> list_str = new ArrayList<String>();
						// 商家地址
						list_str.add(jsonObjects[j].getString("addr"));
						// 积分
						list_str.add(jsonObjects[j].getString("credits"));
						// 结束时间
						list_str.add(jsonObjects[j].getString("end"));
						// 任务ID
						list_str.add(jsonObjects[j].getString("id"));
						// 图标url
						list_str.add(jsonObjects[j].getString("logoUrl"));
						// 商家名字
						list_str.add(jsonObjects[j].getString("name"));
						// 是否扫描
						list_str.add(jsonObjects[j].getString("scan"));
						// 开始时间
						list_str.add(jsonObjects[j].getString("start"));
						
						// 备注1
						list_str.add(jsonObjects[j].getString("lat"));
						// 备注2
						list_str.add(jsonObjects[j].getString("lng"));
						// 备注3
						list_str.add(jsonObjects[j].getString("type"));
						lst.add(list_str);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return lst;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取扫描广告
	 */
	public static List<List<String>> getScanADUnfinishedData(String token, String IMEI,int page) {
		// Scan AD items carry a twelfth entry, rules, at index 11, after the eleven entries shared
		// with the phone AD lists.
		try {
			ArrayList<String> list = getTaskScanADUnfinishedListInfo(token,IMEI,page);
			int size = list.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = list.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<List<String>> lst = new ArrayList<List<String>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				if(i==2){
					// Shares taskUnFinishedChildsCount with getTaskADUnfinishedData; the last
					// parse to run sets it.
					Is_newtask_shit.taskUnFinishedChildsCount=result[i];
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						List<String> list_str = new ArrayList<String>();
						// 商家地址
						list_str.add(jsonObjects[j].getString("addr"));
						// 积分
						list_str.add(jsonObjects[j].getString("credits"));
						// 结束时间
						list_str.add(jsonObjects[j].getString("end"));
						// 任务ID
						list_str.add(jsonObjects[j].getString("id"));
						// 图标url
						list_str.add(jsonObjects[j].getString("logoUrl"));
						// 商家名字
						list_str.add(jsonObjects[j].getString("name"));
						// 是否扫描
						list_str.add(jsonObjects[j].getString("scan"));
						// 开始时间
						list_str.add(jsonObjects[j].getString("start"));
						// 备注1
						list_str.add(jsonObjects[j].getString("lat"));
						// 备注2
						list_str.add(jsonObjects[j].getString("lng"));
						// 备注3
						list_str.add(jsonObjects[j].getString("type"));
						// 规则
						list_str.add(jsonObjects[j].getString("rules"));
						lst.add(list_str);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return lst;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取扫描广告
	 */
	public static List<List<String>> getScanADFinishedData(String token, String IMEI,int page) {
		// Finished scan ADs, with twelve entries per item as in getScanADUnfinishedData; the count
		// line goes to taskFinishedChildsCount.
		try {
			ArrayList<String> list = getTaskScanADfinishedListInfo(token,IMEI,page);
			int size = list.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = list.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<List<String>> lst = new ArrayList<List<String>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				if(i==2){
					Is_newtask_shit.taskFinishedChildsCount=result[i];
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						List<String> list_str = new ArrayList<String>();
						// 商家地址
						list_str.add(jsonObjects[j].getString("addr"));
						// 积分
						list_str.add(jsonObjects[j].getString("credits"));
						// 结束时间
						list_str.add(jsonObjects[j].getString("end"));
						// 任务ID
						list_str.add(jsonObjects[j].getString("id"));
						// 图标url
						list_str.add(jsonObjects[j].getString("logoUrl"));
						// 商家名字
						list_str.add(jsonObjects[j].getString("name"));
						// 是否扫描
						list_str.add(jsonObjects[j].getString("scan"));
						// 开始时间
						list_str.add(jsonObjects[j].getString("start"));
						// 备注1
						list_str.add(jsonObjects[j].getString("lat"));
						// 备注2
						list_str.add(jsonObjects[j].getString("lng"));
						// 备注3
						list_str.add(jsonObjects[j].getString("type"));
						// 规则
						list_str.add(jsonObjects[j].getString("rules"));
						lst.add(list_str);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return lst;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取积分数据
	 */
	public static List<Map<String, Object>> getTaskScoreData(String token, String IMEI,int page) {
		// Parses the score task list into maps of eleven string fields and stops after the first
		// array line; every line is logged before parsing.
		try {
			List<String> listJson = getTaskScoreListInfo(token, IMEI,page);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getTaskScoreData:"+result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 商家地址
						map[j].put("addr", jsonObjects[j].getString("addr"));
						// 积分
						map[j].put("credits",
								jsonObjects[j].getString("credits"));
						// 结束时间
						map[j].put("end", jsonObjects[j].getString("end"));
						// 任务ID
						map[j].put("id", jsonObjects[j].getString("id"));
						// 图标url
						map[j].put("logoUrl",
								jsonObjects[j].getString("logoUrl"));
						// 商家名字
						map[j].put("name", jsonObjects[j].getString("name"));
						// 是否扫描
						map[j].put("scan", jsonObjects[j].getString("scan"));
						// 开始时间
						map[j].put("start", jsonObjects[j].getString("start"));
						// 备注1
						map[j].put("lat", jsonObjects[j].getString("lat"));
						// 备注2
						map[j].put("lng", jsonObjects[j].getString("lng"));
						// 备注3
						map[j].put("type", jsonObjects[j].getString("type"));
						
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 搜索数据
	 */
	public static List<Map<String, Object>> getSearchData(String token,
			String IMEI, String strMess) {
		// Search results map eight fields per item, without lat, lng or type; only the first array
		// line is used.
		try {
			List<String> listJson = getSearchListInfo(token, IMEI, strMess);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getSearchData" + i + ":" + result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 商家地址
						map[j].put("addr", jsonObjects[j].getString("addr"));
						// 积分
						map[j].put("credits",
								jsonObjects[j].getString("credits"));
						// 结束时间
						map[j].put("end", jsonObjects[j].getString("end"));
						// 任务ID
						map[j].put("id", jsonObjects[j].getString("id"));
						// 图标url
						map[j].put("logoUrl",
								jsonObjects[j].getString("logoUrl"));
						// 商家名字
						map[j].put("name", jsonObjects[j].getString("name"));
						// 是否扫描
						map[j].put("scan", jsonObjects[j].getString("scan"));
						// 开始时间
						map[j].put("start", jsonObjects[j].getString("start"));
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取数据
	 */
	public static List<Map<String, Object>> getTaskData(String token,
			String IMEI,String lng,String lat) {
		// Location-based task list with twelve fields per item, including distance. A missing
		// distance key on any item makes the method return null.
		try {
			List<String> listJson = getTaskListInfo(token, IMEI,lng,lat);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getTaskData"+i+":"+result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i]) || it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 商家地址
						map[j].put("addr", jsonObjects[j].getString("addr"));
						// 积分
						map[j].put("credits",jsonObjects[j].getString("credits"));
						// 结束时间
						map[j].put("end", jsonObjects[j].getString("end"));
						// 任务ID
						map[j].put("id", jsonObjects[j].getString("id"));
						// 图标url
						map[j].put("logoUrl", jsonObjects[j].getString("logoUrl"));
						// 商家名字
						map[j].put("name", jsonObjects[j].getString("name"));
						// 是否扫描
						map[j].put("scan", jsonObjects[j].getString("scan"));
						// 开始时间
						map[j].put("start", jsonObjects[j].getString("start"));
						
						// 备注1
						map[j].put("lat", jsonObjects[j].getString("lat"));
						// 备注2
						map[j].put("lng", jsonObjects[j].getString("lng"));
						// 备注3
						map[j].put("type", jsonObjects[j].getString("type"));
						// 备注4
						map[j].put("distance", jsonObjects[j].getString("distance"));
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取用户数据
	 */
	public static String[] getUserData(String token) {
		// Returns ten user fields as a positional array: 0 email, 1 exccredits, 2 mobile, 3 nick,
		// 4 totalcredits, 5 url, 6 addr, 7 username, 8 userphone, 9 zipcode. It returns at the
		// first array line, and returns null when there is none or when parsing fails.
		try {
			ArrayList<String> listJson = getUserListInfo(token);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			String[] userInfos;
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					userInfos = new String[10];
					// Each element overwrites the same ten slots, so with several elements the
					// last one wins, and an empty array returns ten nulls.
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						userInfos[0] = jsonObjects[j].getString("email");
						userInfos[1] = jsonObjects[j].getString("exccredits");
						userInfos[2] = jsonObjects[j].getString("mobile");
						userInfos[3] = jsonObjects[j].getString("nick");
						userInfos[4] = jsonObjects[j].getString("totalcredits");
						userInfos[5] = jsonObjects[j].getString("url");

						userInfos[6] = jsonObjects[j].getString("addr");
						userInfos[7] = jsonObjects[j].getString("username");
						userInfos[8] = jsonObjects[j].getString("userphone");
						userInfos[9] = jsonObjects[j].getString("zipcode");
					}
					
					// userInfos is assigned only in this branch, which is why the method returns
					// from inside it.
					return userInfos;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			// Reached when no line began with "[{", for example on the one-line network error
			// reply.
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取任务详情
	 */
	public static List<Map<String, Object>> getTaskDetailsData(String token, String IMEI,String uuid) {
		// Reads fixed positions instead of scanning: the first line must equal "1", and the third
		// line is the JSON array of task details. A reply shorter than three lines, or an empty
		// one, throws IndexOutOfBoundsException and returns null.
		try {
			List<String> listJson=getTaskDetailsInfo(token,IMEI,uuid);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			JSONObject[] jsonObjects = null;
			Map<String, Object>[] jsonMap = null;
			// The comparison is exact, so "1" must be the whole first line; SendToHttp's trim has
			// already removed surrounding spaces.
			String temp = listJson.get(0).toString();
			if (temp.equals("1")) {
				String task_informations = listJson.get(2).toString();
				// The third line must be a JSON array; an object or plain text throws
				// JSONException, and the method returns null.
				JSONArray json_array = new JSONArray(task_informations);
				int json_obj_size = json_array.length();
				jsonObjects = new JSONObject[json_obj_size];

				// The map array only holds references while the loop fills list; list is what
				// callers receive.
				jsonMap = new HashMap[json_obj_size];
				for (int i = 0; i < json_obj_size; i++) {
					jsonObjects[i] = json_array.getJSONObject(i);
					jsonMap[i] = new HashMap<String, Object>();
					// id, credits and scan are read with getInt and stored as Integer, unlike the
					// string values in the other parsers' maps. A non-numeric value throws, and
					// the method returns null.
					jsonMap[i].put("id", jsonObjects[i].getInt("id"));
					jsonMap[i].put("title", jsonObjects[i].getString("title"));
					jsonMap[i].put("addr", jsonObjects[i].getString("addr"));
					jsonMap[i].put("credits", jsonObjects[i].getInt("credits"));
					jsonMap[i].put("name", jsonObjects[i].getString("name"));
					jsonMap[i].put("scan", jsonObjects[i].getInt("scan"));
					jsonMap[i].put("start", jsonObjects[i].getString("start"));
					jsonMap[i].put("end", jsonObjects[i].getString("end"));
					jsonMap[i].put("tel", jsonObjects[i].getString("tel"));
					jsonMap[i].put("url", jsonObjects[i].getString("url"));
					jsonMap[i].put("rules", jsonObjects[i].getString("rules"));
					jsonMap[i].put("couponid",jsonObjects[i].getString("couponid"));
					// today is optional: items that have it gain the key and others lack it, so
					// callers must check containsKey or handle a null lookup.
					if (jsonObjects[i].has("today")) {
						jsonMap[i].put("today", jsonObjects[i].getString("today"));
					}
					
					list.add(jsonMap[i]);
				}
				return list;
			} else {
				// Any first line other than "1", including the network error text, is logged here
				// and returns null.
				Tools.LOG("从服务器获取数据失败");
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取商圈信息
	 */
	public static List<Map<String, Object>> getShangquanData(String token,
			String IMEI,String distance) {
		// Parses the area list into maps of id and name. There is no break, so every array line in
		// the reply is read.
		try {
			List<String> listJson = getTaskAreaListInfo(token, IMEI,distance);
			int size = listJson.size();
			String[] result = new String[size];
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getShangquanData List" + i + "|" + result[i]);
			}
			JSONObject jsonObjects[] = null;
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					Map<String, Object>[] map = new HashMap[length];
					// MainTopRightDialog.areaID is replaced with a new String array sized to the
					// element count on each array line. Its entries are not filled here, so the
					// ids reach callers only through the returned maps.
					MainTopRightDialog.areaID = new String[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						map[j] = new HashMap<String, Object>();
						map[j].put("id", jsonObjects[j].getString("id"));
						map[j].put("name", jsonObjects[j].getString("name"));
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取商圈数据
	 */
	public static List<Map<String, Object>> getTaskAreaHotListData(
			String token, String IMEI) {
		// Requests the hot list and parses each item into seven string fields, without an id;
		// every array line is read.
		try {
			List<String> listJson = getTaskAreaHotListInfo(token, IMEI,"5");
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 商家地址
						map[j].put("addr", jsonObjects[j].getString("addr"));
						// 积分
						map[j].put("credits",jsonObjects[j].getString("credits"));
						// 结束时间
						map[j].put("end", jsonObjects[j].getString("end"));
						// 图标url
						map[j].put("logoUrl",jsonObjects[j].getString("logoUrl"));
						// 商家名字
						map[j].put("name", jsonObjects[j].getString("name"));
						// 是否扫描
						map[j].put("scan", jsonObjects[j].getString("scan"));
						// 开始时间
						map[j].put("start", jsonObjects[j].getString("start"));
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取区域信息
	 */
	public static List<Map<String, Object>> getTaskSomeAreaListData(
			String token, String IMEI,String areaID,int page) {
		// Parses one area's tasks into ten fields per item, including lat and lng; items from
		// every array line are appended.
		try {
			List<String> listJson = getTaskSomeAreaListInfo(token, IMEI,areaID,page);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 商家地址
						map[j].put("addr", jsonObjects[j].getString("addr"));
						// 积分
						map[j].put("credits",jsonObjects[j].getString("credits"));
						// 结束时间
						map[j].put("end", jsonObjects[j].getString("end"));
						// 任务ID
						map[j].put("id", jsonObjects[j].getString("id"));
						// 图标url
						map[j].put("logoUrl",jsonObjects[j].getString("logoUrl"));
						// 商家名字
						map[j].put("name", jsonObjects[j].getString("name"));
						// 是否扫描
						map[j].put("scan", jsonObjects[j].getString("scan"));
						// 开始时间
						map[j].put("start", jsonObjects[j].getString("start"));
						map[j].put("lat", jsonObjects[j].getString("lat"));
						map[j].put("lng", jsonObjects[j].getString("lng"));
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the user's finished tasks into maps of taskId, title, credits, time and state; items
	 * from every array line are appended.
	 */
	public static List<Map<String, Object>> getUserTaskFinishScoreData(String token) {
		try {
			ArrayList<String> listJson = getUserTaskFinishListInfo(token);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 任务ID
						map[j].put("taskId", jsonObjects[j].getString("taskId"));
						// 标题
						map[j].put("title", jsonObjects[j].getString("title"));
						// 积分
						map[j].put("credits", jsonObjects[j].getString("credits"));
						// 时间
						map[j].put("time", jsonObjects[j].getString("time"));
						// 状态
						map[j].put("state", jsonObjects[j].getString("state"));
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("taskId") && data.has("title")) {
						String url = data.getString("taskId");
						String addr = data.getString("title");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 会员排名，用户积分
	 * @param token
	 * @return
	 */
	public static List<Map<String, Object>> getUserRankingPonitsData(String token) {
		// Builds the ranking as maps of nick, url and totalcredits, kept in the order the server
		// sends them; nothing here re-sorts by credits.
		try {
			ArrayList<String> listJson = getUserRankingPointsInfo(token);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 昵称
						map[j].put("nick", jsonObjects[j].getString("nick"));
						// 头像url
						map[j].put("url", jsonObjects[j].getString("url"));
						// 总积分
						map[j].put("totalcredits", jsonObjects[j].getString("totalcredits"));
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("taskId") && data.has("title")) {
						String url = data.getString("taskId");
						String addr = data.getString("title");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Parses exchange records into maps of credits, time, name and state; items from every array
	 * line are appended.
	 */
	public static List<Map<String, Object>> getUserExchangeCoresData(String token) {
		try {
			ArrayList<String> listJson = getUsersExchangeRecordList(token);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 积分
						map[j].put("credits", jsonObjects[j].getString("credits"));
						// 时间
						map[j].put("time", jsonObjects[j].getString("time"));
						// 名称
						map[j].put("name", jsonObjects[j].getString("name"));
						// 状态
						map[j].put("state", jsonObjects[j].getString("state"));
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("taskId") && data.has("title")) {
						String url = data.getString("taskId");
						String addr = data.getString("title");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Parses the member list of one task into maps of nick, url and time; each raw line is logged
	 * as it is copied.
	 */
	public static List<Map<String, Object>> getTaskListYsMembers(String token,
			String IMEI,String UUID) {
		try {
			ArrayList<String> listJson = getTaskListYsmMenber(token, IMEI, UUID);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getTaskListYsMembers"+listJson.get(i));
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						// 昵称
						map[j].put("nick", jsonObjects[j].getString("nick"));
						// 头像url
						map[j].put("url", jsonObjects[j].getString("url"));
						// 时间
						map[j].put("time", jsonObjects[j].getString("time"));
						
						listMap.add(map[j]);
					}
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("taskId") && data.has("title")) {
						String url = data.getString("taskId");
						String addr = data.getString("title");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取收藏数据
	 */
	public static List<Map<String, Object>> getCollectionData(String token, String IMEI) {
		// Parses saved items into maps of nine string fields and stops after the first array line.
		try {
			List<String> listJson = getCollectionListInfo(token, IMEI);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getSearchData" + i + ":" + result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						map[j].put("addr", jsonObjects[j].getString("addr"));
						map[j].put("credits", jsonObjects[j].getString("credits"));
						map[j].put("end", jsonObjects[j].getString("end"));
						map[j].put("id", jsonObjects[j].getString("id"));
						map[j].put("logoUrl", jsonObjects[j].getString("logoUrl"));
						map[j].put("name", jsonObjects[j].getString("name"));
						map[j].put("scan", jsonObjects[j].getString("scan"));
						map[j].put("start", jsonObjects[j].getString("start"));
						map[j].put("type", jsonObjects[j].getString("type"));
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取优惠劵数据
	 */
	public static List<Map<String, Object>> getCouponDatas(String token, String IMEI) {
		// Parses the coupon list into maps holding only imgurl and couponid, and stops after the
		// first array line.
		try {
			List<String> listJson = getCouponListData(token, IMEI);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getCouponData" + i + ":" + result[i]);
			}
			JSONObject jsonObjects[] = null;
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						Map<String, Object>[] map = new Map[length];
						map[j] = new HashMap<String, Object>();
						map[j].put("imgurl", jsonObjects[j].getString("imgurl"));
						map[j].put("couponid", jsonObjects[j].getString("couponid"));
						listMap.add(map[j]);
					}
					break;
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					if (data.has("logoUrl") && data.has("addr")) {
						String url = data.getString("logoUrl");
						String addr = data.getString("addr");
					}
				} else {
					String error = result[i];
				}
			}
			return listMap;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取任务优惠劵
	 */
	public static String[] getTaskCouponDatas(String token, String IMEI, String couponid) {
		// Returns a two-slot array {couponid, imgurl} read from JSON object lines; array lines are
		// only checked for valid JSON. With several object lines the last one wins, and with none
		// both slots stay null.
		try {
			List<String> listJson = getTaskcouponListInfo(token, IMEI, couponid);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				if (i != 1) // 第二行是登录凭据, 不写进日志
					Tools.LOG("getTaskDetailsInfo List" + i + result[i]);
			}
			// Allocated up front, so a reply with no object line still returns a non-null array.
			String[] userInfos = new String[2];
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					// 数组只做解析校验，不取值
					new JSONArray(result[i]);
				} else if (result[i].indexOf("{") == 0) {
					JSONObject data = new JSONObject(result[i]);
					// getString throws if couponid or imgurl is absent, so an object line lacking
					// either makes the method return null.
					userInfos[0] = data.getString("couponid");
					userInfos[1] = data.getString("imgurl");
				} else {
					String error = result[i];
				}
			}
			return userInfos;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取二维码任务数据
	 */
	public static String[] getErweiMData(String token, String IMEI, String task) {
		// Returns {couponid, rules} taken from the last element of the first array line; object
		// lines are parsed only to validate them.
		try {
			List<String> listJson = geterWtaskListinfo(token, IMEI, task);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
				Tools.LOG("getSearchData" + i + ":" + result[i]);
			}
			JSONObject jsonObjects[] = null;
			String[] userInfos = new String[2];
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						// getString already returns a String, so toString leaves the value as it
						// is.
						userInfos[0] = jsonObjects[j].getString("couponid").toString();
						userInfos[1] = jsonObjects[j].getString("rules").toString();
					}
					// Returns as soon as one array line has been read. If no array line appears,
					// the two-null array is returned after the loop.
					return userInfos;
				} else if (result[i].indexOf("{") == 0) {
					new JSONObject(result[i]);
				} else {
					String error = result[i];
				}
			}
			return userInfos;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取专享数据
	 */
	public static List<Map<String, Object>> getOnlyShareData(String token) {
		// Reads fixed positions like getTaskDetailsData: the first line must be "1", and the third
		// holds an array of groups, each with corp_type and a nested list of items. Any other
		// first line is logged and gives an empty list rather than null.
		try {
			List<String> listJson = getOnlyShareList(token);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// An empty reply makes get(0) throw, and the method returns null.
			if (listJson.get(0).toString().equals("1")) {
				JSONArray jsonArray = new JSONArray(listJson.get(2).toString());
				int length = jsonArray.length();
				Tools.LOG("jsonSize:" + length);
				for (int i = 0; i < length; i++) {
					Map<String, Object> jsonMap = new HashMap<String, Object>();
					jsonMap.put("corp_type", jsonArray.getJSONObject(i).getString("corp_type").toString());
					// getJSONArray throws when a group has no list array, which makes the whole
					// method return null.
					JSONArray listJsonArray = jsonArray.getJSONObject(i).getJSONArray("list");
					int listLength = listJsonArray.length();
					List<Object> itemList = new ArrayList<Object>();
					for (int j = 0; j < listLength; j++) {
						Map<String, Object> conMap = new HashMap<String, Object>();
						List<Object> objectList = new ArrayList<Object>();
						// id is stored as an Integer via getInt; the other item fields are
						// strings.
						conMap.put("id", listJsonArray.getJSONObject(j).getInt("id"));
						conMap.put("title", listJsonArray.getJSONObject(j).getString("title"));
						conMap.put("price", listJsonArray.getJSONObject(j).getString("price"));
						conMap.put("addr", listJsonArray.getJSONObject(j).getString("addr"));
						conMap.put("url", listJsonArray.getJSONObject(j).getString("url"));
						conMap.put("discount", listJsonArray.getJSONObject(j).getString("discount"));
						// Each item map is wrapped in its own one-element list before being added,
						// so two items give a "list" value shaped [[{id...}], [{id...}]].
						objectList.add(conMap);
						itemList.add(objectList);
					}
					// A group whose list is empty still appears, with an empty itemList.
					jsonMap.put("list", itemList);
					list.add(jsonMap);
				}
				return list;
			}
			Tools.LOG("服务器获取数据失败");
			return list;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取专享详情
	 */
	public static String[] getonlySharesDetailData(String token, String id) {
		// Fills a fourteen-slot array from the detail reply: 0 id, 1 title, 2 url, 3 salestart, 4
		// discount, 5 endtime, 6 addr, 7 phone, 8 area, 9 itemstatus, 10 introduction, 11
		// busconfig, 12 content, 13 price. With no array line every slot stays null.
		try {
			List<String> listJson = getOnlyShareList_dertails(token, id);
			int size = listJson.size();
			String[] result = new String[size];
			for (int i = 0; i < result.length; i++) {
				result[i] = listJson.get(i);
			}
			JSONObject jsonObjects[] = null;
			// Slots never set by an element remain null, so callers must null-check each entry.
			String[] details = new String[14];
			for (int i = 0; i < result.length; i++) {
				if (it_is_state_connect(result[i])
						|| it_is_token_connect(result[i])) {
					continue;
				}
				if (result[i].indexOf("[{") == 0) {
					JSONArray jsonArray = new JSONArray(result[i]);
					int length = jsonArray.length();
					jsonObjects = new JSONObject[length];
					// Every element on every array line writes the same slots, so the last element
					// read wins.
					for (int j = 0; j < length; j++) {
						jsonObjects[j] = jsonArray.getJSONObject(j);
						details[0] = jsonObjects[j].getString("id").toString();
						details[1] = jsonObjects[j].getString("title").toString();
						details[2] = jsonObjects[j].getString("url").toString();
						details[3] = jsonObjects[j].getString("salestart").toString();
						details[4] = jsonObjects[j].getString("discount").toString();
						details[5] = jsonObjects[j].getString("endtime").toString();
						details[6] = jsonObjects[j].getString("addr").toString();
						details[7] = jsonObjects[j].getString("phone").toString();
						details[8] = jsonObjects[j].getString("area").toString();
						details[9] = jsonObjects[j].getString("itemstatus").toString();
						details[10] = jsonObjects[j].getString("introduction").toString();
						details[11] = jsonObjects[j].getString("busconfig").toString();
						// price goes into the last slot and content into slot 12, so slot order
						// does not follow the order of these statements.
						details[13] = jsonObjects[j].getString("price").toString();
						details[12] = jsonObjects[j].getString("content").toString();
					}
				} else if (result[i].indexOf("{") != 0) {
					String error = result[i];
				}
			}
			return details;
		} catch (Exception e) {
			return null;
		}
	}

	/********************************以下是验证json状态码************************************************/
	private static boolean it_is_state_connect(String result) {
		// True only when the line begins with "state". "state=1" matches, while " state" and
		// "mystate" do not, and an empty line gives indexOf -1 and so false.
		boolean flag = false;
		try {
			if (result.indexOf("state") == 0) {
				flag = true;
			}
		} catch (Exception e) {
			// A null line makes indexOf throw NullPointerException, which is caught here, so null
			// counts as not a header.
			return false;
		}
		return flag;
	}
	private static boolean it_is_token_connect(String result) {
		// The same prefix test for "token". The parsers call it together with it_is_state_connect
		// to skip both header kinds before looking for JSON.
		boolean flag = false;
		try {
			if (result.indexOf("token") == 0) {
				flag = true;
			}
		} catch (Exception e) {
			// Null input returns false here as well.
			return false;
		}
		return flag;
	}
}
