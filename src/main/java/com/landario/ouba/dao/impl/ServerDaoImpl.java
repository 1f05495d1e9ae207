/*
 * Carries every backend call the app makes: each method builds a query string, fetches JSON
 * through JsonTool or posts a multipart file through FileTool, and maps the reply onto beans,
 * plain values or SharedPreferences entries. The preferences passed to the constructor are the
 * shared state. They supply the user's id, email, coordinates and login flag, and they receive
 * profile, account, coin and filter data. Requests keyed on "id" therefore depend on login having
 * stored it. Every method catches all exceptions and returns a neutral value, so a network failure
 * and a server refusal look alike to callers.
 */
package com.landario.ouba.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.landario.ouba.bean.ClientVersion;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.bean.UserItem;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.tool.FileTool;
import com.landario.ouba.tool.JsonTool;
import com.landario.ouba.util.HelpUtils;
import com.landario.ouba.util.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most requests go to the *.action endpoints under URL_OUBA and are plain GETs. The calls to the
 * second host (getClientVersion, findPassword, isValidUser, getFilterVersion, getFilterList,
 * getMasterInfo, updatePositionInfo) use JsonTool.getContent and answer with a msg_no/message
 * envelope. Most of them also carry an auth value built by HelpUtils. An instance holds nothing
 * but the preferences, so calls interact only through the keys they read and write there.
 */
public class ServerDaoImpl implements ServerDao {
	private static final String TAG = "ServerDaoImpl";
	
	/**
	 * Value of msg_no that marks success. Only getClientVersion compares against this constant;
	 * the other envelope calls compare msg_no with a literal 1.
	 */
	public static final int SUCCESS_STATUS = 1;
	
	// Base address of the *.action endpoints
	private static final String URL_OUBA = "http://json.backend.example:8080/ouba/";
	
	/**
	 * Read for "id", "email", "lat", "lng" and "isLogin". Written by login, getAccount, invent,
	 * sendGift, sendMessage, getFilterVersion, getFilterList and getUserInfo. Each writer calls
	 * commit before returning, so the values are persisted once the method has succeeded.
	 */
	private SharedPreferences sharedPrefs;
	
	public ServerDaoImpl(SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
	}
	
	@Override
	public DataResult<ClientVersion> getClientVersion(Context context) {
		DataResult<ClientVersion> dataResult = null;
		
		try {
			StringBuffer getParams = new StringBuffer();
			// Channel and version code are appended without URL encoding. For example, channel "a"
			// and code 7 give "channel=a&versioncode=7".
			getParams.append("channel=" + HelpUtils.getChannelInfo(context));
			getParams.append("&versioncode=" + HelpUtils.getVersionCode(context));
			String serverUrl = "http://api.backend.example/ouba/getClientVersion?";
			JSONObject json = JsonTool.getContent(serverUrl, getParams.toString());
			
			//获取返回数据并解析
			MyLog.d(TAG, "升级接口数据：");
			MyLog.d(TAG, "getClientVersion() -> url = " + serverUrl + getParams.toString());
			MyLog.d(TAG, "getClientVersion() -> json = " + json);
			dataResult = new DataResult<ClientVersion>();
			
			int msg_no = json.getInt("msg_no");
			dataResult.setMsgNo(msg_no);
			
			if (SUCCESS_STATUS == msg_no) {//成功获取
				 // On success "message" holds a nested object with the version fields. remove
				 // hands it back and the cast replaces the outer object. If the server sent a
				 // string instead, the ClassCastException is caught and the method returns null.
				 json = (JSONObject)json.remove("message");
				 
				 ClientVersion clientVersion = new ClientVersion();
				 // Every field is required. A missing key throws JSONException, so the caller gets
				 // null rather than a partly filled ClientVersion.
				 clientVersion.setVersionCode(json.getInt("versionCode"));
				 clientVersion.setUpdateUrl(json.getString("updateUrl"));
				 clientVersion.setSignature(json.getString("signature"));
				 clientVersion.setType(json.getInt("type"));
				 clientVersion.setUpdateDescription(json.getString("updateDescription"));					 
				 
				 dataResult.setDataResult(clientVersion);
			} else {
				// On any other msg_no the same key is read as a plain string holding the server's
				// explanation.
				dataResult.setMessage(json.getString("message"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			dataResult = null;
		}
		
		return dataResult;
	}
	
	@Override
	public int login(Context context, String email, String password) {
		int result = 0;
		
		try {
			// Email and password are URL-encoded so characters such as '&' or '+' cannot split the
			// query. The version name is appended as HelpUtils returns it.
			String getParams = "login.action?email=" + URLEncoder.encode(email,"utf-8") + "&password=" + URLEncoder.encode(password,"utf-8") + "&version="+HelpUtils.getVersionName(context);
			JSONObject jsonInfo = JsonTool.getSingleContent(URL_OUBA, getParams);
			
			// All fields are read before the editor is opened. A reply missing any one of them
			// throws here and leaves the stored profile untouched, rather than half-updated.
			String birthday = jsonInfo.getString("birthday");
			String chatDays = jsonInfo.getString("chatDays");
			String college = jsonInfo.getString("college");
			String company = jsonInfo.getString("company");
			String divideScale = jsonInfo.getString("divideScale");
			String goldCoin = jsonInfo.getString("goldCoin");
			String guestLevel = jsonInfo.getString("guestLevel");
			String hobby = jsonInfo.getString("hobby");
			String iconUrl = jsonInfo.getString("iconUrl");
			String id = jsonInfo.getString("id");
			String incomeNumber = jsonInfo.getString("incomeNumber");
			String incomeValue = jsonInfo.getString("incomeValue");
			String introduction = jsonInfo.getString("introduction");
			String masterLevel = jsonInfo.getString("masterLevel");
			String name = jsonInfo.getString("name");
			String payNumber = jsonInfo.getString("payNumber");
			String payValue = jsonInfo.getString("payValue");
			String profession = jsonInfo.getString("profession");
			String reciveGiftNumber = jsonInfo.getString("reciveGiftNumber");
			String reciveGiftValue = jsonInfo.getString("reciveGiftValue");
			String region = jsonInfo.getString("region");
			String role = jsonInfo.getString("role");
			String sendGiftNumber = jsonInfo.getString("sendGiftNumber");
			String sendGiftValue = jsonInfo.getString("sendGiftValue");
			String sex = jsonInfo.getString("sex");
			String signature = jsonInfo.getString("signature");
			String totalIncome = jsonInfo.getString("totalIncome");
			String totalPay = jsonInfo.getString("totalPay");
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// isLogin is written in the same commit as the profile, so it becomes true only
			// together with a complete profile. getNearListByRecommend reads this flag.
			editor.putBoolean("isLogin", true);
			editor.putString("birthday", birthday);
			editor.putString("chatDays", chatDays);
			editor.putString("college", college);
			editor.putString("company", company);
			editor.putString("divideScale", divideScale);
			editor.putString("goldCoin", goldCoin);
			editor.putString("guestLevel", guestLevel);
			editor.putString("hobby", hobby);
			editor.putString("iconUrl", iconUrl);
			editor.putString("id", id);
			editor.putString("incomeNumber", incomeNumber);
			editor.putString("incomeValue", incomeValue);
			editor.putString("introduction", introduction);
			editor.putString("masterLevel", masterLevel);
			editor.putString("name", name);
			editor.putString("payNumber", payNumber);
			editor.putString("payValue", payValue);
			editor.putString("profession", profession);
			editor.putString("reciveGiftNumber", reciveGiftNumber);
			editor.putString("reciveGiftValue", reciveGiftValue);
			editor.putString("region", region);
			editor.putString("role", role);
			editor.putString("sendGiftNumber", sendGiftNumber);
			editor.putString("sendGiftValue", sendGiftValue);
			editor.putString("sex", sex);
			editor.putString("signature", signature);
			editor.putString("totalIncome", totalIncome);
			editor.putString("totalPay", totalPay);
			editor.commit();

			result = 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}

	@Override
	public int regist(String name, String email, String password, String sex) {
		int result = 0;
		
		try {
			// When no location has been stored, these fixed default coordinates are used. The same
			// pair appears in every location-based request in this class.
			String lat = sharedPrefs.getString("lat", "39.90960456049752");
			String lng = sharedPrefs.getString("lng", "116.3972282409668");
			
			// name, email and password are URL-encoded. sex, lat and lng are appended as they are.
			String getParams = "regist.action?name=" + URLEncoder.encode(name,"utf-8") + "&email=" + URLEncoder.encode(email,"utf-8") + "&password=" + URLEncoder.encode(password,"utf-8") + "&sex=" + sex+"&lat="+lat+"&lng="+lng;
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			MyLog.d(TAG, "regist -> : url = " + URL_OUBA + getParams.replace("&password=" + URLEncoder.encode(password,"utf-8"), "&password=***"));
			MyLog.d(TAG, "regist -> : json = " + json);
			// getInt throws if "result" is missing or not numeric; that is caught and the method
			// returns 0.
			result = json.getInt("result");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	@Override
	public int forget(String email) {
		// Sends the e-mail together with an auth value that HelpUtils.getMD5Auth derives from the
		// same e-mail. Returns the server's msg_no, or 0 when the call fails.
		int result = 0;
		
		try {
			String getParams = "email="+URLEncoder.encode(email,"utf-8")+"&auth="+HelpUtils.getMD5Auth(email);
			
			JSONObject json = JsonTool.getContent("http://api.backend.example/ouba/findPassword?", getParams);
			
			//获取返回数据并解析
			MyLog.d(TAG, "forget() -> : url = http://api.backend.example/ouba/findPassword?" + getParams);
			MyLog.d(TAG, "forget() -> : json = " + json);
			result = json.getInt("msg_no");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	@Override
	public List<NearItem> getNearListByFilter(int filter, final String params, int pageNo) {
		List<NearItem> nearList = new ArrayList<NearItem>();
		
		try {
			String email = sharedPrefs.getString("email", "");
			String lat = sharedPrefs.getString("lat", "39.90960456049752");
			String lng = sharedPrefs.getString("lng", "116.3972282409668");
			String age = "",profession="",birthday="";
			switch (filter) {
			case 0:
				age=params;
				break;
			case 1:
				profession=params;
				break;
			case 2:
				birthday=params;
				break;
			default:
				break;
			}
			// params is inserted without encoding, so it must not contain '&', '=' or other
			// reserved characters. Only the e-mail is encoded.
			String getParams = "getNearList.action?age="+age+"&profession="+profession+"&birthday="+birthday+"&page="+pageNo+"&lat="+lat+"&lng="+lng+"&email="+URLEncoder.encode(email,"utf-8");
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				// Items are parsed in server order. A missing field throws inside the loop and is
				// caught outside it, so the method returns the items parsed before the bad element
				// rather than an empty list.
				JSONObject json = jsonArray.getJSONObject(i);
				
				NearItem nearItem = new NearItem();
				nearItem.setAge(json.getString("age"));
				nearItem.setDescription(json.getString("description"));
				nearItem.setIcon(json.getString("icon"));
				nearItem.setId(json.getString("id"));
				nearItem.setSex(json.getString("sex"));
				nearItem.setDistance(json.getString("distance"));
				nearItem.setUsername(json.getString("username"));
				nearItem.setGold(json.getString("gold"));
				nearItem.setHadImages(json.getBoolean("hadImages"));
				nearItem.setOnline(json.getInt("online"));
				nearItem.setRole(json.getInt("role"));
				nearItem.setLevel(json.getString("level"));
				nearItem.setSinglePay(json.getString("singlePay"));
				// setBlack receives true exactly when isBlack is 0; every other value gives false.
				nearItem.setBlack(json.getInt("isBlack")==0?true:false);
				nearList.add(nearItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return nearList;
	}
	
	@Override
	public List<NearItem> getNearListByRecommend(int pageNo) {
		List<NearItem> nearList = new ArrayList<NearItem>();
		
		try {
			String email = sharedPrefs.getString("email", "");
			boolean isLogin = sharedPrefs.getBoolean("isLogin", false);
			// Unlike the other near-list calls, an e-mail left in the preferences is sent only
			// while isLogin is true. Otherwise the request goes out with an empty e-mail.
			if(!isLogin) email = "";
			String lat = sharedPrefs.getString("lat", "39.90960456049752");
			String lng = sharedPrefs.getString("lng", "116.3972282409668");
			String getParams = "getNearListByRecommend.action?page="+pageNo+"&lat="+lat+"&lng="+lng+"&email="+URLEncoder.encode(email,"utf-8");
			MyLog.d(TAG, "getNearListByRecommend -> : url = " + URL_OUBA + getParams);
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				NearItem nearItem = new NearItem();
				nearItem.setAge(json.getString("age"));
				nearItem.setDescription(json.getString("description"));
				nearItem.setIcon(json.getString("icon"));
				nearItem.setId(json.getString("id"));
				nearItem.setSex(json.getString("sex"));
				nearItem.setDistance(json.getString("distance"));
				nearItem.setUsername(json.getString("username"));
				nearItem.setGold(json.getString("gold"));
				nearItem.setHadImages(json.getBoolean("hadImages"));
				nearItem.setOnline(json.getInt("online"));
				nearItem.setRole(json.getInt("role"));
				nearItem.setLevel(json.getString("level"));
				nearItem.setSinglePay(json.getString("singlePay"));
				nearItem.setBlack(json.getInt("isBlack")==0?true:false);
				nearList.add(nearItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return nearList;
	}
	
	@Override
	public List<NearItem> getNearListByIncome(int pageNo) {
		List<NearItem> nearList = new ArrayList<NearItem>();
		
		try {
			String email = sharedPrefs.getString("email", "");
			String lat = sharedPrefs.getString("lat", "39.90960456049752");
			String lng = sharedPrefs.getString("lng", "116.3972282409668");
			String getParams = "getNearListByIncome.action?page="+pageNo+"&lat="+lat+"&lng="+lng+"&email="+URLEncoder.encode(email,"utf-8");
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				NearItem nearItem = new NearItem();
				nearItem.setAge(json.getString("age"));
				nearItem.setDescription(json.getString("description"));
				nearItem.setIcon(json.getString("icon"));
				nearItem.setId(json.getString("id"));
				nearItem.setSex(json.getString("sex"));
				nearItem.setDistance(json.getString("distance"));
				nearItem.setUsername(json.getString("username"));
				nearItem.setGold(json.getString("gold"));
				nearItem.setHadImages(json.getBoolean("hadImages"));
				nearItem.setOnline(json.getInt("online"));
				nearItem.setRole(json.getInt("role"));
				nearItem.setLevel(json.getString("level"));
				nearItem.setSinglePay(json.getString("singlePay"));
				nearItem.setBlack(json.getInt("isBlack")==0?true:false);
				nearList.add(nearItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return nearList;
	}
	
	@Override
	public List<NearItem> getNearListByLocation(int pageNo) {
		List<NearItem> nearList = new ArrayList<NearItem>();
		
		try {
			String email = sharedPrefs.getString("email", "");
			String lat = sharedPrefs.getString("lat", "39.90960456049752");
			String lng = sharedPrefs.getString("lng", "116.3972282409668");
			String getParams = "getNearListByLocation.action?page="+pageNo+"&lat="+lat+"&lng="+lng+"&email="+URLEncoder.encode(email,"utf-8");
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				NearItem nearItem = new NearItem();
				nearItem.setAge(json.getString("age"));
				nearItem.setDescription(json.getString("description"));
				nearItem.setIcon(json.getString("icon"));
				nearItem.setId(json.getString("id"));
				nearItem.setSex(json.getString("sex"));
				nearItem.setDistance(json.getString("distance"));
				nearItem.setUsername(json.getString("username"));
				nearItem.setGold(json.getString("gold"));
				nearItem.setHadImages(json.getBoolean("hadImages"));
				nearItem.setOnline(json.getInt("online"));
				nearItem.setRole(json.getInt("role"));
				nearItem.setLevel(json.getString("level"));
				nearItem.setSinglePay(json.getString("singlePay"));
				nearItem.setBlack(json.getInt("isBlack")==0?true:false);
				nearList.add(nearItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return nearList;
	}
	
	
	@Override
	public List<FriendItem> getFriendList() {
		List<FriendItem> friendList = new ArrayList<FriendItem>();
		
		try {
			String getParams = "getFriendList.action?userId="+sharedPrefs.getString("id", "0");
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				// All ten fields are required per element; the first element missing one ends
				// parsing and keeps only the earlier friends.
				JSONObject json = jsonArray.getJSONObject(i);
				
				FriendItem friendItem = new FriendItem();
				friendItem.setAge(json.getString("age"));
				friendItem.setDescription(json.getString("description"));
				friendItem.setIcon(json.getString("icon"));
				friendItem.setId(json.getString("id"));
				friendItem.setSex(json.getString("sex"));
				friendItem.setState(json.getInt("state"));
				friendItem.setUsername(json.getString("username"));
				friendItem.setRole(json.getInt("role"));
				friendItem.setLevel(json.getString("level"));
				friendItem.setSinglePay(json.getString("singlePay"));
				friendList.add(friendItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return friendList;
	}
	
	
	@Override
	public int uploadFile(File file,String fileName,String fileType) {
		int result = 0;
		try {
			Map<String,String> fromFile = new HashMap<String, String>();
			Map<String,File> files = new HashMap<String, File>();
			if(file.exists()){
				files.put("file", file);
				// fileName and fileType go into the URL without encoding.
				String params = "uploadFile.action?fileName="+fileName+"&fileType="+fileType;
				if(FileTool.post(URL_OUBA + params, fromFile, files)){
					result = 1;
				}
			}else{
				Log.e(TAG, "not find file");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}

	@Override
	public int uploadPhoto(Bitmap bitmap,String photoName,int type) {
		try {
			Map<String,String> fromFile = new HashMap<String, String>();
			Map<String,File> files = new HashMap<String, File>();
			File photo = new File(Constants.CAHCE_PHOTO+photoName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photo));
            // compress writes through the buffered stream. flush and close must finish before the
            // existence check and the post, so the file on disk holds the whole image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            if(photo.exists()){
            	String email = sharedPrefs.getString("email", "");
            	files.put("photo",photo);
    			// photoName and type are appended without encoding; the e-mail comes from the
    			// preferences and is encoded.
    			String params = "uploadPhoto.action?email="+URLEncoder.encode(email,"utf-8")+"&photoName="+photoName+"&type="+type;
    			if(FileTool.post(URL_OUBA + params, fromFile,files)){
    				return 1;
    			}
            }else{
            	Log.e(TAG, "not find photo");
            }
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return 0;
	}

	@Override
	public int uploadIcon(Bitmap bitmap,String photoName) {
		try {
			Map<String,String> fromFile = new HashMap<String, String>();
			Map<String,File> files = new HashMap<String, File>();
			File photo = new File(Constants.CAHCE_ICON+photoName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photo));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
            if(photo.exists()){
            	String email = sharedPrefs.getString("email", "");
            	files.put("photo",photo);
    			String params = "uploadIcon.action?email="+URLEncoder.encode(email,"utf-8")+"&photoName="+photoName;
    			if(FileTool.post(URL_OUBA + params, fromFile,files)){
    				photo.delete();
    				return 1;
    			}
            }else{
            	Log.e(TAG, "not find icon");
            }
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return 0;
	}

	
	@Override
	public int updateUser(String key, String value) {
		int result = 0;
		
		try {
			String newValue = URLEncoder.encode(value,"utf-8");
			
			String email = sharedPrefs.getString("email", "");
			String getParams = "updateUser.action?email="+URLEncoder.encode(email,"utf-8")+"&value="+newValue+"&key="+key;
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			MyLog.d(TAG, "updateUser url = " + URL_OUBA + getParams);
			MyLog.d(TAG, "updateUser json = " + json.toString());
			result = json.getInt("result");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}

	@Override
	public List<String> getPhotos(String userId,int type,int pageno) {
		List<String> photos = new ArrayList<String>();
		
		try {
			String getParams = "getPhotos.action?userId="+userId+"&type="+type+"&pageSize="+pageno;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				photos.add(json.getString("url"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return photos;
	}
	
	@Override
	public int deletePhoto(String photoName) {
		int result = 0;
		try {
			File photo = new File(Constants.CAHCE_PHOTO,photoName);
			photo.delete();
			// photoName is sent unencoded as the url parameter.
			String getParams = "deletePhoto.action?url="+photoName;
			
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			boolean isDelete = json.getBoolean("result");
			if(isDelete) result = 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	@Override
	public Map<String, String> getMember(String userId) {
		Map<String,String> user = new HashMap<String, String>();
		
		try {
			String getParams = "getMember.action?userId="+userId+"&id="+sharedPrefs.getString("id", "0");
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				user.put(json.getString("key"), json.getString("value"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return user;
	}
	
	@Override
	public int setFriend(String friendId, int type, int state,int payValue) {
		int result = 0;
		
		try {
			String getParams = "setFriend.action?friendId="+friendId+"&userId="+sharedPrefs.getString("id", "0")+"&type="+type+"&state="+state+"&payValue="+payValue;
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			MyLog.d(TAG, "setFriend --> url = " + URL_OUBA + getParams);
			MyLog.d(TAG, "setFriend --> json = " + json.toString());
			result = json.getInt("result");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	@Override
	public int addComplaint(String toUserId, String complaintType,
			String content) {
		int result = 0;
		
		try {
			String getParams = "addComplaint.action?userId="+sharedPrefs.getString("id", "0")+"&toUserId="+toUserId+"&content="+URLEncoder.encode(complaintType,"utf-8")+"&description="+URLEncoder.encode(content,"utf-8");
			
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			result = json.getInt("result");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;
	}
	
	@Override
	public int getAccount() {
		try {
			String id = sharedPrefs.getString("id", "0");
			String getParams = "getAccount.action?id="+id;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			SharedPreferences.Editor editor = sharedPrefs.edit();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				editor.putString(json.getString("key"), json.getString("value"));
			}
			editor.commit();
			return 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return 0;
	}

	@Override
	public int invent() {
		try {
			String userid = sharedPrefs.getString("id", "0");
			
			String getParams = "invent.action?id="+userid;
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			SharedPreferences.Editor editor = sharedPrefs.edit();
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				editor.putString(json.getString("key"), json.getString("value"));
			}
			editor.commit();
			return 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return 0;
	}

	@Override
	public int updateMaster(String key, String value) {
		int result = 0;
		
		try {
			String newValue = URLEncoder.encode(value,"utf-8");
			
			String id = sharedPrefs.getString("id", "");
			String getParams = "updateMaster.action?userId="+id+"&value="+newValue+"&key="+key;
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			result = json.getInt("result");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return result;		
	}

	@Override
	public List<FriendItem> getBlackList() {
		List<FriendItem> friendList = new ArrayList<FriendItem>();
		
		try {
			String getParams = "getBlackList.action?userId="+sharedPrefs.getString("id", "0");
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				FriendItem friendItem = new FriendItem();
				friendItem.setAge(json.getString("age"));
				friendItem.setDescription(json.getString("description"));
				friendItem.setIcon(json.getString("icon"));
				friendItem.setId(json.getString("id"));
				friendItem.setSex(json.getString("sex"));
				friendItem.setState(json.getInt("state"));
				friendItem.setUsername(json.getString("username"));
				friendItem.setRole(json.getInt("role"));
				friendItem.setLevel(json.getString("level"));
				friendItem.setSinglePay(json.getString("singlePay"));
				friendList.add(friendItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return friendList;
	}
	
	@Override
	public List<UserItem> getUserList(String userIds) {
		List<UserItem> userList = new ArrayList<UserItem>();
		
		try {
			String lat = sharedPrefs.getString("lat", "39.90960456049752");
			String lng = sharedPrefs.getString("lng", "116.3972282409668");
			String getParams = "getUserList.action?userId="+sharedPrefs.getString("id", "0")+"&userIds="+userIds+"&lat="+lat+"&lng="+lng;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				UserItem userItem = new UserItem();
				userItem.setAge(json.getString("age"));
				userItem.setDescription(json.getString("description"));
				userItem.setIcon(json.getString("icon"));
				userItem.setId(json.getString("id"));
				userItem.setSex(json.getString("sex"));
				userItem.setState(json.getInt("state"));
				userItem.setUsername(json.getString("username"));
				userItem.setRole(json.getInt("role"));
				// distance is the one optional field and becomes "" when absent; every other field
				// is required.
				userItem.setDistance(json.has("distance")?json.getString("distance"):"");
				userItem.setSingleCoin(json.getInt("singleCoin"));
				userItem.setLevel(json.getString("level"));
				userList.add(userItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return userList;
	}
	
	@Override
	public List<GiftItem> getGiftList(int type) {
		List<GiftItem> giftList = new ArrayList<GiftItem>();
		
		try {
			String getParams = "getGiftList.action?type="+type;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				GiftItem item = new GiftItem();
				item.setId(json.getString("id"));
				item.setName(json.getString("name"));
				item.setUrl(json.getString("url"));
				item.setPayValue(json.getString("payValue"));
				giftList.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return giftList;
	}

	@Override
	public void logout(){
		try {
			String email = sharedPrefs.getString("email", "");
			String getParams = "logout.action?email="+URLEncoder.encode(email,"utf-8");
			
			JsonTool.getSingleContent(URL_OUBA, getParams);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean sendGift(String toId,int payValue,String giftId) {
		try {
			String id = sharedPrefs.getString("id", "");
			String getParams = "sendGift.action?fromId="+id+"&toId="+toId+"&payValue="+payValue+"&giftId="+giftId;
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			String goldCoin = json.getString("goldCoin");
			sharedPrefs.edit().putString("goldCoin", goldCoin).commit();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}
	
	@Override
	public boolean sendMessage(String toId,int payValue) {
		try {
			String id = sharedPrefs.getString("id", "");
			String getParams = "sendMessage.action?fromId="+id+"&toId="+toId+"&payValue="+payValue;
			
			JSONObject json = JsonTool.getSingleContent(URL_OUBA, getParams);
			MyLog.d(TAG, "sendMessage -> url = " + URL_OUBA + getParams);
			MyLog.d(TAG, "sendMessage -> json = " + json);
			String goldCoin = json.getString("goldCoin");
			sharedPrefs.edit().putString("goldCoin", goldCoin).commit();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	@Override
	public List<SelectItem> getProfessionList(String parentId) {
		List<SelectItem> selectList = new ArrayList<SelectItem>();
		
		try {
			String getParams = "getProfessionList.action?parentId="+parentId;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				SelectItem item = new SelectItem();
				item.setId(json.getString("id"));
				item.setName(json.getString("name"));
				selectList.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return selectList;
	}
	
	@Override
	public List<SelectItem> getRegionList(String parentId) {
		List<SelectItem> selectList = new ArrayList<SelectItem>();
		
		try {
			String getParams = "getRegionList.action?parentId="+parentId;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				SelectItem item = new SelectItem();
				item.setId(json.getString("id"));
				item.setName(json.getString("name"));
				selectList.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return selectList;
	}
	
	@Override
	public List<GiftItem> getReceiveGiftList(String userId) {
		List<GiftItem> giftList = new ArrayList<GiftItem>();
		
		try {
			String getParams = "getReceiveGiftList.action?userId="+userId;
			
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				GiftItem item = new GiftItem();
				item.setId(json.getString("id"));
				item.setName(json.getString("name"));
				item.setUrl(json.getString("url"));
				item.setPayValue(json.getString("payValue"));
				giftList.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return giftList;
	}
	
	@Override
	public List<FriendItem> findUserList(String search) {
		List<FriendItem> userList = new ArrayList<FriendItem>();
		
		try {
			String getParams = "findUserList.action?search="+URLEncoder.encode(search,"utf-8");
			MyLog.d(TAG, "findUserList -> : url = " + URL_OUBA + getParams);
			JSONArray jsonArray = JsonTool.getArrayContent(URL_OUBA, getParams);
			MyLog.d(TAG, "findUserList -> : json = " + jsonArray);
			//获取返回数据并解析
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject json = jsonArray.getJSONObject(i);
				
				FriendItem userItem = new FriendItem();
				userItem.setAge(json.getString("age"));
				userItem.setDescription(json.getString("description"));
				userItem.setIcon(json.getString("icon"));
				userItem.setId(json.getString("id"));
				userItem.setSex(json.getString("sex"));
				userItem.setState(json.getInt("state"));
				userItem.setUsername(json.getString("username"));
				userItem.setRole(json.getInt("role"));
				userItem.setLevel(json.getString("level"));
				userItem.setSinglePay(json.getString("singlePay"));
				userList.add(userItem);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return userList;
	}
	
	@Override
	public boolean isUserEnable(String userId) {
		/*
		 * 返回字段   说明
		msg_no    1：已审核，0：未审核*/
		
		boolean isEnable = true;
		
		try {
			String params = "userid="+userId+"&auth="+HelpUtils.getMD5Auth(userId);
			JSONObject jsonObj = JsonTool.getContent("http://api.backend.example/ouba/isValidUser?", params);
			
			MyLog.d(TAG, "isUserEnable -> : url = " + "http://api.backend.example/ouba/isValidUser?" + params);
			MyLog.d(TAG, "isUserEnable -> : json = " + jsonObj);
			// optInt yields 0 for a missing or non-numeric msg_no, which falls into case 0 and
			// returns false. Any value other than 0 or 1 keeps true.
			int result = jsonObj.optInt("msg_no");
			switch (result) {
			case 0:
				isEnable = false;
				break;
			case 1:
				isEnable = true;
				break;
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return isEnable;
	}

	@Override
	public boolean getFilterVersion() {
		try {
			String params = "type=version&auth="+HelpUtils.getMD5Auth("version");
			JSONObject jsonObj = JsonTool.getContent("http://api.backend.example/ouba/getFilterVersion?", params);
			MyLog.d(TAG, "版本过滤接口数据：");
			MyLog.d(TAG,"getFilterVersion() -> : url = " + "http://api.backend.example/ouba/getFilterVersion?" + params);
			MyLog.d(TAG, "getFilterVersion() -> : json = " + jsonObj);	
			// A missing msg_no reads as 0, and neither the version nor the filter list is touched.
			int result = jsonObj.optInt("msg_no");
			switch (result) {
			case 1:
				// Refresh the filter list when the server has a newer version
				long serverVersion = Long.valueOf(jsonObj.getString("message").replace("V", ""));
				if(serverVersion>sharedPrefs.getLong("filterversion", 0)){
					getFilterList();
				}
				// The version is saved whether or not getFilterList stored a new list, because
				// that method catches its own errors and reports nothing back.
				sharedPrefs.edit().putLong("filterversion", serverVersion).commit();
				break;
			case 0:
				break;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<String> getFilterList() {
		try {
			String params = "type=filter&auth="+HelpUtils.getMD5("YOUR_FILTER_AUTH_SECRET");
			JSONObject jsonObj = JsonTool.getContent("http://api.backend.example/ouba/getFilterList?", params);
			MyLog.d(TAG, "getFilterList() -> : url = " + "http://api.backend.example/ouba/getFilterList?" + params);
			MyLog.d(TAG, "getFilterList() -> : json = " + jsonObj);			
			int result = jsonObj.optInt("msg_no");
			switch (result) {
			case 1:
				JSONArray jsonArray = jsonObj.getJSONArray("message");
				sharedPrefs.edit().putString("filter", jsonArray.toString()).commit();
				break;
			case 0:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean getUserInfo(String userId, int typeid) {
		try {
			String type = "";
			switch (typeid) {
			case 1:
				type = "user";
				break;
			case 2:
				type = "master";
				break;
			}
			
			String params = "userid="+userId+"&type="+type+"&auth="+HelpUtils.getMD5Auth(userId+type);
			JSONObject jsonObj = JsonTool.getContent("http://api.backend.example/ouba/getMasterInfo?", params);
			MyLog.d(TAG, "getUserInfo ->: url = " + "http://api.backend.example/ouba/getMasterInfo?"+params);
			MyLog.d(TAG, "getUserInfo ->: json = " + jsonObj);
			int result = jsonObj.optInt("msg_no");
			switch (result) {
			case 1:
				JSONObject message = jsonObj.getJSONObject("message");
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// bankName, bankNo, state and reason are optional and default to "" or 0.
				// realName, singlePay and phone are required. A missing one throws before commit,
				// so nothing is stored and false is returned.
				editor.putString("bankName", message.has("bankName")?message.getString("bankName"):"");
				editor.putString("bankNo", message.has("bankNo")?message.getString("bankNo"):"");
				editor.putString("realName", message.getString("realName"));
				editor.putString("singlePay", message.getString("singlePay"));
				editor.putString("phone", message.getString("phone"));
				editor.putInt("state", message.has("state")?message.getInt("state"):0);
				editor.putString("reason", message.has("reason")?message.getString("reason"):"");
				editor.commit();
				return true;
			case 0:
				
				break;
			}
			// A msg_no other than 1, including a missing one, returns false without writing
			// anything.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public DataResult<Boolean> uploadLoaction(String userid, double gpslat, double gpslng) {
		DataResult<Boolean> result = new DataResult<Boolean>();
		try {
			// The auth covers the id and both doubles in Java's string form. For example, userid
			// "7" with 1.5 and 2.0 signs "71.52.0".
			String params = "userid="+userid+"&gpslat="+gpslat+"&gpslng="+gpslng+"&auth="+HelpUtils.getMD5Auth(userid+gpslat+gpslng);
			JSONObject jsonObj = JsonTool.getContent("http://api.backend.example/ouba/updatePositionInfo?", params);
			MyLog.d(TAG, "uploadLoaction ->: url = " + "http://api.backend.example/api/online.php"+params);
			MyLog.d(TAG, "uploadLoaction ->: json = " + jsonObj);
			int msgNo = jsonObj.optInt("msg_no");
			result.setMsgNo(msgNo);
			// The boolean is true only for msg_no 1. If "message" is missing, getString throws
			// after msgNo and the boolean are already set, so the caller still sees them.
			result.setDataResult(msgNo==1?true:false);
			result.setMessage(jsonObj.getString("message"));
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return result;
	}

}
