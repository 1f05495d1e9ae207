/*
 * Declares the client's calls to the server: sending gifts and messages, friend and blacklist
 * management, and paged nearby lists sorted several ways or filtered by distance and sex. It also
 * covers photo, icon and file uploads, login, registration, password recovery, profile edits,
 * complaints, selection lists, and version and filter-file checks. No implementation appears here,
 * so each method's behaviour is fixed by whichever class implements it. Most calls report their
 * outcome as a bare boolean or int, and list calls hand back parsed items. Two calls return
 * DataResult, so the caller also gets its status and message fields.
 */
package com.landario.ouba.dao;

import android.content.Context;
import android.graphics.Bitmap;

import com.landario.ouba.bean.ClientVersion;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.bean.UserItem;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 服务器访问层
 */
public interface ServerDao {

    /**
     * 送礼物
     */
    public boolean sendGift(String userId, int giftId, String message);

    /**
     * 发信息
     */
    public boolean sendMessage(String userId, int year);

    /**
     * 查看详细资料
     */
    public boolean getUserInfo(String userId, int type);

    /**
     * 获取黑名单
     */
    public List<FriendItem> getBlackList();

    /**
     * 设置好友关系
     */
    public int setFriend(String userId, int friendId, int type, int flag);

    /**
     * 按推荐获取附近列表
     */
    public List<NearItem> getNearListByRecommend(int page);

    /**
     * 按收入获取附近列表
     */
    public List<NearItem> getNearListByIncome(int page);

    /**
     * 按位置获取附近列表
     */
    public List<NearItem> getNearListByLocation(int page);

    /**
     * 上传文件
     */
    public int uploadFile(File file, String method, String path);

    /**
     * 上传相册
     */
    public int uploadPhoto(Bitmap bitmap, String userId, int sort);

    /**
     * 删除图片
     */
    public int deletePhoto(String userId);

    /**
     * 上传头像
     */
    public int uploadIcon(Bitmap bitmap, String userId);

    /**
     * 登录
     */
    public int login(Context context, String userName, String password);

    /**
     * 获取个人化信息
     */
    public Map<String, String> getMember(String userId);

    /**
     * 用户名是否可用
     */
    public boolean isUserEnable(String userName);

    /**
     * 兑换金币
     */
    public int invent();

    /**
     * 获取账户余额
     */
    public int getAccount();

    /**
     * 注册
     */
    public int regist(String userName, String nickName, String pass, String repass);

    /**
     * 个性修改
     */
    public int updateUser(String userId, String member);

    /**
     * 获取相册
     */
    public List<String> getPhotos(String userId, int page, int pageSize);

    /**
     * 添加投诉
     */
    public int addComplaint(String userId, String type, String content);

    /**
     * 查看版本
     */
    public DataResult<ClientVersion> getClientVersion(Context context);

    /**
     * 修改master信息
     */
    public int updateMaster(String userId, String master);

    /**
     * 获取职业列表
     */
    public List<SelectItem> getProfessionList(String parentCode);

    /**
     * Has the same shape as getProfessionList: a parent code goes in and a list of SelectItem
     * choices comes out.
     */
    public List<SelectItem> getRegionList(String parentCode);

    /**
     * 按条件获取附近列表
     */
    public List<NearItem> getNearListByFilter(int page, String dist, int sex);

    /**
     * 找回密码
     */
    public int forget(String userName);

    /**
     * Returns DataResult rather than a plain boolean, so the Boolean outcome arrives together with
     * the status and message fields DataResult carries; longitude is passed before latitude.
     */
    public DataResult<Boolean> uploadLoaction(String userId, double longitude, double latitude);

    /**
     * 根据关键字查找用户
     */
    public List<FriendItem> findUserList(String keyword);

    /**
     * 获取用户列表
     */
    public List<UserItem> getUserList(String filte);

    /**
     * 获取好友列表
     */
    public List<FriendItem> getFriendList();

    /**
     * 登出
     */
    public void logout();

    /**
     * 获取礼品列表
     */
    public List<GiftItem> getGiftList(int type);

    /**
     * 获取送给我的礼品
     */
    public List<GiftItem> getReceiveGiftList(String userId);

    /**
     * 获取过滤列表
     */
    public List<String> getFilterList();

    /**
     * 查找过滤文件版本
     */
    public boolean getFilterVersion();

}
