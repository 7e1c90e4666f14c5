/*
 * Holds a third-party login user's profile as public strings. The QQ parser reads an
 * already-parsed response and takes openid and unionid from its caller. The WeChat parser parses a
 * response string and reads its nested data object. Both fill this instance in place and return it
 * on success, or return null with fields unchanged, so callers must check for null.
 */
package com.synono.sdk.core.base.auth.base;

import org.json.JSONObject;

public class UserInfoForThird {
    public String fromId = "";  //来源 （ 1微信，2 qq ）
    public String unionid = "";
    public String openid = "";
    public String nickname = "";
    public String headimgurl = "";
    public String sex = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String userInfo = "";  // json 格式字符串

    public UserInfoForThird initForQQ(JSONObject json, String openid, String unionid) throws Exception {
        // A missing ret falls back to -1, so it counts as a failure just like any nonzero code.
        int ret = json.optInt("ret", -1);
        if(ret == 0){
            this.fromId = "2";
            this.nickname   = json.optString("nickname");
            this.openid     = openid;
            this.unionid    = unionid;
            this.headimgurl = json.optString("figureurl_2");
            // The QQ path leaves sex, country, province and city as empty strings.
            this.userInfo   = json.toString();
            return this;
        }
        return null;
    }


    public UserInfoForThird initForWX(String jsonString) throws Exception {
        JSONObject json = new JSONObject(jsonString);
        int ret = json.optInt("code", -1);
        if(ret == 0 && json.optJSONObject("data") != null){
            String openid = json.optJSONObject("data").optString("openid","");
            // A response with code 0 is still rejected when openid is empty or absent.
            if(!openid.equals("")){
                this.fromId = "1"; //来源
                JSONObject userJson = json.getJSONObject("data");
                this.nickname    = userJson.optString("nickname");
                this.unionid     = userJson.optString("unionid");
                this.openid      = userJson.optString("openid");
                this.headimgurl  = userJson.optString("headimgurl");
                this.sex         = userJson.optString("sex");
                this.country     = userJson.optString("country");
                this.province    = userJson.optString("province");
                this.city        = userJson.optString("city");
                this.userInfo    = userJson.toString();
                return this;
            }
        }
        return null;
    }
}
