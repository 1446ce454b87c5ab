/*
 * Full user profile with private fields and plain accessors: each setter stores the value as given
 * and each getter returns it unchanged, with no checks or conversion. The serial warning is
 * suppressed, so Java serialization computes a serialVersionUID from the class shape, and it
 * changes whenever the fields change.
 */
package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 * 用户实体
 */
@SuppressWarnings("serial")
public class UserBean implements Serializable {
    /*  clientid       int      用户的唯一登录ID
        clientnum      string   （1-6位）用户手机号码或者邮箱（登录账号）
        useremail      string  （1-6位）用户邮箱信息
        username       string  （1-6位）用户名称
        usernum        string?   （1-6位）用户账号
        userpass       string？  （7-12位）用户密码
        createtime     string   （1-6位）用户注册时间（yyyy-MM-dd HH:mm:ss）
        sumtime        int      （1-6位）用户总在线时长（多少秒）
        usertype       string   1-（多少分钟）用户的时间信息（1修真，2悬赏，3易学）
        income         double   用户总收入
        outcome        double    用户总花费
        scores         double   （11位）修真积分，用户给别人提供帮助得到的，默认第一次为0
        clientpass     string  （1-6位）登录密码（md5密码）
        signature      string   用户个性签名
        userinfo       string   （1-6位）个人详细的信息
        userhead       string   用户头像地址
        useraccount   double   用户账户金额（默认是0）
        authen         string   用户认证信息 注册信息认证信息，默认是0，（-1表示驳回，0表示正在审核，1表示审核通过）'
        follows        int   用户关注的数量
        followeds      int    用户粉丝的数量
     */
    private Integer clientid;
    private String clientnum;
    private String useremail;
    private String username;
    private String usernum;
    /**
     * userpass and clientpass are separate fields, and nothing here links them or keeps them in
     * step.
     */
    private String userpass;
    private String createtime;
    /**
     * Boxed types are used throughout, so a field never set stays null rather than 0, and unboxing
     * it, for example in arithmetic, throws NullPointerException.
     */
    private Integer sumtime;
    private String usertype;
    /**
     * Money values are Double, so derived sums carry binary rounding; for example 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private Double income;
    private Double outcome;
    private Double scores;
    private String clientpass;
    private String signature;
    private String userinfo;
    private String userhead;
    private Double useraccount;
    /**
     * Kept as a String, so callers must compare its values with equals on text, not as numbers.
     */
    private String authen;
    /**
     * Integer here, while PartUserBean stores the same counts as String, so copying between the
     * two needs conversion.
     */
    private Integer follows;
    private Integer followeds;

    /**
     * Returns null when the count was never set.
     */
    public Integer getFolloweds() {
        return followeds;
    }

    public void setFolloweds(Integer followeds) {
        this.followeds = followeds;
    }

    public String getAuthen() {
        return authen;
    }

    public void setAuthen(String authen) {
        this.authen = authen;
    }

    /**
     * @return the useraccount
     */
    public Double getUseraccount() {
        return useraccount;
    }

    /**
     * @param useraccount the useraccount to set
     */
    public void setUseraccount(Double useraccount) {
        this.useraccount = useraccount;
    }
    /**
     * @return the income
     */
    public Double getIncome() {
        return income;
    }
    /**
     * @param income the income to set
     */
    public void setIncome(Double income) {
        this.income = income;
    }
    /**
     * @return the outcome
     */
    public Double getOutcome() {
        return outcome;
    }
    /**
     * @param outcome the outcome to set
     */
    public void setOutcome(Double outcome) {
        this.outcome = outcome;
    }
    /**
     * @return the userhead
     */
    public String getUserhead() {
        return userhead;
    }
    /**
     * @param userhead the userhead to set
     */
    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }
    /**
     * @return the clientid
     */
    public Integer getClientid() {
        // Null until set; String.valueOf on a null id gives the text null rather than throwing.
        return clientid;
    }
    /**
     * @param clientid the clientid to set
     */
    public void setClientid(Integer clientid) {
        this.clientid = clientid;
    }
    /**
     * @return the clientnum
     */
    public String getClientnum() {
        return clientnum;
    }
    /**
     * @param clientnum the clientnum to set
     */
    public void setClientnum(String clientnum) {
        this.clientnum = clientnum;
    }
    /**
     * @return the clientpass
     */
    public String getClientpass() {
        return clientpass;
    }
    /**
     * @param clientpass the clientpass to set
     */
    public void setClientpass(String clientpass) {
        this.clientpass = clientpass;
    }
    /**
     * @return the createtime
     */
    public String getCreatetime() {
        return createtime;
    }
    /**
     * @param createtime the createtime to set
     */
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    /**
     * @return the usernum
     */
    public String getUsernum() {
        return usernum;
    }
    /**
     * @param usernum the usernum to set
     */
    public void setUsernum(String usernum) {
        this.usernum = usernum;
    }
    /**
     * @return the userpass
     */
    public String getUserpass() {
        return userpass;
    }
    /**
     * @param userpass the userpass to set
     */
    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }
    /**
     * @return the useremail
     */
    public String getUseremail() {
        return useremail;
    }
    /**
     * @param useremail the useremail to set
     */
    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }
    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }
    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * @return the userinfo
     */
    public String getUserinfo() {
        return userinfo;
    }
    /**
     * @param userinfo the userinfo to set
     */
    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Null when unset; converting it to int requires a check first.
     */
    public Integer getFollows() {
        return follows;
    }

    public void setFollows(Integer follows) {
        this.follows = follows;
    }
    /**
     * @return the usertype
     */
    public String getUsertype() {
        return usertype;
    }
    /**
     * @param usertype the usertype to set
     */
    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }
    /**
     * @return the scores
     */
    public Double getScores() {
        return scores;
    }
    /**
     * @param scores the scores to set
     */
    public void setScores(Double scores) {
        this.scores = scores;
    }
    /**
     * @return the sumtime
     */
    public Integer getSumtime() {
        // An Integer can hold up to 2147483647 seconds, about 68 years of online time.
        return sumtime;
    }
    /**
     * @param sumtime the sumtime to set
     */
    public void setSumtime(Integer sumtime) {
        this.sumtime = sumtime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
