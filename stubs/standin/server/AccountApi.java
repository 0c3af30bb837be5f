/*
 * Stand-in backend server (stands in for the app's cloud backend): accounts, verification codes,
 * sessions and the app version check (api/user/..., api/app/inquiry/version).
 */
package standin.server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;

import standin.server.Entities.Device;
import standin.server.Entities.Home;
import standin.server.Entities.Message;
import standin.server.Entities.Pack;
import standin.server.Entities.User;

final class AccountApi {

    private final Backend b;

    AccountApi(Backend b) {
        this.b = b;
        b.route("user/login", this::login);
        b.route("user/code", this::code);
        b.route("user/create", this::create);
        b.route("user/forgotPassword", this::forgotPassword);
        b.route("user/bind/phone", this::bindPhone);
        b.route("user/unbind/phone", this::unbindPhone);
        b.route("user/update", this::update);
        b.route("user/update/password", this::updatePassword);
        b.route("user/setting/notice/mode", this::noticeMode);
        b.route("user/check/adminPassword", this::checkPassword);
        b.route("user/destroy", this::destroy);
        b.route("user/logout", this::logout);
        b.route("app/inquiry/version", r -> b.release.deepCopy());
    }

    /** Password login, or WeChat (loginType 2) / Facebook (3) login by wxCode. */
    private JsonElement login(Req r) {
        User u;
        if (r.has("wxCode")) {
            int type = r.i("loginType", 2);
            String key = type + ":" + r.s("wxCode").trim();
            u = null;
            for (User x : b.users.values()) {
                if (key.equals(x.socialKey)) {
                    u = x;
                }
            }
            if (u == null) {
                u = b.newUser("", type);
                u.loginName = (type == 3 ? "fb_" : "wx_") + u.id;
                u.socialKey = key;
                u.userName = r.has("userName") ? r.s("userName") : (type == 3 ? "Facebook user" : "WeChat user");
                b.createHome(u, "My Home");
            }
            // A WeChat user without a phone binds one next, before any session is kept.
            b.pendingWxUser = type == 2 && Req.empty(u.phone) ? u.id : null;
        } else {
            u = b.findAccount(r.need("loginName"));
            if (u == null) {
                throw new Req.Fail(Backend.NO_ACCOUNT, "This account is not registered");
            }
            if (u.password.isEmpty() || !u.password.equals(r.s("password"))) {
                throw new Req.Fail(Backend.WRONG_PASSWORD, "Wrong account or password");
            }
            b.pendingWxUser = null;
        }
        u.pushId = r.s("pushId", u.pushId);
        return b.userVo(u, b.newToken(u));
    }

    /**
     * Sends a code: codeType 0 register (account must be new), 1 reset password (must exist),
     * 2 bind a phone (phone must be free), 3 delete the account (the logged-in user's).
     */
    private JsonElement code(Req r) {
        int codeType = r.i("codeType", 0);
        String account;
        if (codeType == 3) {
            if (r.user == null) {
                throw new Req.Fail(401, "Please log in");
            }
            account = r.user.loginName;
        } else {
            account = Backend.account(r.need("loginName"));
            User owner = b.findAccount(account);
            if (codeType == 0 && owner != null) {
                throw new Req.Fail(Backend.ACCOUNT_EXISTS, "This account is already registered");
            }
            if (codeType == 1 && owner == null) {
                throw new Req.Fail(Backend.NO_ACCOUNT, "This account is not registered");
            }
            if (codeType == 2 && owner != null && (r.user == null || owner.id != r.user.id)) {
                throw new Req.Fail(Backend.PHONE_TAKEN, "This phone number is already bound to an account");
            }
        }
        b.newCode(account, codeType);
        // The code goes to the phone or mailbox, never into the reply.
        return null;
    }

    private JsonElement create(Req r) {
        String account = Backend.account(r.need("loginName"));
        if (b.findAccount(account) != null) {
            throw new Req.Fail(Backend.ACCOUNT_EXISTS, "This account is already registered");
        }
        String password = r.need("password");
        b.useCode(account, r.s("code"), 0);
        int loginType = r.i("loginType", account.contains("@") ? 1 : 0);
        User u = b.newUser(account, loginType);
        u.password = password;
        u.countryCode = r.s("countryCode", "");
        u.pushId = r.s("pushId", "");
        if (loginType == 1) {
            u.email = account;
        } else {
            u.phone = account;
        }
        b.createHome(u, "My Home");
        return b.userVo(u, b.newToken(u));
    }

    private JsonElement forgotPassword(Req r) {
        String account = Backend.account(r.need("loginName"));
        User u = b.findAccount(account);
        if (u == null) {
            throw new Req.Fail(Backend.NO_ACCOUNT, "This account is not registered");
        }
        String password = r.need("password");
        b.useCode(account, r.s("code"), 1);
        u.password = password;
        b.revokeTokens(u, null);
        return b.userVo(u, null);
    }

    /** With a session: binds to that user; without (the WeChat flow): to the WeChat user who just logged in. */
    private JsonElement bindPhone(Req r) {
        User u = r.user;
        if (u == null && b.pendingWxUser != null) {
            u = b.users.get(b.pendingWxUser);
        }
        if (u == null) {
            throw new Req.Fail(401, "Please log in");
        }
        String phone = Backend.account(r.need("phone"));
        User owner = b.findAccount(phone);
        if (owner != null && owner.id != u.id) {
            throw new Req.Fail(Backend.PHONE_TAKEN, "This phone number is already bound to an account");
        }
        b.useCode(phone, r.s("code"), 2);
        u.phone = phone;
        u.countryCode = r.s("countryCode", u.countryCode);
        if (r.has("password")) {
            u.password = r.s("password");
        }
        String token = r.token;
        if (r.user == null) {
            b.pendingWxUser = null;
            token = b.newToken(u);
        }
        return b.userVo(u, token);
    }

    private JsonElement unbindPhone(Req r) {
        User u = r.user;
        if (Req.empty(u.phone)) {
            throw new Req.Fail(Backend.NOT_ALLOWED, "No phone number is bound");
        }
        b.useCode(Backend.account(u.phone), r.s("code"), 2);
        u.phone = "";
        u.countryCode = "";
        return b.userVo(u, r.token);
    }

    /** Nickname (userName), avatar (imageUrl as base64 JPEG, or a URL) and notice switch. */
    private JsonElement update(Req r) {
        User u = r.user;
        if (r.has("userName")) {
            u.userName = r.s("userName").trim();
        }
        if (r.has("imageUrl")) {
            String img = r.s("imageUrl").trim();
            if (img.startsWith("http")) {
                u.imageUrl = img;
            } else {
                if (img.startsWith("data:")) {
                    img = img.substring(img.indexOf(',') + 1);
                }
                byte[] jpeg;
                try {
                    jpeg = Base64.getMimeDecoder().decode(img);
                } catch (IllegalArgumentException e) {
                    throw new Req.Fail(400, "The picture is not base64");
                }
                u.imageUrl = b.base + b.media.put("avatar-" + u.id + "-" + b.id() + ".jpg", jpeg);
            }
        }
        if (r.has("notice")) {
            u.notice = r.i("notice", u.notice);
        }
        return b.userVo(u, r.token);
    }

    private JsonElement updatePassword(Req r) {
        User u = r.user;
        if (!u.password.equals(r.s("password"))) {
            throw new Req.Fail(Backend.WRONG_PASSWORD, "The old password is wrong");
        }
        u.password = r.need("newPassword");
        b.revokeTokens(u, r.token);
        return null;
    }

    private JsonElement noticeMode(Req r) {
        r.user.noticeMode = r.i("noticeMode", r.user.noticeMode);
        return b.userVo(r.user, r.token);
    }

    /** Checks a device's admin password (with deviceNo) or else the user's own password. */
    private JsonElement checkPassword(Req r) {
        String password = r.need("password");
        String expected = r.has("deviceNo") || r.has("deviceId")
                ? b.myDevice(r, "deviceNo", "deviceId").password : r.user.password;
        if (!expected.equals(password)) {
            throw new Req.Fail(Backend.WRONG_PASSWORD, "Wrong password");
        }
        return null;
    }

    /** Deletes the account with a codeType-3 code; refused while the user still administers devices. */
    private JsonElement destroy(Req r) {
        User u = r.user;
        for (Device d : b.devices.values()) {
            if (d.adminId == u.id) {
                throw new Req.Fail(Backend.HAS_DEVICES, "Remove your devices before deleting the account");
            }
        }
        b.useCode(u.loginName, r.s("code"), 3);
        for (Home h : new ArrayList<>(b.homes.values())) {
            h.memberIds.remove(u.id);
            if (h.adminId == u.id) {
                HomeApi.deleteHome(b, h);
            }
        }
        Iterator<Message> m = b.messages.values().iterator();
        while (m.hasNext()) {
            if (m.next().userId == u.id) {
                m.remove();
            }
        }
        Iterator<Pack> p = b.packs.values().iterator();
        while (p.hasNext()) {
            if (p.next().userId == u.id) {
                p.remove();
            }
        }
        b.revokeTokens(u, null);
        b.users.remove(u.id);
        return null;
    }

    private JsonElement logout(Req r) {
        b.tokens.remove(r.token);
        return null;
    }
}
