package com.dorrevik.ui.login;

/** The account that a ResetPasswordPage works on. */
public class UserInfo {
    public String id;
    public String name;
    public String password;
    /** What the account is bound to (a phone, a mail address); empty when nothing is. */
    public String bindInfo;
}
