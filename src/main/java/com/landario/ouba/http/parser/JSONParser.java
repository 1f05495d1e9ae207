/*
 * Turns server JSON replies into app values: msg_no result flags, a gold-coin amount, lists of
 * gift, selectable and nearby-user beans, and a login profile saved to the SHARE_PREFERENCES
 * store. getIntegerSwitch and getBooleanSwitch route a caller-supplied type constant to one
 * parser. getBooleanUsual's msg_no == 1 test gates getSendGifGoldCoinParser. The parsers that read
 * required fields catch JSONException themselves, print the stack trace and return a default (0 or
 * the items parsed so far), so callers never see the exception.
 */
package com.landario.ouba.http.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.util.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * JSON field holding the result code
	 */
	private static final String JSON_FIELD_MSG_NO = "msg_no";

	/**
	 * Type selector for getBooleanSwitch; it picks the msg_no == 1 test.
	 */
	public static final int PARSER_BOOLEAN_USUAL_TYPE = 0;

	/**
	 * Type selectors for getIntegerSwitch; a value with no case in that switch is not parsed and
	 * gives 0.
	 */
	public static final int LOGIN_INTEGER_TYPE = 0;
	public static final int UPDATE_MASTER_INTEGER_TYPE = 1;
	public static final int PUBLIC_INTEGER_TYPE = 2;
	public static final int  SEND_GIF_INTEGER_TYPE = 3;

	/**
	 * optInt yields 0 when msg_no is absent or not numeric, so only a value of 1 counts as
	 * success; e.g. {"msg_no":0} and {} both give false.
	 */
	private static boolean getBooleanUsual(JSONObject jsonObject) {
		int _msg_no = jsonObject.optInt(JSON_FIELD_MSG_NO);
		if (_msg_no == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static int getIntegerSwitch(JSONObject jsonObject, int mType, Context context) {
		int _result = 0;
		switch(mType) {
			case LOGIN_INTEGER_TYPE:
				_result = getLogin(jsonObject, context);
				break;
			case PUBLIC_INTEGER_TYPE:
				_result = getIntegerPublicParser(jsonObject);
				break;
			case SEND_GIF_INTEGER_TYPE:
				_result = getSendGifGoldCoinParser(jsonObject);
			default:
				break;
		}

		return _result;
	}

	/**
	 * Only PARSER_BOOLEAN_USUAL_TYPE is handled; any other mType returns false without reading the
	 * object.
	 */
	public static boolean getBooleanSwitch(JSONObject jsonObject, int mType) {
		boolean _result = false;
		switch (mType) {
			case PARSER_BOOLEAN_USUAL_TYPE:
				_result = getBooleanUsual(jsonObject);
				break;
			default:
				break;
		}
		return _result;

	}


	/**
	 * Get the goldCoin value of the message object when msg_no is 1
	 */
	public static int getSendGifGoldCoinParser(JSONObject jsonObject) {
		// Stays 0 for a null object, a msg_no other than 1, or a missing message object or
		// goldCoin field; e.g. {"msg_no":1,"message":{"goldCoin":50}} returns 50.
		int _goldCoin = 0;
		if (null != jsonObject){
			try {
				if (getBooleanUsual(jsonObject)) {
					JSONObject message = jsonObject.getJSONObject("message");
					_goldCoin = message.getInt("goldCoin");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _goldCoin;
	}

	/**
	 * Get the msg_no field of the json as an integer
	 */
	public static int getIntegerPublicParser(JSONObject jsonObject) {
		int _msg_no = 0;
		try {
			// getInt throws for a missing or non-numeric msg_no, which is caught so 0 is returned;
			// no null check precedes this call, so the object must not be null.
			_msg_no = jsonObject.getInt(JSON_FIELD_MSG_NO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _msg_no;
	}

	/**
	 * Copies the login profile into SHARE_PREFERENCES and returns 1 on success, 0 otherwise.
	 */
	public static int getLogin(JSONObject jsonObject, Context context) {
		int _resultFlag = 0;
		//Get the application of the preferences file editor object
		SharedPreferences _preferences = context.getSharedPreferences("SHARE_PREFERENCES",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _preferences.edit();
		try {
			// isLogin is only staged in the editor; if any getString below throws for a missing
			// field, commit is skipped, none of these values (isLogin included) are saved, and the
			// result stays 0.
			_editor.putBoolean("isLogin", true);
			_editor.putString("birthday", jsonObject.getString("birthday"));
			_editor.putString("chatDays", jsonObject.getString("chatDays"));
			_editor.putString("college", jsonObject.getString("college"));
			_editor.putString("company", jsonObject.getString("company"));
			_editor.putString("divideScale", jsonObject.getString("divideScale"));
			_editor.putString("goldCoin", jsonObject.getString("goldCoin"));
			_editor.putString("guestLevel", jsonObject.getString("guestLevel"));
			_editor.putString("hobby", jsonObject.getString("hobby"));
			_editor.putString("iconUrl", jsonObject.getString("iconUrl"));
			_editor.putString("id", jsonObject.getString("id"));
			_editor.putString("incomeNumber", jsonObject.getString("incomeNumber"));
			_editor.putString("incomeValue", jsonObject.getString("incomeValue"));
			_editor.putString("introduction", jsonObject.getString("introduction"));
			_editor.putString("masterLevel", jsonObject.getString("masterLevel"));
			_editor.putString("name", jsonObject.getString("name"));
			_editor.putString("payNumber", jsonObject.getString("payNumber"));
			_editor.putString("payValue", jsonObject.getString("payValue"));
			_editor.putString("profession", jsonObject.getString("profession"));
			_editor.putString("reciveGiftNumber", jsonObject.getString("reciveGiftNumber"));
			_editor.putString("reciveGiftValue", jsonObject.getString("reciveGiftValue"));
			_editor.putString("region", jsonObject.getString("region"));
			_editor.putString("role", jsonObject.getString("role"));
			_editor.putString("sendGiftNumber", jsonObject.getString("sendGiftNumber"));
			_editor.putString("sendGiftValue", jsonObject.getString("sendGiftValue"));
			_editor.putString("sex", jsonObject.getString("sex"));
			_editor.putString("signature", jsonObject.getString("signature"));
			_editor.putString("totalIncome", jsonObject.getString("totalIncome"));
			_editor.putString("totalPay", jsonObject.getString("totalPay"));
			_editor.commit();
			_resultFlag = 1;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return _resultFlag;
	}

	public static List<GiftItem> getGiftList(JSONArray jsonArray){
		List<GiftItem> _list = new ArrayList<GiftItem>();
		if (null != jsonArray){
			try {
				// A JSONException on any element ends the loop and the list keeps the items before
				// it; e.g. if the element at index 2 of 5 lacks payValue, two items are returned.
				for (int i = 0; i< jsonArray.length(); i++){
					JSONObject obj = jsonArray.getJSONObject(i);
					GiftItem gf = new GiftItem();
					gf.setId(obj.getString("id"));
					gf.setName(obj.getString("name"));
					gf.setUrl(obj.getString("url"));
					gf.setPayValue(obj.getString("payValue"));
					MyLog.d("BaseAsyncTask", "Gift toString = " + gf.toString());
					_list.add(gf);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _list;
	}

	/**
	 * Reads id and name pairs into SelectItem beans; a null array gives an empty list.
	 */
	public static List<SelectItem> getProfessionList(JSONArray array){
		List<SelectItem> list = new ArrayList<SelectItem>();
		if(null != array){
			try {
				for (int i = 0; i < array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					SelectItem item = new SelectItem();
					item.setId(obj.getString("id"));
					item.setName(obj.getString("name"));
					
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static List<NearItem> getFindFriendList(JSONArray array){
		List<NearItem> list = new ArrayList<NearItem>();
		try {
			if(null != array){
				for(int i =0; i <array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					NearItem item = new NearItem();
					item.setAge(obj.getString("age"));
					item.setDescription(obj.getString("description"));
					item.setIcon(obj.getString("icon"));
					item.setId(obj.getString("id"));
					item.setSex(obj.getString("sex"));
					item.setDistance(obj.getString("distance"));
					item.setUsername(obj.getString("username"));
					item.setGold(obj.getString("gold"));
					item.setHadImages(obj.getBoolean("hadImages"));
					// online and role go through getInt and hadImages through getBoolean, so
					// values those getters cannot convert raise JSONException just as a missing
					// field does.
					item.setOnline(obj.getInt("online"));
					item.setRole(obj.getInt("role"));
					item.setLevel(obj.getString("level"));
					item.setSinglePay(obj.getString("singlePay"));
					// An isBlack of 0 sets the black flag to true; any other number sets it to
					// false.
					item.setBlack(obj.getInt("isBlack") == 0);
					
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
