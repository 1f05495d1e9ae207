/*
 * Stores chat messages in the CHAT table and one summary row per user and friend pair in the
 * RECENT table, through a DatabaseOpenHelper that all instances share. sending and receive insert
 * a message, then update or insert the pair's RECENT row after checking isExistRecent. receive
 * raises the unread count through the private unread lookup, while sending and read set it to 0.
 * recent and unread list those summaries newest first by ORDERLEVEL. Each data method locks on the
 * instance and logs and swallows exceptions, returning an empty list, 0 or false instead.
 */
package com.landario.ouba.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.bean.RecentItem;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.tool.TimeTool;
import com.landario.ouba.util.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * sqlite操作
 */
public class ChatDaoImpl implements ChatDao
{
	/**
	 * The class name tag
	 */
	private static final String TAG = "ChatDaoImpl";

	/**
	 * Writer and reader both come from the shared helper in the constructor and are kept for the
	 * instance's lifetime; writes go through the writer, queries through the reader.
	 */
	private SQLiteDatabase sqliteDatabaseWriter;
	
	private SQLiteDatabase sqliteDatabaseReader;
	
	/**
	 * Static so every instance shares one helper, created lazily by getDatabaseOpenHelperInstance.
	 */
	private static DatabaseOpenHelper databaseOpenHelper;
	
	public ChatDaoImpl(Context context){
		sqliteDatabaseWriter = getDatabaseOpenHelperInstance(context).getWritableDatabase();
		sqliteDatabaseReader = getDatabaseOpenHelperInstance(context).getReadableDatabase();
	}
	
	/**
	 * Locks on the class so concurrent first calls create only one helper; the first caller's
	 * context is kept and later contexts are ignored.
	 */
	public static DatabaseOpenHelper getDatabaseOpenHelperInstance(Context cx){
		synchronized (ChatDaoImpl.class) {
			if ( databaseOpenHelper == null) {
				databaseOpenHelper = new DatabaseOpenHelper(cx);
			}
			return databaseOpenHelper;
		}
	}

	@Override
	public void sending(final ChatItem entity) {
		// The lock is on this instance, so it orders calls through one ChatDaoImpl but not across
		// separate instances, even though they share the helper.
		synchronized (this) {
			try {
    			MyLog.d(TAG, "sending...");

				ContentValues contentValues = new ContentValues();
				contentValues.put("ID", entity.getId());
				contentValues.put("ADDTIME", entity.getAddTime());
				contentValues.put("MCONTENT", entity.getmContent());
				contentValues.put("MSTATE", entity.getmState());
				contentValues.put("MTYPE", entity.getmType());
				contentValues.put("USERID", entity.getUserId());
				contentValues.put("FRIENDID", entity.getFriendId());
				contentValues.put("SENDERID", entity.getSenderId());
				contentValues.put("MFILENAME", entity.getmFileName());
				contentValues.put("MFILESIZE", entity.getFileSize());

				contentValues.put("PTYPE", entity.getpType());
				contentValues.put("PVALUE", entity.getpValue());
				contentValues.put("PID", entity.getpId());
				contentValues.put("PGIFT", entity.getpGift());
				// insert reports a failure such as a duplicate ID by returning -1 rather than
				// throwing, so the RECENT update below still runs in that case.
				sqliteDatabaseWriter.insert("CHAT", "", contentValues);

				contentValues = new ContentValues();
				contentValues.put("MCONTENT", entity.getmContent());
				contentValues.put("ADDTIME", entity.getAddTime());
				// ORDERLEVEL is the time of storing, not the message's ADDTIME, so recent() sorts
				// conversations by when this device last wrote to them.
				contentValues.put("ORDERLEVEL", TimeTool.getCurrentDateAndTimeStr());
				// A message the user sends resets the pair's unread count to 0.
				contentValues.put("UNREADCOUNT", 0);

				final String userId = entity.getUserId();
				final String friendId = entity.getFriendId();

				// isExistRecent takes the same reentrant lock, so the check and the following
				// write are not interleaved with other calls on this instance.
				if (isExistRecent(userId, friendId)) {
    				sqliteDatabaseWriter.update("RECENT", contentValues, "USERID = ? AND FRIENDID = ?", new String[] { userId,
    						friendId });
				} else {
					contentValues.put("USERID", userId);
					contentValues.put("FRIENDID", friendId);
    				sqliteDatabaseWriter.insert("RECENT", "", contentValues);
				}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	@Override
	public List<ChatItem> getSending() {
		synchronized (this) {
			List<ChatItem> entityList = new ArrayList<ChatItem>();
			
			try {
				// Selects messages whose MSTATE is 1 or 2, ordered by ID; cursor columns are read
				// by position, so the indexes below must follow this projection's order.
				Cursor cursor = sqliteDatabaseReader.query("CHAT", new String[] { "ID", "ADDTIME", "MCONTENT", "MSTATE", "MTYPE", 
					"USERID", "FRIENDID", "SENDERID", "MFILENAME", "MFILESIZE", "PTYPE", "PVALUE", "PID", "PGIFT" }, "MSTATE = ? OR MSTATE = ?", new String[]{String.valueOf(2), String.valueOf(1)}, null, null, "ID", null);
				
				while (cursor.moveToNext()) {
					ChatItem chatEntity = new ChatItem();
					chatEntity.setId(cursor.getString(0));
					chatEntity.setAddTime(cursor.getString(1));
					chatEntity.setmContent(cursor.getString(2));
					chatEntity.setmState(cursor.getInt(3));
					chatEntity.setmType(cursor.getInt(4));
					chatEntity.setUserId(cursor.getString(5));
					chatEntity.setFriendId(cursor.getString(6));
					chatEntity.setSenderId(cursor.getString(7));
					chatEntity.setmFileName(cursor.getString(8));
					chatEntity.setmFileSize(cursor.getString(9));
					chatEntity.setpType(cursor.getInt(10));
					chatEntity.setpValue(cursor.getInt(11));
					chatEntity.setpId(cursor.getString(12));
					chatEntity.setpGift(cursor.getString(13));

					entityList.add(chatEntity);
				}
				
				if (!cursor.isClosed()) {
					cursor.close();
				}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return entityList;
		}
		
	}

	@Override
	public void receive(final ChatItem entity) {
		synchronized (this) {
			try {
    			MyLog.d(TAG, "receive...");

				ContentValues contentValues = new ContentValues();
				contentValues.put("ID", entity.getId());
				contentValues.put("ADDTIME", entity.getAddTime());
				contentValues.put("MCONTENT", entity.getmContent());
				contentValues.put("MSTATE", entity.getmState());
				contentValues.put("MTYPE", entity.getmType());
				contentValues.put("USERID", entity.getUserId());
				contentValues.put("FRIENDID", entity.getFriendId());
				contentValues.put("SENDERID", entity.getSenderId());
				contentValues.put("MFILENAME", entity.getmFileName());
				contentValues.put("MFILESIZE", entity.getFileSize());

				// Received messages get fixed defaults for the four P columns instead of the
				// entity's values.
				contentValues.put("PTYPE", 0);
				contentValues.put("PVALUE", 0);
				contentValues.put("PID", "");
				contentValues.put("PGIFT", "");

				sqliteDatabaseWriter.insert("CHAT", "", contentValues);

				contentValues = new ContentValues();
				contentValues.put("MCONTENT", entity.getmContent());
				contentValues.put("ADDTIME", entity.getAddTime());
				contentValues.put("ORDERLEVEL", TimeTool.getCurrentDateAndTimeStr());

				final String userId = entity.getUserId();
				final String friendId = entity.getFriendId();
				
				if (isExistRecent(userId, friendId)) {
					// Read-then-write increment: an existing count of 3 becomes 4, while a new
					// pair starts at 1 in the branch below.
					contentValues.put("UNREADCOUNT", unread(userId, friendId) + 1);
    				sqliteDatabaseWriter.update("RECENT", contentValues, "USERID = ? AND FRIENDID = ?", new String[] { userId,
    						friendId });
				} else {
					contentValues.put("USERID", userId);
					contentValues.put("FRIENDID", friendId);
					contentValues.put("UNREADCOUNT", 1);
    				sqliteDatabaseWriter.insert("RECENT", "", contentValues);
				}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
		
	}

	@Override
	public void confirm(final String id, final int state) {
		synchronized (this) {
			try {
    			MyLog.d(TAG, "confirm...");

    			final ContentValues contentValues = new ContentValues();
    			contentValues.put("MSTATE", state);

				// Matches by message ID only; an unknown ID updates no rows and raises nothing.
				sqliteDatabaseWriter.update("CHAT", contentValues, "ID = ?", new String[] { id });
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
		
	}

	@Override
	public void resetAll(final String originContent, final String content) {
		synchronized (this) {
			try {
    			MyLog.d(TAG, "reset...");

    			final ContentValues contentValues = new ContentValues();
				contentValues.put("MCONTENT", content);

				// Replaces the content of every CHAT row whose MCONTENT equals originContent
				// exactly, across all conversations; RECENT summaries keep their old text.
				sqliteDatabaseWriter.update("CHAT", contentValues, "MCONTENT = ?", new String[] { originContent });
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void reset(final String id, final String content) {
		synchronized (this) {
			try {
    			MyLog.d(TAG, "reset...");

    			final ContentValues contentValues = new ContentValues();
				contentValues.put("MCONTENT", content);

				sqliteDatabaseWriter.update("CHAT", contentValues, "ID = ?", new String[] { id });
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void delete(final String id) {
		synchronized (this) {
			try {
    			MyLog.d(TAG, "delete...");

				sqliteDatabaseWriter.delete("CHAT", "ID = ?", new String[] { id });
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
		
	}

	@Override
	public List<ChatItem> read(final String userId, final String friendId, final int startResult, final int maxResult) {
		synchronized (this) {
			MyLog.d(TAG, "read...");
			final List<ChatItem> entityList = new ArrayList<ChatItem>();
			
			try {
    			// The limit string takes SQLite's "offset,count" form; e.g. startResult 20 and
    			// maxResult 10 return the pair's 21st to 30th messages in ID order. The P columns
    			// are not loaded here.
    			final Cursor cursor = sqliteDatabaseReader.query("CHAT", new String[] { "ID", "ADDTIME", "MCONTENT", "MSTATE", 
    				"MTYPE", "USERID", "FRIENDID", "SENDERID", "MFILENAME", "MFILESIZE" }, "USERID = ? AND FRIENDID = ?", new String[] { userId, friendId }, null, null, "ID", startResult + "," + maxResult);
    			
    			while (cursor.moveToNext()) {
					final ChatItem chatEntity = new ChatItem();
					chatEntity.setId(cursor.getString(0));
					chatEntity.setAddTime(cursor.getString(1));
					chatEntity.setmContent(cursor.getString(2));
					chatEntity.setmState(cursor.getInt(3));
					chatEntity.setmType(cursor.getInt(4));
					chatEntity.setUserId(cursor.getString(5));
					chatEntity.setFriendId(cursor.getString(6));
					chatEntity.setSenderId(cursor.getString(7));
					chatEntity.setmFileName(cursor.getString(8));
					chatEntity.setmFileSize(cursor.getString(9));

					entityList.add(chatEntity);
				}

				// Reading any page, even an empty one, marks the conversation as read by zeroing
				// its unread count.
				final ContentValues contentValues = new ContentValues();
				contentValues.put("UNREADCOUNT", 0);
    			sqliteDatabaseWriter.update("RECENT", contentValues, "USERID = ? AND FRIENDID = ?", new String[] { userId,
    					friendId });

    			if (!cursor.isClosed()) {
    				cursor.close();
    			}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return entityList;
		}
		
	}

	@Override
	public int count(final String userId, final String friendId) {
		synchronized (this) {
			int countResult = 0;
			
			try {
				final Cursor cursor = sqliteDatabaseReader.query("CHAT", new String[] { "COUNT(*)" }, "USERID = ? AND FRIENDID = ?", new String[] { userId, friendId },
					null, null, null);
				
				// COUNT(*) always yields one row, so 0 remains only when the query fails.
				if (cursor.moveToNext()) {
					countResult = cursor.getInt(0);
				}
				
				if (!cursor.isClosed()) {
					cursor.close();
				}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return countResult;
		}
		
	}

	@Override
	public void clear(final String userId, final String friendId) {
		synchronized (this) {
			try {
    			// MFILENAME <> '' excludes both empty and NULL file names, since a comparison with
    			// NULL is not true in SQL.
    			final Cursor cursor = sqliteDatabaseReader.query("CHAT", new String[] { "MFILENAME" }, "USERID = ? AND FRIENDID = ? AND MFILENAME <> ''", new String[] { userId, friendId },
    				null, null, null);
    			
    			while (cursor.moveToNext()) {
    				final String fileName = cursor.getString(0);
    				// Attachment files sit under Constants.CAHCE_FILE with an .enc suffix; a file
    				// that does not exist is skipped.
    				final File file = new File(Constants.CAHCE_FILE + fileName + ".enc");
    				
    				if (file.exists()) {
    					file.delete();
    				}
    			}
    			
    			if (!cursor.isClosed()) {
    				cursor.close();
    			}
    			
				// Messages are deleted only after their files; the pair's RECENT row is left in
				// place.
				sqliteDatabaseWriter.delete("CHAT", "USERID = ? AND FRIENDID = ?", new String[] { userId, friendId });
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public List<RecentItem> recent(final String userId) {
		synchronized (this) {
			final List<RecentItem> entityList = new ArrayList<RecentItem>();
			
			try {
    			final Cursor cursor = sqliteDatabaseReader.query("RECENT", new String[] { "FRIENDID", "MCONTENT", "ADDTIME", "UNREADCOUNT" }, "USERID = ?", new String[] { userId }, null, null,
    				"ORDERLEVEL DESC", null);
    			
    			while (cursor.moveToNext()) {
					final RecentItem recentEntity = new RecentItem();
					// The FRIENDID column goes into the item's userId field, so each item's userId
					// names the other party.
					recentEntity.setUserId(cursor.getString(0));
					recentEntity.setmContent(cursor.getString(1));
					recentEntity.setAddTime(cursor.getString(2));
					recentEntity.setUnreadCount(cursor.getInt(3));

					entityList.add(recentEntity);
				}

    			if (!cursor.isClosed()) {
    				cursor.close();
    			}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return entityList;
		}
	}

	@Override
	public List<RecentItem> unread(final String userId) {
		synchronized (this) {
			final List<RecentItem> entityList = new ArrayList<RecentItem>();
			
			try {
    			// Same as recent, but limited to pairs with a positive unread count.
    			final Cursor cursor = sqliteDatabaseReader.query("RECENT", new String[] { "FRIENDID", "MCONTENT", "ADDTIME",
    				"UNREADCOUNT" }, "USERID = ? AND UNREADCOUNT > 0", new String[] { userId }, null, null, "ORDERLEVEL DESC", null);
    			
    			while (cursor.moveToNext()) {
					final RecentItem recentEntity = new RecentItem();
					recentEntity.setUserId(cursor.getString(0));
					recentEntity.setmContent(cursor.getString(1));
					recentEntity.setAddTime(cursor.getString(2));
					recentEntity.setUnreadCount(cursor.getInt(3));

					entityList.add(recentEntity);
				}

    			if (!cursor.isClosed()) {
    				cursor.close();
    			}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return entityList;
		}
	}

	/**
	 * Unread count of the recent entry for this user and friend
	 */
	private int unread(final String userId, final String friendId) {
		synchronized (this) {
			int unreadCount = 0;
			
			try {
    			// Returns 0 when the pair has no RECENT row.
    			final Cursor cursor = sqliteDatabaseReader.query("RECENT", new String[] { "UNREADCOUNT" }, "USERID = ? AND FRIENDID = ?", new String[] { userId, friendId }, null, null,
    				null);
    			
    			if (cursor.moveToNext()) {
					unreadCount = cursor.getInt(0);
				}
    			
    			if (!cursor.isClosed()) {
    				cursor.close();
    			}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return unreadCount;
		}
		
	}

	/**
	 * Whether a recent entry exists for this user and friend
	 */
	private boolean isExistRecent(final String userId, final String friendId) {
		synchronized (this) {
			boolean isExist = false;
			
			try {
				final Cursor cursor = sqliteDatabaseReader.query("RECENT", new String[] { "FRIENDID" }, "USERID = ? AND FRIENDID = ? ", new String[] { userId, friendId }, null,
					null, null);
				// True when at least one RECENT row matches the pair.
				isExist = cursor.moveToNext();
				
				if (!cursor.isClosed()) {
					cursor.close();
				}
			} catch (final Exception e) {
    			MyLog.e(TAG, e.getMessage(), e);
			}
			
			return isExist;
		}
	}
}
