/*
 * Serializable holder for a user's account, project, contact, balance and card data, read and
 * written through public fields. The long constructor fills most fields. cardStatusId, isCard and
 * loginTime are not among its parameters, so they stay at 0 or null until assigned directly.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

/**
 * @Description:用户信息
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible field changes.
     * Changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 账户id
     */
    public int accountId;
    /**
     * 项目id
     */
    public int projectId;
    /**
     * 请求标识
     */
    public String identifier;
    /**
     * 性别
     */
    public String sex;
    /**
     * 用户姓名
     */
    public String name;
    /**
     * 手机号码
     */
    public String telPhone;
    /**
     * 项目名称
     */
    public String projectName;
    /**
     * 账户状态
     */
    public int statusId;
    /**
     * 账户余额
     */
    public int accountMoney;
    /**
     * 账户赠送余额
     */
    public int accountGivenMoney;
    /**
     * 项目别名
     */
    public String alias;
    /**
     * 登录必要信息
     */
    public String loginCode;

    /**
     * 识别标签
     */
    public String tags;
    /**
     * 用户的卡状态
     */
    public int cardStatusId;

    /**
     * 是否发卡
     */
    public int isCard;

    /**
     * 用户组类型
     */
    public int GroupID = 2;
    /**
     登录时间
     */
    public String loginTime;

    /**
     * The GroupID passed here replaces the field's default of 2, so passing 0 gives 0, not 2.
     */
    public UserInfo(int accountId, int projectId, String identifier, String sex, String name, String telPhone, String projectName,
                    int statusId, int accountMoney, int accountGivenMoney, String alias, String loginCode, String tags, int GroupID) {
        this.accountId = accountId;
        this.projectId = projectId;
        this.identifier = identifier;
        this.sex = sex;
        this.name = name;
        this.telPhone = telPhone;
        this.projectName = projectName;
        this.statusId = statusId;
        this.accountMoney = accountMoney;
        this.accountGivenMoney = accountGivenMoney;
        this.alias = alias;
        this.loginCode = loginCode;
        this.tags = tags;
        this.GroupID = GroupID;
    }

    /**
     * With this constructor GroupID keeps its default of 2, and every other field is 0 or null.
     */
    public UserInfo() {

    }
}
