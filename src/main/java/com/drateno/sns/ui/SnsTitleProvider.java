package com.drateno.sns.ui;

import android.content.Context;

import com.drateno.sdk.UIUtils;
import com.drateno.sns.Yodo1SNSType;

/**
 * Title of an SNS's authorization page: the localized name for sina and tencent, else the
 * server's name.
 */
class SnsTitleProvider {

	static String getTitle(Context context, String snsType, String snsName) {
		if (Yodo1SNSType.SNSTYPE_SINA.getSnsType().equals(snsType)) {
			return UIUtils.getResString(context, "drateno_string_sina_weibo");
		} else if (Yodo1SNSType.SNSTYPE_TENCENT.getSnsType().equals(snsType)) {
			return UIUtils.getResString(context, "drateno_string_tencent_weibo");
		}
		return snsName;
	}
}
