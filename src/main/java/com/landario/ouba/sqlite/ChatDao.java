/*
 * Declares the chat storage contract: saving sent and received messages, updating their state or
 * content, deleting, paging and counting a conversation's messages, and listing recent and unread
 * conversation summaries for a user.
 */
package com.landario.ouba.sqlite;

import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.bean.RecentItem;

import java.util.List;

public interface ChatDao {

	public void sending(ChatItem obj);

	public List<ChatItem> getSending();

	public void receive(ChatItem obj);

	public void confirm(String id, int state);

	public void resetAll(String originContent, String content);

	public void reset(String id, String content);

	public void delete(String id);

	public List<ChatItem> read(String userId, String friendId, int startResult, int maxResult);

	public int count(String userId, String friendId);

	public void clear(String userId, String friendId);

	public List<RecentItem> recent(String userId);

	public List<RecentItem> unread(String userId);
}
