/*
 * Its data field holds a UserInfo, next to the errorCode and message from BaseEntity.
 */
package com.sollator.sdk.response;

import com.sollator.sdk.databean.UserInfo;

/**
 * Reply of user/login/phone.
 */
public class LoginResponse extends BaseEntity {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
