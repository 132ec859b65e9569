/*
 * Lets singletons registered with the SDK manager, such as AuthManager and ThirdPartyKeys, drop
 * their static instance.
 */
package com.drateno.common.auth;

/**
 * SDKManage和AuthManage管理的类销毁时的回调
 */
public interface Destroyable {
    void destroy();
}
