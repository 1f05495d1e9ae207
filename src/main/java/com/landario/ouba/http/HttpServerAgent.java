/*
 * Declares fetches that each take a request URL and return the parsed reply wrapped in a
 * DataResult typed by what the reply holds.
 */
package com.landario.ouba.http;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.SelectItem;

import java.util.List;
import java.util.Map;

public interface HttpServerAgent {
    public DataResult<Boolean> netBoolean(String url, int whoParse);

    /**
     * The int picks what the parser extracts and the Context is handed on to it; the
     * implementation names this parameter whoParse.
     */
    public DataResult<Integer> netInteger(String url, int what, Context context);

    public DataResult<List<NearItem>> netFindFriendList(String url);

    public DataResult<List<FriendItem>> netMyFriendList(String url);

    public DataResult<List<String>> netStringList(String url);

    public DataResult<Map<String, String>> netMap(String url);

    public DataResult<List<SelectItem>> netProfessionList(String url);

    public DataResult<List<GiftItem>> netGetGiftList(String url);
}
