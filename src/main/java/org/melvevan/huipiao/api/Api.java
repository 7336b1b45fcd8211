/*
 * Wraps each server endpoint as a method that fills this instance's shared RequestParams and
 * passes it, with the inherited handler, to Client.get or Client.post. The constructor that takes
 * the MainApplication copies a stored token into params and sets loggedIn, and checkLogin reports
 * a missing login back through the CallBack. parse checks a reply's JSON for error, error_message,
 * relogin and need_mobile_valid. For the last two it broadcasts an intent, and it throws
 * ResponseException on any of these failures; otherwise it returns the reply text unchanged. The
 * test methods feed text straight to the CallBack, with no request made.
 */
package org.melvevan.huipiao.api;

import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.zalritor.api.BaseApi;
import com.zalritor.api.CallBack;
import com.zalritor.api.ResponseException;
import com.zalritor.utils.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvevan.huipiao.MainApplication;

/**
 * 接口调用以及接口封装
 */
public class Api extends BaseApi {
    public String TAG = "Api";
    /**
     * Null when one of the first two constructors is used; only the three-argument constructor
     * sets it and reads the token from it.
     */
    public MainApplication mainApp = null;//Application
    /**
     * Set to true only in the three-argument constructor, and only when a non-empty token was
     * found; nothing in this class sets it back to false.
     */
    public boolean loggedIn = false;
    /**
     * Every request method adds to this one object. A second call on the same instance also sends
     * the fields left by the first, unless it puts the same key again. Client also writes its
     * common fields into it.
     */
    public RequestParams params;

    public Api() {
        params = new RequestParams();
    }

    public Api(CallBack callBack) {
        super(callBack);
        this.params = new RequestParams();
    }

    /**
     * application must not be null, because getToken is called on it at once. When a token is
     * found, each request from this instance carries it as the token field, unless the method
     * later puts its own token over it.
     */
    public Api(CallBack callBack, MainApplication application) {
        super(callBack);
        this.params = new RequestParams();
        this.mainApp = application;
        String token = mainApp.getToken();
        if (!TextUtils.isEmpty(token)) {
            loggedIn = true;
            params.put("token", token);
        }
    }

    /**
     * 未登录时通知回调，返回是否未登录
     */
    public boolean checkLogin() {
        // Returns true when the user is not logged in, after sending a fixed message to the
        // CallBack if one is set. A logged-in instance returns false and makes no callback.
        if (!loggedIn) {
            CallBack callBack = this.mCallBack;
            if (callBack != null) {
                callBack.onFailure("\u8bf7\u5148\u767b\u5f55");
            }
        }
        return !loggedIn;
    }

    @Override
    public String parse(String response) throws ResponseException, JSONException {
        // The reply must be a JSON object; any other text makes this constructor throw
        // JSONException.
        JSONObject apiData = new JSONObject(response);
        @SuppressWarnings("unchecked")
        Iterator<String> it = apiData.keys();

        // These defaults mean success: a reply with no error key keeps errno at 0 and passes
        // through.
        int errno = 0;
        String errmsg = "";
        int relogin = 0;
        int need_mobile_valid = 0;

        while (it.hasNext()) {
            String key = it.next();
            if (key.equals("error")) {
                errno = apiData.getInt(key);
            } else if (key.equals("error_message")) {
                errmsg = apiData.getString(key);
                // A positive error that is already known when error_message is read stops the
                // scan, so keys later in iteration order are not read. Example: error=3, then
                // error_message, then relogin=1 gives errno 3 and relogin 0. If error_message
                // comes first, the loop runs to the end.
                if (errno > 0) {
                    break;
                }
            } else if (key.equals("relogin")) {
                relogin = apiData.getInt(key);
            }
            else if(key.equals("need_mobile_valid")){
                need_mobile_valid = apiData.getInt(key);
            }
        }
        // relogin is checked before need_mobile_valid, so a reply with both sends only the relogin
        // broadcast. Both cases throw even when errno is 0, and then the exception carries code 0
        // and possibly an empty message. Client.MAINAPP must already be assigned, because the
        // broadcast goes through it.
        if (relogin == 1) {
            Intent updateIntent = new Intent();
            updateIntent.setAction("action.relogin");
            Client.MAINAPP.sendBroadcast(updateIntent);
            throw new ResponseException(errmsg, errno);
        }
        else if(need_mobile_valid == 1){
            Intent updateIntent = new Intent();
            updateIntent.setAction("action.need_mobile_valid");
            Client.MAINAPP.sendBroadcast(updateIntent);
            throw new ResponseException(errmsg, errno);
        }
        // Negative codes also fail here. A reply that reaches the return has error 0 or no error
        // key, and it is handed back as the original text, not as the parsed object.
        if (errno != 0) {
            throw new ResponseException(errmsg, errno);
        }
        return response;
    }

    /**
     * These BaseApi hook overrides are all empty, so calling any of them on this class has no
     * effect.
     */
    @Override
    public void onFailure(String message, int code) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void retry() {
    }

    @Override
    public void start() {
    }

    /**
     * 用于测试
     */
    public void test() {
        // Passes a fixed reply holding nineteen list items straight to mCallBack, with no request
        // and no parse step. mCallBack must be set, since it is not checked for null here.
        String response = "{\"success\":1,\"data\":[{\"title\":\"\u6807\u98981\"},{\"title\":\"\u6807\u98982\"},{\"title\":\"\u6807\u98983\"},{\"title\":\"\u6807\u98984\"},{\"title\":\"\u6807\u98985\"},{\"title\":\"\u6807\u98986\"},{\"title\":\"\u6807\u98987\"},{\"title\":\"\u6807\u98988\"},{\"title\":\"\u6807\u98989\"},{\"title\":\"\u6807\u989810\"},{\"title\":\"\u6807\u989811\"},{\"title\":\"\u6807\u989812\"},{\"title\":\"\u6807\u989813\"},{\"title\":\"\u6807\u989814\"},{\"title\":\"\u6807\u989815\"},{\"title\":\"\u6807\u989816\"},{\"title\":\"\u6807\u989817\"},{\"title\":\"\u6807\u989818\"},{\"title\":\"\u6807\u989819\"}]}";
        mCallBack.onSuccess(response);
    }

    public void test(String response) {
        // Same direct path for caller-supplied text, which parse does not check either.
        mCallBack.onSuccess(response);
    }


    //-------------------------------------------------------------------------------

    /**
     * 登录
     */
    public void login(String username, String password) {
        // The password is sent as given. signChangePW and login_3rd_bind hash theirs with MD5
        // first, but this method does not.
        params.put("username", username);
        params.put("password", password);
        Client.post("login.php", params, handler);
    }

    /**
     * 注册 username email password mobile
     */
    public void register(String username, String email, String password, String mobile) {
        // register and signup post to the same endpoint and differ in the fields they send. Both
        // send the mobile number under the key tel.
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        params.put("tel", mobile);
        Client.post("register.php", params, handler);
    }

    /**
     * 注册 captcha promocode password mobile
     */
    public void signup(String captcha, String promocode, String password, String mobile) {

        // 设置参数
        params.put("captcha", captcha);
        params.put("promocode", promocode);
        params.put("password", password);
        // captcha and captcha_check send the number under mobile instead, so the key depends on
        // the endpoint.
        params.put("tel", mobile);

        Client.post("register.php", params, handler);
    }

    /**
     * 重置密码
     *
     * @param username
     * @param email
     * @param mobile
     */
    public void resetpsw(String username, String email, String mobile) {

        // 设置参数
        params.put("username", username);
        params.put("email", email);
        params.put("tel", mobile);

        // Sent with GET, so these fields travel in the query string rather than in a request body.
        Client.get("resetpwd.php", params, handler);
    }

    /**
     * 修改用户信息 (token,mobile,oldpwd,newpwd,shareuid)
     *
     * @param token
     * @param mobile   手机号
     * @param oldpwd   老密码
     * @param newpwd   新密码
     * @param shareuid 以 mark 参数提交
     */
    public void update(String token, String mobile, String oldpwd, String newpwd, String shareuid) {
        // 设置参数
        params.put("token", token);
        // The token argument replaces any token the constructor stored. Both passwords go out
        // unhashed, the old one under pwd and the new one under newpwd.
        params.put("tel", mobile);
        params.put("pwd", oldpwd);
        params.put("newpwd", newpwd);
        params.put("mark", shareuid);
        Client.post("edituser.php", params, handler);
    }

    /**
     * 查单
     *
     * @param billcode
     * @param token
     */
    public void search(String billcode, String token) {
        params.put("token", token);
        // The bill code goes under billid here, while monitorlist and monitoradd send theirs as
        // billcode.
        params.put("billid", billcode);
        Client.get("bill.php", params, handler);
    }

    /**
     * 发送确认码
     *
     * @param mobile 手机号
     * @param type   类型
     */
    public void captcha(String mobile, String type) {

        // 设置参数
        params.put("mobile", mobile);
        params.put("type", type);
        Client.post("captcha.php", params, handler);
    }

    /**
     * 校验确认码
     *
     * @param mobile  手机号
     * @param captcha 确认码
     */
    public void captcha_check(String mobile, String captcha) {

        // 设置参数
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        Client.post("captcha_check.php", params, handler);
    }

    /**
     * 密码修改
     *
     * @param password    旧密码
     * @param newpassword 新密码
     */
    public void signChangePW(String password, String newpassword){
        //MD5加密
        String md5Password = MD5.MD5Encode(password);
        // Both passwords are hashed before sending, so the server receives digests. No token is
        // put here, so the request carries one only if the three-argument constructor stored it.
        String md5NewPassword = MD5.MD5Encode(newpassword);

        // 设置参数
        params.put("pwd", md5Password);
        params.put("newpwd", md5NewPassword);
        Client.post("editpwd.php", params, handler);
    }

    /**
     * 票据监察列表
     *
     * @param token
     * @param billcode
     */
    public void monitorlist(String token, String billcode) {
        params.put("token", token);
        params.put("billcode", billcode);
        // In the monitor group, monitorlist and monitordetail use GET, while monitoradd and
        // monitordelete use POST.
        Client.get("monitorlist.php", params, handler);
    }

    /**
     * 票据监察详情
     *
     * @param token
     * @param id
     */
    public void monitordetail(String token, String id) {
        params.put("token", token);
        params.put("id", id);
        Client.get("monitordetail.php", params, handler);
    }

    /**
     * 票据监察新增
     *
     * @param token
     * @param billcode
     */
    public void monitoradd(String token, String billcode) {
        params.put("token", token);
        params.put("billcode", billcode);
        Client.post("monitoradd.php", params, handler);
    }

    /**
     * 票据监察删除
     *
     * @param token
     * @param id
     */
    public void monitordelete(String token, String id) {
        params.put("token", token);
        params.put("id", id);
        Client.post("monitordelete.php", params, handler);
    }

    /**
     * 分享
     *
     * @param token
     * @param uid   用户ID
     */
    public void share(String token, String uid) {
        params.put("token", token);
        params.put("uid", uid);
        // Each of these read-style calls puts the token argument over any stored token before a
        // GET.
        Client.get("share.php", params, handler);
    }

    /**
     * 幻灯片
     *
     * @param token
     */
    public void slide(String token) {
        params.put("token", token);
        Client.get("slide.php", params, handler);
    }

    /**
     * 第三方登录校验
     *
     * @param nick    昵称
     * @param type    第三方类型
     * @param key     uid或openid
     * @param unionId
     * @param secret  签名用的密钥
     * @param create
     */
    public void third_login(String nick, String type, String key, String unionId, String secret, String create) {
        params.put("nick", nick);
        params.put("type", type);
        params.put("key", key);
        params.put("unionid", unionId);
        // create is passed through as the caller's string, not as a boolean.
        params.put("create", create);

        // sign = md5(secret + key + secret)，转大写
        String sign = MD5.MD5Encode(secret + key + secret);
        params.put("sign", sign.toUpperCase());

        Client.post("login_3rd.php", params, handler);
    }

    /**
     * 第三方帐号绑定
     */
    public void third_bind(String nick, String type, String key, String unionId, String secret) {
        // Sends the same identity fields and sign as third_login, but with no create field, and
        // posts to the bind endpoint.
        params.put("nick", nick);
        params.put("type", type);
        params.put("key", key);
        params.put("unionid", unionId);

        // sign = md5(secret + key + secret)，转大写
        String sign = MD5.MD5Encode(secret + key + secret);

        params.put("sign", sign.toUpperCase());

        Client.post("bind_3rd.php", params, handler);
    }

    /**
     * 第三方登录并绑定帐号
     */
    public void login_3rd_bind(String nick, String type, String key, String unionId, String secret, String autologin, String username, String pwd) {
        params.put("nick", nick);
        params.put("type", type);
        params.put("key", key);
        params.put("unionid", unionId);
        // autologin is sent under the key create, the same key third_login uses for its create
        // argument.
        params.put("create", autologin);

        params.put("username", username);
        // Unlike login, this path hashes the password with MD5 before sending it.
        String md5Password = MD5.MD5Encode(pwd);
        params.put("password", md5Password);

        // sign = md5(secret + key + secret)，转大写
        String sign = MD5.MD5Encode(secret + key + secret);

        params.put("sign", sign.toUpperCase());


        Client.post("login_3rd_bind.php", params, handler);
    }

    /**
     * 权限
     *
     * @param token
     */
    public void permission(String token, String func) {
        params.put("token", token);
        params.put("func", func);
        // func names what to check, and the token argument overrides any token stored in params.
        Client.post("permission.php", params, handler);
    }

    /**
     * 查看个人信息
     *
     * @param token
     */
    public void user(String token) {
        params.put("token", token);
        Client.get("user.php", params, handler);
    }

    /**
     * 贴现列表
     *
     * @param me
     * @param page
     * @param district 地区ID
     * @param billtype
     * @param enddate  到期日
     * @param amount   金额
     */
    public void quote_discount_list(String me, int page, String district, String billtype, String enddate, String amount) {
        params.put("me", me);
        // page is an int, which RequestParams sends as its decimal text. The other filters pass
        // through as the caller's strings.
        params.put("page", page);
        params.put("district", district);
        params.put("billtype", billtype);
        params.put("enddate", enddate);
        params.put("amount", amount);
        Client.get("quote_discount_list.php", params, handler);
    }

    /**
     * 贴现详情
     *
     * @param id
     */
    public void quote_discount_view(String id) {
        params.put("id", id);
        Client.get("quote_discount_view.php", params, handler);
    }

    /**
     * 贴现发布
     *
     * @param attr
     * @param type
     * @param openingbank  开户行
     * @param acceptertype 承兑行类型
     * @param accepter     承兑行名称
     * @param billamount   票面金额
     * @param enddate      到期日
     * @param rateexpect   期望利率
     * @param tradecity    交易地
     * @param remark       备注
     * @param contactuser  联系人
     * @param contacttel   联系电话
     * @param contactorg   公司名称
     * @param images       图片信息
     */
    public void quote_discount_add(String attr, String type, String openingbank, String acceptertype, String accepter,
                                   String billamount, String enddate, String rateexpect, String tradecity, String remark, String contactuser,
                                   String contacttel, String contactorg, String images) {
        // Every field is a string passed through unchanged, amounts and dates included. images is
        // one text field here, not a file part.
        params.put("attr", attr);
        params.put("type", type);
        params.put("openingbank", openingbank);
        params.put("acceptertype", acceptertype);
        params.put("accepter", accepter);
        params.put("billamount", billamount);
        params.put("enddate", enddate);
        params.put("rateexpect", rateexpect);
        params.put("tradecity", tradecity);

        params.put("remark", remark);
        params.put("contactuser", contactuser);
        params.put("contacttel", contacttel);
        params.put("contactorg", contactorg);
        params.put("images", images);
        Client.post("quote_discount_add.php", params, handler);
    }

    /**
     * 贴现删除
     *
     * @param id 贴现ID
     */
    public void quote_discount_delete(String id) {
        params.put("id", id);
        Client.post("quote_discount_delete.php", params, handler);
    }

    /**
     * 贴现交易进度状态设置
     *
     * @param id
     * @param tradestatus
     */
    public void quote_discount_tradestatus(String id, String tradestatus) {
        params.put("id", id);
        params.put("tradestatus", tradestatus);
        // tradestatus is sent as the caller's string, with no check of its value here.
        Client.post("quote_discount_tradestatus.php", params, handler);
    }

    /**
     * 贴现报价频率
     *
     * @param me
     * @param district 地区ID
     */
    public void quote_rate_list(String me, String district) {
        params.put("me", me);
        params.put("district", district);
        // me and district are sent as given. This list call has no page field, unlike
        // quote_discount_list.
        Client.get("quote_rate_list.php", params, handler);
    }

    /**
     * 贴现报价发布
     */
    public void quote_rate_add(String paperstate, String date, String tradecity, String remark,
                               String contactuser, String contacttel, String contactorg) {
        params.put("paperstate", paperstate);
        params.put("date", date);
        params.put("tradecity", tradecity);
        params.put("contactuser", contactuser);
        params.put("contacttel", contacttel);
        params.put("contactorg", contactorg);
        params.put("remark", remark);
        // Same contact fields as quote_collect_add, with remark put last. Key order does not
        // change the keys that are sent.
        Client.post("quote_rate_add.php", params, handler);
    }

    /**
     * 贴现报价删除
     *
     * @param id
     */
    public void quote_rate_delete(String id) {
        params.put("id", id);
        Client.post("quote_rate_delete.php", params, handler);
    }

    /**
     * 贴现报价收集
     *
     * @param billtype
     * @param acceptertype
     * @param rateexpect
     * @param tradecity
     * @param remark
     * @param contactuser
     * @param contacttel
     * @param contactorg
     */
    public void quote_collect_add(String billtype, String acceptertype, String rateexpect, String tradecity,
                                  String remark, String contactuser, String contacttel,
                                  String contactorg) {
        params.put("billtype", billtype);
        params.put("acceptertype", acceptertype);
        params.put("rateexpect", rateexpect);
        params.put("tradecity", tradecity);

        params.put("contactuser", contactuser);
        params.put("contacttel", contacttel);
        params.put("contactorg", contactorg);
        params.put("remark", remark);
        // Sent by POST with all values as strings, including rateexpect.
        Client.post("quote_collect_add.php", params, handler);
    }

    /**
     * 贴现报价收集-删除
     *
     * @param id
     */
    public void quote_collect_delete(String id) {
        params.put("id", id);
        Client.post("quote_collect_delete.php", params, handler);
    }

    /**
     * 图片上传
     */
    public void quote_image_upload(String image) {
        // An empty path still posts the request, only without an image field. A missing file
        // fails the call without posting it.
        if(!TextUtils.isEmpty(image)) {
            File iconFile = new File(image);
            try {
                // The part is labelled image/jpeg whatever the file holds. Attaching a File makes
                // the POST a multipart body.
                params.put("image", iconFile, "image/jpeg");
            } catch (FileNotFoundException e) {
                // The stack trace only goes to the log. The caller learns of the failure through
                // mCallBack alone, so with no callback set the call ends without any notice.
                e.printStackTrace();
                if (mCallBack != null) {
                    mCallBack.onFailure("无法读入图片");
                }
                return;
            }
        }
        // Reached with an image part, or with none at all when the path was empty.
        Client.post("quote_image_upload.php", params, handler);
    }

    /**
     * 贴现报价收集-列表
     */
    public void quote_collect_list(String me, int page, String district, String billtype,
                                   String acceptertype) {
        params.put("me", me);
        // As in quote_discount_list, the int page is sent as text, and the filters pass through
        // unchanged.
        params.put("page", page);
        params.put("district", district);
        params.put("billtype", billtype);
        params.put("acceptertype", acceptertype);
        Client.get("quote_collect_list.php", params, handler);
    }

    /**
     * 贴现报价收集-详情
     */
    public void quote_collect_view(String id) {
        params.put("id", id);
        Client.get("quote_collect_view.php", params, handler);
    }

    /**
     * 贴现悬赏-发布
     */
    public void quote_discount_bid_add(String discountid, String rate, String remark,
                                       String contactuser, String contactorg) {
        // discountid ties the bid to a discount entry. The rate is sent as the caller's string.
        params.put("discountid", discountid);
        params.put("rate", rate);
        params.put("remark", remark);
        params.put("contactuser", contactuser);
        params.put("contactorg", contactorg);
        Client.post("quote_discount_bid_add.php", params, handler);
    }

    /**
     * 贴现悬赏-删除列表中的一条
     */
    public void quote_discount_bid_delete(String id, String discountid) {
        params.put("id", id);
        // Both the bid id and its discountid are sent, so the server gets the pair.
        params.put("discountid", discountid);
        Client.post("quote_discount_bid_delete.php", params, handler);
    }

    /**
     * 贴现悬赏-收到的记录
     */
    public void quote_discount_bid_receive(String discountid, int page) {
        params.put("discountid", discountid);
        // Paging uses the int page alongside the discountid whose received bids are listed.
        params.put("page", page);
        Client.get("quote_discount_bid_receive.php", params, handler);
    }

    /**
     * 贴现悬赏-发出的记录
     */
    public void quote_discount_bid_send(String id, String billtype, String enddate, String amount) {
        // This call identifies the entry by id rather than discountid, and adds billtype, enddate
        // and amount as filters.
        params.put("id", id);
        params.put("billtype", billtype);
        params.put("enddate", enddate);
        params.put("amount", amount);
        Client.get("quote_discount_bid_send.php", params, handler);
    }

    /**
     * 配置信息
     */
    public void settting(String token) {
        params.put("token", token);
        // settting keeps its spelling; it only sends a token to the setting endpoint.
        Client.get("setting.php", params, handler);
    }

    /**
     * 配置信息（被分享用户）
     */
    public void sharesettting(String token, String shareuid) {
        params.put("token", token);
        // Same endpoint as settting; the extra shareuid field is the only difference in what this
        // method puts.
        params.put("shareuid", shareuid);
        Client.get("setting.php", params, handler);
    }

    /**
     * 地图
     */
    public void map(String lat, String lng) {
        params.put("lat", lat);
        params.put("lng", lng);
        // scale is always the fixed string -1, while lat and lng go through as the caller's text.
        params.put("scale","-1");
        Client.post("map.php", params, handler);
    }

    /**
     * 配置信息（地区）
     */
    public void district() {
        // Puts no fields of its own: the request holds only what params already has, such as a
        // constructor token, plus the fields Client adds.
        Client.get("district.php", params, handler);
    }

    /**
     * 配置信息（省） token
     */
    public void areacode(String token, String province) {
        params.put("token", token);
        params.put("province", province);
        // province is passed through as given and filters the area codes returned.
        Client.get("areacode.php", params, handler);
    }

    /**
     * 配置信息 (银行代码)
     */
    public void bankcode(String token) {
        params.put("token", token);
        Client.get("bankcode.php", params, handler);
    }

    /**
     * 配置信息 (银行)
     */
    public void bankno(String token, String bankcode, String areacode, String bankname) {
        params.put("token", token);
        params.put("bankcode", bankcode);
        params.put("areacode", areacode);
        params.put("bankname", bankname);
        // bankcode, areacode and bankname are sent as the caller gives them.
        Client.get("bankno.php", params, handler);
    }

    /**
     * 通讯录上传
     */
    public void addressbook(String data) {
        // The whole address book travels as one string field.
        params.put("data", data);
        Client.post("addressbook.php", params, handler);
    }

    /**
     * 贴现器-录入到计算历史结果
     */
    public void calc_log(String amount, String rate_year, String rate_month, String discount_date,
                         String end_date, String day_adjust, String fee, String result_day, String result_interest, int bill_type) {
        params.put("amount", amount);
        params.put("rate_year", rate_year);
        params.put("rate_month", rate_month);
        params.put("discount_date", discount_date);
        params.put("end_date", end_date);
        params.put("day_adjust", day_adjust);
        params.put("fee", fee);
        params.put("result_day", result_day);
        params.put("result_interest", result_interest);

        // bill_type is the only int here; every other value arrives as a string already formatted
        // by the caller.
        params.put("bill_type", bill_type);

        Client.post("calc_log.php", params, handler);
    }

    /**
     * PUSH注册
     */
    public void bind_push(String token, String push_userid, String push_channel, String umeng_token, String mi_regid) {
        params.put("token", token);
        params.put("push_userid", push_userid);
        params.put("push_channel", push_channel);
        // push_type is always android, and both push ids travel with the token.
        params.put("push_type", "android");
        params.put("umeng_token", umeng_token);
        params.put("mi_regid", mi_regid);
        Client.post("registerpush.php", params, handler);
    }

    /**
     * 解除PUSH注册
     */
    public void unbind_push(String token) {
        params.put("token", token);
        // Unbinding reuses the registration endpoint, sending each push id as an empty string
        // while push_type stays android.
        params.put("push_userid", "");
        params.put("push_channel", "");
        params.put("push_type", "android");
        params.put("umeng_token", "");
        params.put("mi_regid", "");
        Client.post("registerpush.php", params, handler);
    }

    /**
     * 投诉建议
     */
    public void complain(String page, String pageid, String comment) {
        params.put("page", page);
        params.put("pageid", pageid);
        // page and pageid say where the comment came from, and all three are sent as strings.
        params.put("comment", comment);
        Client.post("complain.php", params, handler);
    }

    /**
     * 票据识别
     */
    public void bill_ocr(String image) {
        // Unlike quote_image_upload, the image goes out as a plain string field, not as a file
        // part.
        params.put("image", image);
        Client.post("bill_ocr.php", params, handler);
    }


    //shibor接口 begin ------------------------
    /**
     * 银行间行情
     */
    public void shibor_tran(String date) {
        params.put("date", date);
        // Only the date is sent, by GET.
        Client.get("shibor_tran.php", params, handler);
    }

    /**
     * shibor 数据
     */
    public void shibor_basic(String date, String orgname, String quotetype, String term) {
        params.put("date", date);
        params.put("orgname", orgname);
        params.put("quotetype", quotetype);
        params.put("term", term);
        // All four filters are strings sent unchanged by GET.
        Client.get("shibor_basic.php", params, handler);
    }

    /**
     * shibor
     */
    public void shibor(String token, String date) {
        params.put("token", token);
        // This shibor call also puts the token argument over any stored token.
        params.put("date", date);
        Client.get("shibor.php", params, handler);
    }
    //shibor接口 end --------------------------


    //版本升级接口 --------------------------
    /**
     * 获取最新版本
     */
    public void GetNewVersion() {
        // Puts no fields of its own, so the server sees the common Client fields plus any token
        // the constructor stored.
        Client.get("checkupdate.php", params, handler);
    }

}
