/*
 * Holds one person's profile and like state as plain strings, plus an attached EMConversation and
 * a long time2. LikeDBUtil.getList fills only id, is_faved and i_faved from its table. Most
 * members are plain getters and setters. The two avatar getters instead add a size suffix to the
 * stored value and log the result, while setAvatar stores the raw value.
 */
package com.valvaria.yese.model;

import android.util.Log;

import com.easemob.chat.EMConversation;

import java.io.Serializable;

import netlib.model.BaseModel;

public class FriendInfoModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1552771699942768041L;
    /**
     * Filled from the modelId column when LikeDBUtil.getList builds models.
     */
    private String id;
    private String phone;
    private String name;
    private String age;
    private String distance;
    private String avatar;
    private String created_at;
    private String im_user;
    private String nick;
    private String time;//喜欢时间
    private String is_faved;//是否是自己的喜欢
    private String i_faved;//是否是别人喜欢自己
    private String last_time;//喜欢最新时间
    private String new_friend;//是否显示new图标
    private String distance_label;
    private String user_label;
    /**
     * Kept as a ready string next to last_time; nothing in this class derives one from the other.
     */
    private String format_last_time;
    /**
     * Chat conversation object carried alongside the profile; it is only set and read through its
     * accessors.
     */
    private EMConversation imModel;
    /**
     * Numeric time kept apart from the string time fields; nothing here converts between them.
     */
    private long time2;

    public long getTime2() {
        return time2;
    }

    public void setTime2(long time2) {
        this.time2 = time2;
    }

    public String getFormat_last_time() {
        return format_last_time;
    }

    public void setFormat_last_time(String format_last_time) {
        this.format_last_time = format_last_time;
    }

    public String getUser_label() {
        return user_label;
    }

    public void setUser_label(String user_label) {
        this.user_label = user_label;
    }

    public String getDistance_label() {
        return distance_label;
    }

    public void setDistance_label(String distance_label) {
        this.distance_label = distance_label;
    }

    public String getNew_friend() {
        return new_friend;
    }

    public void setNew_friend(String new_friend) {
        this.new_friend = new_friend;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getI_faved() {
        return i_faved;
    }

    public void setI_faved(String i_faved) {
        this.i_faved = i_faved;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getIs_faved() {
        return is_faved;
    }

    public void setIs_faved(String is_faved) {
        this.is_faved = is_faved;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public EMConversation getImModel() {
        return imModel;
    }

    public void setImModel(EMConversation imModel) {
        this.imModel = imModel;
    }

    public String getIm_user() {
        return im_user;
    }

    public void setIm_user(String im_user) {
        this.im_user = im_user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored avatar with "_std" appended; null and empty values come back unchanged.
     */
    public String getAvatar() {
        //拼接url
        return urlAppendSdt(avatar);
    }

    /**
     * Same as getAvatar but with "_small", e.g. "abc" gives "abc_small".
     */
    public String getAvatarSmall(){
        //拼接url
        return urlAppendSmall(avatar);
    }

    /**
     * Appends "_small" to a non-empty value; null is returned as is and not logged, while an empty
     * string is logged and returned unchanged.
     */
    private String urlAppendSmall(String av){
        if (av != null){
            if(!av.equals("")){
                av = av+"_small";
            }
            // Logs after the suffix step, so an empty value logs an empty message.
            Log.d("FRIEND_INFO_SMALL",av);
        }
        return av;
    }

    /**
     * Mirror of urlAppendSmall with "_std": "abc" becomes "abc_std", "" stays "", null stays null.
     */
    private String urlAppendSdt(String av){
        if (av != null){
            if(!av.equals("")){
                av = av+"_std";
            }
            Log.d("FRIEND_INFO_STD",av);
        }
        return av;
    }

    /**
     * Stores the raw value; the suffix is added on each read, so reading twice does not stack
     * suffixes.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


}
