/*
 * Holds a player's game role data and the account data from login, and converts the role part to
 * and from a JSON object. getEntry reads only the role keys and toJson writes only them, so the
 * account fields (opsUid, opsToken, yid, from, isLogin, isNewUser) never pass through JSON and
 * exist only on the object. The KEY_ constants fix the JSON names that both directions share.
 */
package com.drateno.sdk.adapter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player: the game's role data (submitted by the game, also as JSON from Unity) and the account
 * data the user center returns at login (ops uid and token, yid, new-user flag, login channel).
 * The JSON form, read by getEntry and written by toJson, holds the role data under the field
 * names, e.g. {"playerId":"p1","nickName":"Ann","level":3}.
 */
public class User {
    private static final String KEY_PLAYER_ID = "playerId";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_AGE = "age";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_GAME_SERVER_ID = "gameServerId";
    /**
     * The party keys are all lowercase, unlike the others. JSON from the game must use these exact
     * spellings, or the values read as 0 or "".
     */
    private static final String KEY_PARTY_ID = "partyid";
    private static final String KEY_PARTY_NAME = "partyname";
    private static final String KEY_PARTY_ROLE_ID = "partyroleid";
    private static final String KEY_PARTY_ROLE_NAME = "partyrolename";
    private static final String KEY_POWER = "power";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ROLE_CTIME = "roleCTime";

    // Role data from the game
    private String playerId;
    private String nickName;
    private int age;
    private int gender;
    private int level;
    private String gameServerId;
    private int partyid;
    private String partyname;
    private int partyroleid;
    private String partyrolename;
    private int power;
    private String type;
    private String roleCTime;

    // Account data from the user center
    private String opsUid;
    private String opsToken;
    private String yid;
    private String from;
    /**
     * Both flags start false on a new object, and getEntry never sets them.
     */
    private boolean isLogin;
    private boolean isNewUser;

    /**
     * Builds a user from the role JSON; absent keys give "" or 0. Returns null when json is not a
     * JSON object.
     */
    public static User getEntry(String json) {
        try {
            // Throws JSONException for text that is not a JSON object, such as "[1]" or "abc", and
            // the catch turns that into null.
            JSONObject jsonObject = new JSONObject(json);
            User user = new User();
            // optString turns an absent key into "" and other types into text, so {"playerId":42}
            // gives "42".
            user.setPlayerId(jsonObject.optString(KEY_PLAYER_ID));
            user.setNickName(jsonObject.optString(KEY_NICK_NAME));
            // optInt accepts numbers and numeric strings: "level":"3" gives 3, "level":3.9 gives
            // 3, and anything else gives 0.
            user.setAge(jsonObject.optInt(KEY_AGE));
            user.setGender(jsonObject.optInt(KEY_GENDER));
            user.setLevel(jsonObject.optInt(KEY_LEVEL));
            user.setGameServerId(jsonObject.optString(KEY_GAME_SERVER_ID));
            user.setPartyid(jsonObject.optInt(KEY_PARTY_ID));
            user.setPartyname(jsonObject.optString(KEY_PARTY_NAME));
            user.setPartyroleid(jsonObject.optInt(KEY_PARTY_ROLE_ID));
            user.setPartyrolename(jsonObject.optString(KEY_PARTY_ROLE_NAME));
            user.setPower(jsonObject.optInt(KEY_POWER));
            user.setType(jsonObject.optString(KEY_TYPE));
            user.setRoleCTime(jsonObject.optString(KEY_ROLE_CTIME));
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The role data as a JSON object text. Unset text fields are left out; numbers are always
     * written, 0 included.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, which is why unset text fields
            // are left out of the result.
            jsonObject.put(KEY_PLAYER_ID, playerId);
            jsonObject.put(KEY_NICK_NAME, nickName);
            // The int fields have no unset state, so a missing age and an age of 0 both write
            // "age":0.
            jsonObject.put(KEY_AGE, age);
            jsonObject.put(KEY_GENDER, gender);
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_GAME_SERVER_ID, gameServerId);
            jsonObject.put(KEY_PARTY_ID, partyid);
            jsonObject.put(KEY_PARTY_NAME, partyname);
            jsonObject.put(KEY_PARTY_ROLE_ID, partyroleid);
            jsonObject.put(KEY_PARTY_ROLE_NAME, partyrolename);
            jsonObject.put(KEY_POWER, power);
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_ROLE_CTIME, roleCTime);
        } catch (JSONException e) {
            // The keys are constants and the numbers ints, so put does not throw here.
        }
        // Round trip: a user with only playerId "p1" set gives text with "playerId":"p1" and the
        // numeric keys at 0 but no nickName. getEntry of that text gives nickName "" rather than
        // null.
        return jsonObject.toString();
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public int getPartyid() {
        return partyid;
    }

    public void setPartyid(int partyid) {
        this.partyid = partyid;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public int getPartyroleid() {
        return partyroleid;
    }

    public void setPartyroleid(int partyroleid) {
        this.partyroleid = partyroleid;
    }

    public String getPartyrolename() {
        return partyrolename;
    }

    public void setPartyrolename(String partyrolename) {
        this.partyrolename = partyrolename;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getOpsUid() {
        return opsUid;
    }

    public void setOpsUid(String opsUid) {
        this.opsUid = opsUid;
    }

    public void setOpsToken(String opsToken) {
        this.opsToken = opsToken;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        // isLogin stays false until setIsLogin(true); nothing here ties it to opsUid or opsToken.
        this.isLogin = isLogin;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    @Override
    public String toString() {
        // Adds the account fields after the JSON, all except opsToken, which is left out of the
        // text; for example User{"playerId":"p1",...}{opsUid=u1, yid=null, ...}.
        return "User" + toJson() + "{opsUid=" + opsUid + ", yid=" + yid + ", from=" + from
                + ", isLogin=" + isLogin + ", isNewUser=" + isNewUser + "}";
    }
}
