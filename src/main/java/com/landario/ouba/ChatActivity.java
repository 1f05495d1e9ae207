/*
 * Runs a one-to-one chat screen. It reads the peer's id, name, icon, sex and price from the
 * launching intent, keeps the newest 20 stored messages of the pair on screen, and lets the user
 * send text, faces, gifts, pursue requests, photos and voice clips. Each send first writes a
 * ChatItem through ChatDao and rereads the list. It then broadcasts an ordered "sendMessage"
 * intent at once or, for files, uploads on a worker thread and broadcasts after a successful
 * upload. Worker threads post codes to mHandler, which does all view, adapter and player work on
 * the main thread, while a proximity sensor moves voice playback between earpiece and speaker.
 */
package com.landario.ouba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.landario.ouba.adapter.ChatAdapter;
import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.sqlite.ChatDao;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.tool.FileTool;
import com.landario.ouba.tool.ImageTool;
import com.landario.ouba.tool.TimeTool;
import com.landario.ouba.util.HelpUtils;
import com.landario.ouba.util.HtmlContent;
import com.landario.ouba.util.MediaVoice;
import com.landario.ouba.util.MyLog;
import com.landario.ouba.view.ComplaintCustomDialog;
import com.landario.ouba.view.FaceDialog;
import com.landario.ouba.view.GiftDialog;
import com.landario.ouba.view.GiftDialog.OnGiftItemClick;
import com.landario.ouba.view.PursueDialog;
import com.landario.ouba.view.VoiceDialog;
import com.landario.ouba.view.VoiceDialog.VoiceCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the proximity SensorEventListener, registered in onResume and removed in onPause;
 * its own OnTouchListener method returns false and consumes nothing.
 */
public class ChatActivity extends BaseActivity implements OnTouchListener, SensorEventListener {
    private Context mContext = this;
    // 定义消息类型 0加载数据、1发送消息、2下载文件并打开、3播放语音、4拉黑成功、5操作失败
    private static final int LOADING = 0, SENDING = 1, SHOWING = 2, PLAYING = 3, BLACK_SUCCESS = 4, BLACK_ERROR = 5;
    // 听筒模式 6、扬声器模式 7、无模式 8(隐藏提醒信息)
    private static final int RECEIVER_MODE = 6, SPEAKER_MODE = 7, GONE_MODE = 8;
    //初始化确定数据
    private static final int INIT_DATA = 10;
    private AudioManager mAudioManager;// 系统音频管理

    private SensorManager mSensorManager;// 感应器管理
    private Sensor mProximity;
    private TableLayout menuLayout;// 菜单布局
    private ImageButton menuTextBtn;
    private ImageButton menuVoiceBtn;
// 文本输入
    private ViewSwitcher mInputViewSwitcher;

    private EditText mInputEditText;

    private InputMethodManager mInputMethodManager;

    // 语音按钮
    private VoiceDialog mVoiceDialog;
    private Button mVoiceButton;

    // 对话列表
    private ListView mChatListView;
    private ChatAdapter mChatAdapter;
    /**
     * Shared between loading() worker threads, which refill it, and mHandler's LOADING case, which
     * hands it to the adapter. Both sides lock on the list itself, so any new reader or writer
     * must take the same lock.
     */
    private List<ChatItem> mChatItemList = new ArrayList<ChatItem>();

    private LayoutInflater mLayoutInflater;

    private BroadcastReceiver mBroadcastReceiver;

    // 网络提示横幅
    private RelativeLayout netWarnLayout;
    // 警示栏
    private RelativeLayout chatWarnLayout;
    private TextView chatWarnContent;

    // 菜单栏
    private RelativeLayout mTopMenuRelativeLayout = null;
    private PopupWindow mPopupWindow = null;
    private ComplaintCustomDialog complaintCustomDialog = null;
    // 表情
    private FaceDialog mFaceDialog;
    // 礼物
    private GiftDialog mGiftDialog;
    private OnGiftItemClick mOnGiftItemClick;
    /**
     * Id of the gift tapped once in the gift dialog. The next tap on the same gift sends it and
     * sets this back to null.
     */
    private String tempGift;
    // 追求
    private PursueDialog mPursueDialog;
    private TextView pursueBtn;
    private SharedPreferences mSharedPreferences;
    private String friendId;
    // 是否是播放中
    private boolean mIsPlaying = false;
    // 是否是系统消息(如果是系统消息则只能读不能回复)
    private boolean mIsSystem = false;
    // 播放音频
    private MediaPlayer mMediaPlayer;
    private ChatDao mChatDao;
    /**
     * mFileName and mChatItem hold the list item last clicked. sendPlayMedia and the sensor-driven
     * replays read these fields, so a new click retargets any later replay.
     */
    private String mFileName = "";// 音频地址

    private ChatItem mChatItem = null;// 播放的对话
    private String id;
    private String friendIcon;
    private String icon;
    private String role;
    private String friendName;
    private String name;
    private String friendSex;
    /**
     * Per-message price in coins. It is filled from the intent, forced to 0 for role "1", and may
     * be rewritten by the worker thread in onCreate from the "singlePay" preference.
     */
    private int singleCoin;
    /**
     * Main-thread dispatcher. Worker threads build a Message with one of the codes above and an
     * optional obj, and each case below does the view, adapter or MediaPlayer part of that work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING:
                    // Same lock as in loading(), so the adapter never receives the list while it
                    // is half cleared.
                    synchronized (mChatItemList) {
                        mChatAdapter.setItems(mChatItemList);
                    }
                    break;
                //发送信息
                case SENDING:
                    Intent sendIntent = new Intent("com.landario.ouba.sendMessage");
                    // obj is the Bundle built by sendRecord or onActivityResult after a successful
                    // upload; its extras become the ordered sendMessage broadcast.
                    Bundle bundle = (Bundle) msg.obj;
                    sendIntent.putExtras(bundle);
                    // 发送广播
                    sendOrderedBroadcast(sendIntent, null);
                    //隐藏警告
                    chatWarnLayout.setVisibility(View.GONE);
                    break;
                case SHOWING:
                    // obj is a file name that the list-click thread has already downloaded into
                    // the cache folder.
                    Intent intent = new Intent(mContext, ChatImageActivity.class);
                    intent.putExtra("file_name", (String) msg.obj);
                    startActivity(intent);
                    break;
                case PLAYING:
                    try {
                        // obj is the ChatItem posted by sendPlayMedia. The clip is read from
                        // Constants.CAHCE_FILE plus that item's file name.
                        final ChatItem item = (ChatItem) msg.obj;
                        // 如果上一个正在播放则先停止
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                        // reset returns the player to its idle state, so setDataSource can be
                        // called again whether or not a clip was just stopped.
                        mMediaPlayer.reset();
                        // 设置播放路径
                        mMediaPlayer.setDataSource(Constants.CAHCE_FILE + item.getmFileName());
                        // prepare runs synchronously and throws for a missing or unreadable file.
                        // The catch below logs the error, and mIsPlaying keeps its previous value.
                        mMediaPlayer.prepare();
                        // 开始播放
                        mMediaPlayer.start();
                        // 标记
                        mIsPlaying = true;
                        // Markup for the idle and animated voice icons, one pair for outgoing
                        // (chatto) and one for incoming (chatfrom) messages. The listeners set
                        // below replace those of the previous clip and pick a pair by comparing
                        // the item's sender with the local user id.
                        final String toPlay = HtmlContent.getImageContent(R.drawable.chatto_voice_playing);
                        final String toPlaying = HtmlContent.getImageContent(R.drawable.chatto_voice_playing_f3);
                        final String fromPlay = HtmlContent.getImageContent(R.drawable.chatfrom_voice_playing);
                        final String fromPlaying = HtmlContent.getImageContent(R.drawable.chatfrom_voice_playing_f3);
                        // 播放完毕时触发
                        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MyLog.d(TAG, "MediaPlayer OnCompletion...");
                                // Passes the animated and idle markup of the matching direction to
                                // resetAll, then rereads the list.
                                if (item.getSenderId().equals(id)) {
                                    mChatDao.resetAll(toPlaying, toPlay);
                                } else {
                                    mChatDao.resetAll(fromPlaying, fromPlay);
                                }
                                loading(200);
                                // Restores the speaker route and normal mode, which
                                // onSensorChanged may have switched to in-call earpiece mode. It
                                // then clears the playing flag so proximity readings are ignored
                                // again.
                                mAudioManager.setSpeakerphoneOn(true);
                                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                                mIsPlaying = false;
                            }
                        });
                        // 播放跳转结束时触发
                        mMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                MyLog.d(TAG, "MediaPlayer onSeekComplete...");
                                if (item.getSenderId().equals(id)) {
                                    mChatDao.resetAll(toPlaying, toPlay);
                                } else {
                                    mChatDao.resetAll(fromPlaying, fromPlay);
                                }
                                loading(200);
                            }
                        });
                        mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                MyLog.d(TAG, "MediaPlayer onError...");
                                if (item.getSenderId().equals(id)) {
                                    mChatDao.resetAll(toPlaying, toPlay);
                                } else {
                                    mChatDao.resetAll(fromPlaying, fromPlay);
                                }
                                loading(200);
                                // Returning false makes MediaPlayer call the completion listener
                                // after the error as well, which restores the audio route and
                                // clears mIsPlaying.
                                return false;
                            }
                        });
                        // 准备播放时触发
                        mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                MyLog.d(TAG, "MediaPlayer onPrepared...");
                                // Sets the animated markup of the matching direction on this one
                                // item through reset, then rereads the list.
                                if (item.getSenderId().equals(id)) {
                                    mChatDao.reset(item.getId(), toPlaying);
                                } else {
                                    mChatDao.reset(item.getId(), fromPlaying);
                                }
                                loading(LOADING);
                            }
                        });
                    } catch (Exception e) {
                        MyLog.e(TAG, e.getMessage(), e);
                    }
                    break;
                case BLACK_SUCCESS:
				// 跳转黑名单页
                    Intent blackIntent = new Intent(mContext, BlackActivity.class);
                    // After a successful block, the blacklist page is started and this chat is
                    // finished, so back does not return to the blocked peer.
                    startActivity(blackIntent);
                    finish();
                    toast("拉黑举报成功", Toast.LENGTH_SHORT);
                    break;
                case BLACK_ERROR:
                    toast("对不起，操作失败", Toast.LENGTH_SHORT);
                    break;
                // Posted by onSensorChanged. Each mode switch shows the banner and calls
                // sendPlayMedia, which downloads the last clicked clip and plays it again from the
                // start on the new route. GONE_MODE, posted 1000 ms later, hides the banner.
                case RECEIVER_MODE:
                    chatWarnLayout.setVisibility(View.VISIBLE);
                    chatWarnContent.setText("已切换为听筒播放模式");
                    sendPlayMedia();
                    break;
                case SPEAKER_MODE:
                    chatWarnLayout.setVisibility(View.VISIBLE);
                    chatWarnContent.setText("已切换为扬声器播放模式");
                    sendPlayMedia();
                    break;
                case GONE_MODE:
                    chatWarnLayout.setVisibility(View.GONE);
                    break;
                // Posted by the price lookup thread in onCreate, so that initData, which changes
                // views, runs on the main thread.
                case INIT_DATA:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };
    private static final String TAG = "ChatActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_chat);
        mLayoutInflater = LayoutInflater.from(this);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
// 初始化传感器管理
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mTopMenuRelativeLayout = (RelativeLayout) findViewById(R.id.chat_layout_top);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
// 初始化播放器
        mMediaPlayer = new MediaPlayer();
        mChatDao = new ChatDaoImpl(this);
// 获取ID
        Bundle bundle = this.getIntent().getExtras();
        friendId = bundle.getString("friendId");
        // A friendId of "0" marks the system account. isSystem then blocks replies and most menu
        // actions for it.
        if ("0".equals(friendId)) {
            mIsSystem = true;
        }
// 获取头像
        friendIcon = bundle.getString("friendIcon");
        // 获取昵称
        friendName = bundle.getString("friendName");
        TextView title = (TextView) findViewById(R.id.chat_title);
        title.setText(friendName);
        // 获取性别
        friendSex = bundle.getString("friendSex");
        // 获取价格
        try {
            // A missing price gives 0. A non-numeric price is logged and also gives 0; for example
            // "abc" becomes 0, while "15" gives 15.
            singleCoin = (bundle.getString("singleCoin") == null) ? 0 : Integer.parseInt(bundle.getString("singleCoin"));
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
            singleCoin = 0;
        }
        // 个人信息
        id = sharedPrefs.getString("id", "");
        name = sharedPrefs.getString("name", "");
        // Role defaults to "0", the paying role. Role "1" sends for free: its price is forced to 0
        // here, and checkGoldCoin passes every check for it.
        role = sharedPrefs.getString("role", "0");
        // 免费
        if (role.equals("1")) {
            singleCoin = 0;
        }
        // Own avatar file name, derived from the local id; for example id "42" gives "42.jpg". It
        // is sent as senderIcon with every message.
        icon = id + ".jpg";
// 消息广播
        mBroadcastReceiver = new BroadcastReceiver() {
            // This receiver is registered in onResume and unregistered in onStop, so broadcasts
            // arriving while the screen is stopped go to other receivers.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MyLog.d(TAG, "action=" + action);
                if ("com.landario.ouba.receiveMessage".equals(action)) {// 收到消息
                    String senderId = intent.getStringExtra("friendId");
                    // Only messages from the open peer are consumed. abortBroadcast keeps the
                    // ordered broadcast from reaching lower-priority receivers, while messages
                    // from other senders pass through unchanged.
                    if (senderId.equals(friendId)) {
                        abortBroadcast();// 终止有序广播
                        // 是否有提示声音
                        if (mSharedPreferences.getBoolean("SETTINGS_VOICE_NOTICE_ENABLED", true)) {
                            // The preference defaults to true, so the ring plays unless the user
                            // has turned it off.
                            MediaVoice.getInstance().playRing(context, R.raw.msg);
                        }
                        loading(200);
                    }
                } else if ("com.landario.ouba.confirmMessage".equals(action)) {// 发送成功消息
                    // Every send confirmation is consumed while this screen is registered,
                    // whichever peer it concerns, and the list is reread to show the new state.
                    abortBroadcast();// 终止有序广播
                    loading(500);
                } else if ("com.landario.ouba.netBreaked".equals(action)) {// 网络断开
                    netWarnLayout.setVisibility(View.VISIBLE);
                } else if ("com.landario.ouba.netConnected".equals(action)) {// 网络恢复
                    netWarnLayout.setVisibility(View.GONE);
                }
            }
        };
        // initView must run before initPopupWindow and initData. It creates the adapter from the
        // ids read above and looks up chatWarnContent and pursueBtn, which initData writes to.
        initView();// 初始化界面
        initPopupWindow();// 初始化菜单
        // With no price known, the peer's info is fetched on a worker thread before the banner is
        // set up. Otherwise initData runs right away on this thread.
        if (singleCoin == 0) {
            new Thread() {
                @Override
                public void run() {
                    // When getUserInfo succeeds, the price is read from the "singlePay"
                    // preference; an empty or non-numeric value leaves 0.
                    if (serverDao.getUserInfo(friendId, 2)) {
                        try {
                            singleCoin = Integer.valueOf(sharedPrefs.getString("singlePay", ""));
                        } catch (Exception e) {
                            singleCoin = 0;
                        }
                    }
                    // Also without a price, so a master's pursue button is still hidden.
                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            }.start();
        } else {
            initData();
        }
    }
    /**
     * Returns mIsSystem and, when it is true, also shows a toast. Callers use it as a guard that
     * explains the refusal to the user.
     */
    private boolean isSystem(){
        if (mIsSystem) {
            toast("管理员不支持此操作", Toast.LENGTH_SHORT);
        }
        return mIsSystem;
    }
    /**
     * Looks up every view, wires the click and touch listeners, and creates the face, gift, pursue
     * and voice dialogs plus the list adapter. No messages are loaded here.
     */
    private void initView() {
        // 标题栏
        Button returnBtn = (Button) findViewById(R.id.chat_btn_return);
        // Goes back by starting MainActivity and finishing this screen, rather than by popping the
        // back stack.
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
// 返回主页
                Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 个人信息按钮
        ImageButton memberBtn = (ImageButton) findViewById(R.id.chat_btn_member);
        memberBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSystem()) {
                    // 跳转到个人信息页
                    Intent intent = new Intent(ChatActivity.this, MemberActivity.class);
                    intent.putExtra("id", friendId);
                    intent.putExtra("icon", friendIcon);
                    intent.putExtra("name", friendName);
                    intent.putExtra("sex", friendSex);
                    startActivity(intent);
                }
            }
        });
// 聊天框开关（语音与文本）
        mInputViewSwitcher = (ViewSwitcher) findViewById(R.id.chat_mode_switcher);
// 网络状态提示
        netWarnLayout = (RelativeLayout) findViewById(R.id.chat_layout_net_warn);
// 警示栏初始化
        chatWarnLayout = (RelativeLayout) findViewById(R.id.chat_layout_chat_warn);
        chatWarnContent = (TextView) findViewById(R.id.chat_layout_chat_warn_note);
        //菜单项
        menuLayout = (TableLayout) findViewById(R.id.chat_layout_menu);
        // 默认文本菜单
        menuTextBtn = (ImageButton) findViewById(R.id.chat_btn_menu_text);
        // Toggles the extra menu. Both toggle buttons get the same background, so the icon matches
        // the menu's visibility in either input mode.
        menuTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSystem()) {
                    // The keyboard is hidden before the menu opens or closes.
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (menuLayout.getVisibility() == View.GONE) {
                        menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_close_btn);
                        menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_close_btn);
                        menuLayout.setVisibility(View.VISIBLE);
                    } else {
                        menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                        menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                        menuLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // 默认语音菜单
        menuVoiceBtn = (ImageButton) findViewById(R.id.chat_btn_menu_voice);
        menuVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (menuLayout.getVisibility() == View.GONE) {
                    menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_close_btn);
                    menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_close_btn);
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                    menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                    menuLayout.setVisibility(View.GONE);
                }
            }
        });
        // 切换为语音输入法按钮
        ImageButton voiceBtn = (ImageButton) findViewById(R.id.chat_btn_switch_voice);
        voiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 1 of the switcher holds the hold-to-talk button and child 0 holds the text
                // field; switching also closes the menu and the keyboard.
                mInputViewSwitcher.setDisplayedChild(1);
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        ImageButton textBtn = (ImageButton) findViewById(R.id.chat_btn_switch_text);
        textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the text field: the menu closes and the keyboard is requested for the
                // input.
                mInputViewSwitcher.setDisplayedChild(0);
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.showSoftInput(mInputEditText, 0);
            }
        });
        // 点击表情
        mFaceDialog = new FaceDialog(this);
        findViewById(R.id.chat_menu_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFaceDialog();
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // 点击相册
        findViewById(R.id.chat_menu_photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSystem()) {
                    menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                    menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                    menuLayout.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Intent intent = new Intent();
                    intent.setType("image/*");// 通俗来说就是过滤器，只显示所有的照片
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 100 marks a gallery pick. onActivityResult passes the code and
                    // the returned intent to ImageTool.getZoomBitmap.
                    startActivityForResult(intent, 100);
                }
            }
        });
        // 相机拍照
        findViewById(R.id.chat_menu_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSystem()) {
                    menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                    menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                    menuLayout.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is told to write the picture to a fixed camera.jpg in the cache
                    // folder, so each capture replaces the last one. Request code 101 reaches
                    // onActivityResult like a gallery pick.
                    File out = new File(Constants.CAHCE_FILE + "camera.jpg");
                    Uri uri = Uri.fromFile(out);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 101);
                }
            }
        });
        mGiftDialog = new GiftDialog(this);
        // Shared by the gift, wealth and packet buttons, which open the same dialog with different
        // category indexes. Sending takes two taps on the same item.
        mOnGiftItemClick = new OnGiftItemClick() {
            @Override
            public void onClick(GiftItem giftItem, DialogInterface dialogInterface) {
                if (!isSystem()) {
                    // 第一次点击只提示，再次点击同一礼物才发送
                    if (tempGift == null || tempGift != giftItem.getId()) {
                        // On a first tap, or a tap on a different gift, the code only shows the
                        // name and price and remembers that gift. For example, tapping one gift
                        // and then another shows the second price instead of sending.
                        toast(giftItem.getName() + " " + giftItem.getPayValue() + "金币，确认发送请再点击一次", Toast.LENGTH_SHORT);
                        tempGift = giftItem.getId();
                    } else {
                        tempGift = null;
                        dialogInterface.dismiss();
                        // 礼物价格
                        int value = Integer.parseInt(giftItem.getPayValue());
                        if (role.equals("1")) {
                            value = 0;
                        }
                        // 检查金币
                        if (checkGoldCoin(value)) {
                            // checkGoldCoin checks the balance only; no coins are deducted on this
                            // path.
                            String content = "我花了" + value + "金币给你送个" + giftItem.getName() + "，喜欢不？";
                            // 消息时间
                            String time = TimeTool.getCurrentShortTime();
                            // 获取唯一ID
                            String key = TimeTool.getOnlyKeyStr();
                            ChatItem chatItem = new ChatItem();
                            String chatId = TimeTool.getOnlyKeyStr();
                            ChatItem item = new ChatItem();
                            item.setId(chatId);
                            item.setAddTime(time);
                            item.setUserId(id);
                            item.setFriendId(friendId);
                            // 消息内容
                            item.setmContent(content);
                            // 发送文件大小
                            item.setmFileSize("");
                            // For a gift, the file name is the gift's image url. The item is
                            // stored as an image message already marked sent (state 2, type 1),
                            // and pType 1 marks it as a gift.
                            item.setmFileName(giftItem.getUrl());
                            // 2信息发送成功
                            item.setmState(2);
                            // 1图片消息
                            item.setmType(1);
                            // 发送人ID
                            item.setSenderId(id);
                            // 1礼物
                            item.setpType(1);
                            item.setpValue(value);
                            item.setpId(friendId);
                            item.setpGift(giftItem.getId());
                            // The row is saved and the list reread before the broadcast, so the
                            // gift shows in the list at once.
                            mChatDao.sending(item);
                            loading(LOADING);
                            Intent sendGiftIntent = new Intent("com.landario.ouba.sendMessage");
                            sendGiftIntent = new Intent("com.landario.ouba.sendMessage");
                            sendGiftIntent.putExtra("chatId", chatId);
                            sendGiftIntent.putExtra("friendId", friendId);
                            sendGiftIntent.putExtra("addTime", time);
                            sendGiftIntent.putExtra("fileSize", "");
                            sendGiftIntent.putExtra("fileName", giftItem.getUrl());
                            sendGiftIntent.putExtra("type", 1);
                            sendGiftIntent.putExtra("senderId", id);
                            sendGiftIntent.putExtra("senderName", name);
                            sendGiftIntent.putExtra("senderIcon", icon);
                            sendGiftIntent.putExtra("content", content);
                            // 1礼物
                            sendGiftIntent.putExtra("pType", 1);
                            sendGiftIntent.putExtra("pValue", value);
                            sendGiftIntent.putExtra("pId", friendId);
                            sendGiftIntent.putExtra("pGift", giftItem.getId());
                            // Whatever handles sendMessage receives the same fields as the stored
                            // row, with type 1 and the gift fields.
                            sendOrderedBroadcast(sendGiftIntent, null);
                            chatWarnLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        // 点击礼物
        TextView giftBtn = (TextView) findViewById(R.id.chat_menu_gift);
        giftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 here, 1 for wealth and 2 for packets; the callback is the same for all
                // three.
                mGiftDialog.createDialog(mOnGiftItemClick, 0);
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // 点击财富
        TextView richBtn = (TextView) findViewById(R.id.chat_menu_rich);
        richBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGiftDialog.createDialog(mOnGiftItemClick, 1);
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // 点击礼包
        TextView packetBtn = (TextView) findViewById(R.id.chat_menu_packet);
        packetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mGiftDialog.createDialog(mOnGiftItemClick, 2);
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mPursueDialog = new PursueDialog(this);
        pursueBtn = (TextView) findViewById(R.id.chat_menu_pursue);
        pursueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pursue request costs a fixed 100 coins, or 0 for role "1". The dialog is
                // dismissed only after the balance check passes, so it stays open when coins are
                // short.
                mPursueDialog.createDialog(new PursueDialog.OnPursueItemClick() {
                    @Override
                    public void onClick(String content, DialogInterface dialogInterface) {
                        if (!isSystem()) {
                            int value = 100;
                            if (role.equals("1")) {
                                value = 0;
                            }
                            // 检查金币
                            if (checkGoldCoin(value)) {
                                dialogInterface.dismiss();
                                // 消息时间
                                String time = TimeTool.getCurrentShortTime();
                                // 获取唯一ID
                                String chatId = TimeTool.getOnlyKeyStr();
                                ChatItem chatItem = new ChatItem();
                                chatItem.setId(chatId);
                                chatItem.setAddTime(time);
                                chatItem.setUserId(id);
                                chatItem.setFriendId(friendId);
                                // 消息内容
                                chatItem.setmContent(content);
                                // 发送文件大小
                                chatItem.setmFileSize("");
                                chatItem.setmFileName("");
                                // 3正在对话
                                chatItem.setmState(3);
                                // 2追求
                                chatItem.setmType(2);
                                // 发送人ID
                                chatItem.setSenderId(id);
                                // 2追求
                                chatItem.setpType(2);
                                chatItem.setpValue(value);
                                chatItem.setpId(friendId);
                                mChatDao.sending(chatItem);
                                loading(LOADING);
                                // The stored row uses state 3 and type 2, while this broadcast
                                // carries type 4 and pType 2. The two numbering schemes differ, so
                                // keep them apart when changing either one.
                                Intent sendMessageIntent = new Intent("com.landario.ouba.sendMessage");
                                sendMessageIntent.putExtra("chatId", chatId);
                                sendMessageIntent.putExtra("friendId", friendId);
                                sendMessageIntent.putExtra("addTime", time);
                                sendMessageIntent.putExtra("fileSize", "");
                                sendMessageIntent.putExtra("fileName", "");
                                // 4追求
                                sendMessageIntent.putExtra("type", 4);
                                sendMessageIntent.putExtra("senderId", id);
                                sendMessageIntent.putExtra("senderName", name);
                                sendMessageIntent.putExtra("senderIcon", icon);
                                sendMessageIntent.putExtra("content", content);
                                sendMessageIntent.putExtra("pType", 2);
                                sendMessageIntent.putExtra("pValue", 100);
                                sendMessageIntent.putExtra("pId", friendId);
                                sendOrderedBroadcast(sendMessageIntent, null);
                                chatWarnLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
// 聊天输入框
        mInputEditText = (EditText) findViewById(R.id.chat_text_input);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard only when the field already has focus and closes the menu. It returns
        // false so the EditText still handles the touch itself.
        mInputEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.isFocused()) {
                    mInputMethodManager.showSoftInput(v, 0);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                menuTextBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuVoiceBtn.setBackgroundResource(R.drawable.chatting_menu_open_btn);
                menuLayout.setVisibility(View.GONE);
                return false;
            }
        });
// 点击发送文本
        Button textSendBtn = (Button) findViewById(R.id.chat_btn_text_send);
        textSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
// 系统禁止回复
                if (!isSystem()) {
// 是否有输入内容
                    if (mInputEditText.getText().toString().length() > 0) {
                        // Checks run in this order: system peer, empty text, then role. Role "0"
                        // pays; every other role sends for 0.
                        if (role.equals("0")) {
// 获取是否免费
                            boolean isFreeSend = sharedPrefs.getBoolean(friendId + "is_free_send", true);
                            // A per-peer flag stored under friendId + "is_free_send" defaults to
                            // true, so the first message to each peer goes out free and then
                            // clears the flag.
                            if (!isFreeSend) {
// 检查金币
                                if (checkGoldCoin(singleCoin)) {
                                    // The balance is kept as a string preference. The price is
                                    // subtracted and written back before sending; for example, 50
                                    // coins at a price of 5 leaves "45".
                                    int goldCoin = Integer.parseInt(sharedPrefs.getString("goldCoin", "0"));
                                    goldCoin = goldCoin - singleCoin;
                                    // 保存金币数
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putString("goldCoin", goldCoin + "");
                                    editor.commit();
//发送内容
                                    sendOrdinaryContent(singleCoin);
                                }
                            } else {
// 免费不再免费
                                Editor editor = sharedPrefs.edit();
                                // commit writes the flag synchronously, so the next send to this
                                // peer takes the paid branch.
                                editor.putBoolean(friendId + "is_free_send", false);
                                editor.commit();
//发送内容
                                sendOrdinaryContent(0);
                            }
                        } else {
                            sendOrdinaryContent(0);
                        }
                    }
                }
            }
        });
// 语音按钮
        mVoiceDialog = new VoiceDialog(this);
        mVoiceButton = (Button) findViewById(R.id.chat_btn_voice_send);
        mVoiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording starts on press. The system-peer check is applied on release, where it
                // decides whether stopRecord is called and the clip sent.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 设置按钮显示文字
                        mVoiceButton.setText("放开 停止");
                        // 开始录音
                        mVoiceDialog.startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each new clip gets a fresh key as its chat id, and isRetry is false.
                        if (!isSystem()) {
                            // 停止录音
                            mVoiceDialog.stopRecord(new VoiceCallBack() {
                                @Override
                                public void onFinish(File file, String fileSize) {
                                    // 发送录音
                                    sendRecord(file, fileSize, false, TimeTool.getOnlyKeyStr());
                                }
                            });
                        }
                        mVoiceButton.setText("按住 说话");
                        break;
                    default:
                        break;
                }
                // Returning false lets the Button keep its normal pressed-state handling.
                return false;
            }
        });
// 设置对话列表
        mChatListView = (ListView) findViewById(R.id.chat_list);
        // The adapter gets both parties' ids and icons plus the DAO, so it is created only after
        // id, icon and name were read in onCreate.
        mChatAdapter = new ChatAdapter(this, id, icon, name, friendId, friendIcon, mChatDao, serverDao);
        mChatListView.setAdapter(mChatAdapter);
        // 绑定点击事件（显示大图片、播放声音、重发）
        mChatListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked item and its file name are kept in fields because sendPlayMedia and
                // the sensor replays read them later.
                mChatItem = (ChatItem) mChatAdapter.getItem(i);
                mFileName = mChatItem.getmFileName();
                if (mChatItem.getmType() == 1) {
                    // An image opens only when its name is non-empty and resolves inside the cache
                    // folder. It is downloaded on a worker thread, and SHOWING opens the viewer on
                    // the main thread.
                    if (mFileName != null && mFileName.length() > 0 && isInCacheFolder(mFileName)) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    boolean isDownlod = FileTool.download("http://chat-files.example:8080/ouba/cache/file/" + mFileName, Constants.CAHCE_FILE, mFileName);
                                    if (isDownlod) {
                                        Message msg = new Message();
                                        msg.obj = mFileName;
                                        msg.what = SHOWING;
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    MyLog.e(TAG, e.getMessage(), e);
                                }
                            }
                        }.start();
                    }
                } else if (mChatItem.getmType() == 3) {
                    // A voice item in state 5 failed to upload. Clicking it sends the cached file
                    // again under the same chat id.
                    if (mChatItem.getmState() == 5) {// 是否是发送失败需要重新发送
                        File file = new File(Constants.CAHCE_FILE + mChatItem.getmFileName());
                        sendRecord(file, mChatItem.getFileSize(), true, mChatItem.getId());
                        toast("重新发送", Toast.LENGTH_SHORT);
                    } else {// 播放音频
                        sendPlayMedia();
                    }
                }
            }
        });
    }
    /**
     * 发送语音
     */
    private void sendRecord(final File file, final String fileSize, final boolean isRetry, final String chatId) {
        // Saves a voice row in state 4 at once, so it shows as sending, and then uploads on a
        // worker thread. Upload state 1 confirms the row with state 2 and hands a Bundle to
        // mHandler as SENDING for the broadcast. Any other state confirms state 5, which makes the
        // row clickable for a resend. The coin check covers the price, but nothing is deducted
        // here.
        if (checkGoldCoin(singleCoin)) {
            // 获取发送时间
            final String time = TimeTool.getCurrentShortTime();
            ChatItem item = new ChatItem();
            item.setId(chatId);
            item.setAddTime(time);
            item.setUserId(id);
            item.setFriendId(friendId);
            // 消息内容
            item.setmContent(HtmlContent.getImageContent(R.drawable.chatto_voice_playing));
            // 发送文件大小
            item.setmFileSize(fileSize);
            item.setmFileName(file.getName());
            // 发送文件中
            item.setmState(4);
            // 语音类型
            item.setmType(3);
            // 发送人ID
            item.setSenderId(id);
            item.setpType(0);
            item.setpValue(singleCoin);
            item.setpId(friendId);
            mChatDao.sending(item);
            loading(LOADING);
            new Thread() {

                @Override
                public void run() {
                    try {
                        Message msg = new Message();
                        // 上传语音
                        String fileName = file.getName();
                        // The file goes up under its own name with category "file"; a return value
                        // of 1 counts as success.
                        int state = serverDao.uploadFile(file, fileName, "file");
                        sleep(500);
                        if (state == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("chatId", chatId);
                            bundle.putString("friendId", friendId);
                            bundle.putString("addTime", time);
                            bundle.putString("fileSize", fileSize);
                            bundle.putString("fileName", fileName);
                            // 语音发送
                            bundle.putInt("type", 3);
                            bundle.putString("senderId", id);
                            bundle.putString("senderName", name);
                            bundle.putString("senderIcon", icon);
                            // The local row shows the outgoing idle icon, while the broadcast
                            // content carries the incoming icon for the peer's side.
                            bundle.putString("content", HtmlContent.getImageContent(R.drawable.chatfrom_voice_playing));
                            bundle.putInt("pType", 0);
                            bundle.putInt("pValue", singleCoin);
                            bundle.putString("pId", friendId);
                            msg.obj = bundle;
                            // 消息发送
                            msg.what = SENDING;
                            // 音频发送成功
                            mChatDao.confirm(chatId, 2);
                            MyLog.d("成功", "========>");
                        } else {
                            MyLog.d("失败", "========>");
                            // 发送失败
                            msg.what = LOADING;
                            mChatDao.confirm(chatId, 5);
                        }
                        // The list is reread before the message is posted. On failure, msg.what is
                        // LOADING with no obj, which only rebinds the list.
                        loading(LOADING);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        MyLog.e(TAG, e.getMessage(), e);
                    }
                }
            }.start();
        }
    }
    /**
     * 播放媒体
     */
    private void sendPlayMedia() {
        // Returns without action when mFileName is null or resolves outside the cache folder.
        // Otherwise it downloads the file on a worker thread and posts PLAYING with mChatItem, so
        // the player runs on the main thread.
        if (!isInCacheFolder(mFileName)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isDownlod = FileTool.download("http://chat-files.example:8080/ouba/cache/file/" + mFileName, Constants.CAHCE_FILE, mFileName);
                    if (isDownlod) {
                        Message msg = new Message();
                        msg.obj = mChatItem;
                        msg.what = PLAYING;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        }.start();
    }
    /**
     * 文件名对应的本地路径是否位于缓存目录内
     */
    private static boolean isInCacheFolder(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            // Canonical paths resolve "." and ".." as well as symbolic links, and then the
            // target's parents are walked upward. The result is true only when the cache folder is
            // an ancestor: "a.amr" gives true, "../x.amr" resolves beside the folder and gives
            // false, and an IOException also gives false.
            File base = new File(Constants.CAHCE_FILE).getCanonicalFile();
            File target = new File(Constants.CAHCE_FILE + fileName).getCanonicalFile();
            for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Runs on the main thread once the price is known. Role "0" sees the per-message price banner;
     * other roles get the pursue button hidden, and INVISIBLE keeps its space in the layout.
     */
    private void initData() {
        if (role.equals("0")) {
            chatWarnContent.setText("发送每条消息" + singleCoin + "个金币，第一条免费！");
            chatWarnLayout.setVisibility(View.VISIBLE);
        } else {
            pursueBtn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 发送内容
     *
     * @param singleCoin 本条消息的金币数
     */
    private void sendOrdinaryContent(int singleCoin) {
        // The parameter shadows the field and is stored as pValue; callers pass 0 for free
        // messages. The text runs through HelpUtils' filter before Html.toHtml turns spans, face
        // images included, into markup.
        if (!isSystem()) {
// 获取发送消息内容
            String content = Html.toHtml(HelpUtils.getFilterReplaceString(ChatActivity.this, mInputEditText.getText()));
            // Html.toHtml wraps text in paragraph tags, with or without a dir attribute, and may
            // add underline tags. Removing those and the newlines leaves an inline fragment; for
            // example, <p dir="ltr">hi</p> plus a newline becomes "hi".
            content = content.replaceAll("<u>", "").replaceAll("</u>", "").replaceAll("<p>", "").replaceAll("</p>", "")
            .replaceAll("<p dir=ltr>", "").replaceAll("<p dir=\"ltr\">", "").replaceAll("\n", "");
// 消息时间
            String time = TimeTool.getCurrentShortTime();
// 获取唯一ID
            String chatId = TimeTool.getOnlyKeyStr();
            ChatItem chatItem = new ChatItem();
            chatItem.setId(chatId);
            chatItem.setAddTime(time);
            chatItem.setUserId(id);
            chatItem.setFriendId(friendId);
// 消息内容
            chatItem.setmContent(content);
// 发送文件大小
            chatItem.setmFileSize("");
            chatItem.setmFileName("");
// 2信息发送成功
            chatItem.setmState(2);
// 2普通消息
            chatItem.setmType(2);
// 发送人ID
            chatItem.setSenderId(id);
            chatItem.setpType(0);
            chatItem.setpValue(singleCoin);
            chatItem.setpId(friendId);
            mChatDao.sending(chatItem);
            loading(LOADING);
            Intent intent = new Intent("com.landario.ouba.sendMessage");
            intent.putExtra("chatId", chatId);
            intent.putExtra("friendId", friendId);
            intent.putExtra("addTime", time);
            intent.putExtra("fileSize", "");
            intent.putExtra("fileName", "");
// 2普通消息发送
            intent.putExtra("type", 2);
            intent.putExtra("senderId", id);
            intent.putExtra("senderName", name);
            intent.putExtra("senderIcon", icon);
            intent.putExtra("content", content);
            intent.putExtra("pType", 0);
            intent.putExtra("pValue", singleCoin);
            intent.putExtra("pId", friendId);
// 发送广播
            sendOrderedBroadcast(intent, null);
            // The input is cleared only after the broadcast has read its content.
            mInputEditText.setText("");
            chatWarnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示表情
     */
    private void showFaceDialog() {
        // Appends the chosen face's image markup to the current text as HTML and parses the whole
        // text back, so faces added earlier survive.
        mFaceDialog.createDialog(new FaceDialog.OnFaceItemClick() {
            @Override
            public void onClick(String htmlImg, DialogInterface dialogInterface) {
                mInputViewSwitcher.setDisplayedChild(0);
                StringBuffer local = new StringBuffer();
                local.append(Html.toHtml(mInputEditText.getText()));
                local.append(htmlImg);
                mInputEditText.setText(Html.fromHtml(local.toString(), new ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Each img source is parsed as a drawable resource id, so face markup must
                        // carry a numeric id. The bounds are set to the intrinsic size because a
                        // drawable with empty bounds draws nothing.
                        Drawable drawable = getResources().getDrawable(Integer.parseInt(source));
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));
                // The cursor moves to the end so typing continues after the new face.
                int index = mInputEditText.getText().length();
                mInputEditText.setSelection(index);
                dialogInterface.dismiss();
            }
        });
    }
    /**
     * 初始化菜单
     */
    private void initPopupWindow() {
        // The popup is built once here and reused; it holds the clear and block actions.
        View layoutView = mLayoutInflater.inflate(R.layout.chat_popupwindow, null);
        mPopupWindow = new PopupWindow(layoutView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setAnimationStyle(R.style.RightPopupwindowAnimation);
// 用于兼容Android低版本可以点击屏幕之外关闭
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // Touches that reach the popup's own content view close the popup.
        layoutView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow.equals(null);
                }
                return false;
            }
        });
        layoutView.findViewById(R.id.chat_btn_menu_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletes the stored conversation between the two ids, then rereads the now empty
                // list.
                mChatDao.clear(id, friendId);
                loading(200);
                mPopupWindow.dismiss();
            }
        });
        layoutView.findViewById(R.id.chat_btn_menu_black).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This instance is replaced by cb.create() below before anything is shown, so the
                // positive button reads etContent from the dialog that is actually on screen.
                complaintCustomDialog = new ComplaintCustomDialog(mContext);
                ComplaintCustomDialog.Builder cb = new ComplaintCustomDialog.Builder(mContext);
                cb.setTitle("请输入投诉内容");
                cb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText contentEditText = (EditText) complaintCustomDialog.findViewById(R.id.etContent);
                        final String complaintContent = contentEditText.getText().toString();
                        // Block and complaint run in that order on a worker thread. Only
                        // setFriend's result decides the outcome: 1 posts BLACK_SUCCESS, anything
                        // else posts BLACK_ERROR.
                        new Thread() {
                            @Override
                            public void run() {
// 拉黑
                                int result = serverDao.setFriend(friendId, 0, 1, 0);
// 举报
                                serverDao.addComplaint(friendId, complaintContent, "");
// 拉黑举报成功
                                if (result == 1) {
                                    mHandler.sendEmptyMessage(BLACK_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(BLACK_ERROR);
                                }
                            }
                        }.start();
                        dialog.dismiss();
                    }
                });
                cb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                complaintCustomDialog = cb.create();
                complaintCustomDialog.show();
                mPopupWindow.dismiss();
            }
        });
// 菜单绑定弹出
        findViewById(R.id.chat_btn_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSystem()) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        // Opens 10 pixels below the menu button; the system peer gets no menu.
                        mPopupWindow.showAsDropDown(v, 0, 10);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
// 添加消息监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.landario.ouba.receiveMessage");// 接收消息
        filter.addAction("com.landario.ouba.confirmMessage");// 发送成功
        filter.addAction("com.landario.ouba.netBreaked");// 网络断开
        filter.addAction("com.landario.ouba.netConnected");// 网络恢复
        // Registered on each resume. The list is then reloaded so messages stored while away
        // appear, and the proximity sensor listens until onPause.
        registerReceiver(mBroadcastReceiver, filter);
        loading(500);
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
//友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the sensor listener here stops proximity events while the screen is paused.
        mSensorManager.unregisterListener(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onResume.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        MyLog.d(TAG, "onActivityResult...");
        // Cancelled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            try {
// 检查金币
                if (checkGoldCoin(singleCoin)) {
                    // The request code and intent go to ImageTool, which returns a file name that
                    // is then opened under the cache folder.
                    final String fileName = ImageTool.getZoomBitmap(this, requestCode, intent);
                    final File file = new File(Constants.CAHCE_FILE + fileName);
// 获取发送消息内容
                    String content = HtmlContent.getImageContent(fileName);
                    // The image markup becomes the broadcast content, while the stored row keeps
                    // empty content and only the file name.
                    final String mContent = content.toString();
                    final String time = TimeTool.getCurrentShortTime();
                    final String chatId = TimeTool.getOnlyKeyStr();
                    ChatItem chatItem = new ChatItem();
                    chatItem.setId(chatId);
                    chatItem.setAddTime(time);
                    chatItem.setUserId(id);
                    chatItem.setFriendId(friendId);
                    chatItem.setmContent("");
                    chatItem.setmFileSize("");
                    chatItem.setmFileName(fileName);
                    // State 4 shows the image as sending until the upload thread confirms state 2
                    // or 5.
                    chatItem.setmState(4);
                    chatItem.setmType(1);
                    chatItem.setSenderId(id);
                    chatItem.setpType(0);
                    chatItem.setpValue(singleCoin);
                    chatItem.setpId(friendId);
                    mChatDao.sending(chatItem);
                    loading(LOADING);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Message msg = new Message();
                                int state = serverDao.uploadFile(file, fileName, "image");
                                sleep(500);
                                if (state == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("chatId", chatId);
                                    bundle.putString("friendId", friendId);
                                    bundle.putString("addTime", time);
                                    bundle.putString("fileSize", "");
                                    bundle.putString("fileName", fileName);
                                    bundle.putInt("type", 1);
                                    bundle.putString("senderId", id);
                                    bundle.putString("senderName", name);
                                    bundle.putString("senderIcon", icon);
                                    bundle.putString("content", mContent);
                                    bundle.putInt("pType", 0);
                                    bundle.putInt("pValue", singleCoin);
                                    bundle.putString("pId", friendId);
                                    msg.obj = bundle;
                                    msg.what = SENDING;
                                    mChatDao.confirm(chatId, 2);
                                } else {
                                    msg.what = LOADING;
                                    mChatDao.confirm(chatId, 5);
                                }
                                // No reread follows confirm on this path. A LOADING message
                                // rebinds the list as held, so the new state shows after the next
                                // loading call, such as the one the confirmMessage receiver makes.
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                MyLog.e(TAG, e.getMessage(), e);
                            }
                        }
                    }.start();
                }
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reads the newest 20 messages between the two ids on a worker thread, swaps them into
     * mChatItemList under its lock, and then posts LOADING so the adapter updates on the main
     * thread.
     */
    private void loading(final int time) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // 只读取最近的20条对话
                    int from = 0;
                    // For example, 35 stored messages give from 15 and to 35, while 12 stored
                    // messages give from 0 and to 12.
                    int to = mChatDao.count(id, friendId);
                    if (to - 20 > 0) {
                        from = to - 20;
                    }
                    // The DAO is read outside the lock; only the swap of list contents is
                    // synchronized.
                    List<ChatItem> chatItems = mChatDao.read(id, friendId, from, to);
                    synchronized (mChatItemList) {
                        mChatItemList.clear();
                        mChatItemList.addAll(chatItems);
                    }
                    mHandler.sendEmptyMessage(LOADING);
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * 检查金币是否足够
     *
     * @param singleCoin 需要支付的金币数
     * @return 金币足够或免费用户时返回true
     */
    private boolean checkGoldCoin(int singleCoin) {

        // Role "1" passes every check. Other roles need at least 10 coins and at least the price:
        // 8 coins fails even a price of 5, and 30 coins fails a price of 100. Nothing is deducted
        // here; the text-send path deducts on its own.
        if (!role.equals("1")) {
            int goldCoin = Integer.parseInt(sharedPrefs.getString("goldCoin", "0"));
            if (goldCoin < 10 || goldCoin < singleCoin) {
                toast("金币不足，请到您的账户充值", Toast.LENGTH_LONG);
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's native resources; the player cannot be used after this.
        mMediaPlayer.release();
// 避免弹出窗口没关闭错误
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 当手机上的某个传感器的状态发生变化时，系统会调用下面的方法：
    @Override
    public void onSensorChanged(SensorEvent event) {
        // mIsPlaying is set when PLAYING starts a clip and cleared on completion, so proximity
        // readings matter only during playback. Every reading in that time posts RECEIVER_MODE or
        // SPEAKER_MODE, and each of those restarts the clip through sendPlayMedia.
        if (mIsPlaying) {
            float distance = event.values[0];
            // A reading of 0 is taken as the phone being held to the ear, which selects the
            // earpiece through MODE_IN_CALL with the speaker off. Any other distance restores
            // normal mode and the speaker.
            if (distance == 0.0) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                mAudioManager.setSpeakerphoneOn(false);
                mHandler.sendEmptyMessage(RECEIVER_MODE);
                mHandler.sendEmptyMessageDelayed(GONE_MODE, 1000);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setSpeakerphoneOn(true);
                mHandler.sendEmptyMessage(SPEAKER_MODE);
                mHandler.sendEmptyMessageDelayed(GONE_MODE, 1000);
            }
        }
    }
}
