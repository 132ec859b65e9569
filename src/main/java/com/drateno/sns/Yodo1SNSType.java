/*
 * Enumerates the SNS choices, pairing each constant with the fixed string getSnsType returns, such
 * as sina_weibo.
 */
package com.drateno.sns;

import com.drateno.sdk.YoSDKBase;

/**
 * SNS应用类型
 */
public enum Yodo1SNSType implements YoSDKBase {
    SNSTYPE_ALL("all"),
    SNSTYPE_SINA("sina_weibo"),
    SNSTYPE_TENCENT("tencent_weibo");

    private final String snsType;

    private Yodo1SNSType(String snstype) {
        this.snsType=snstype;
    }

    public String getSnsType() {
        return snsType;
    }

}
