/*
 * Names the publish channels, the config keys and the bit ids shared by the channel adapters and
 * their factory.
 */
package com.drateno.sdk.game.channel;

public interface YgIChannelConst {
	//【发布渠道名称定义】
	public static final String GAME_CHANNEL_NAME_BAIDU = "baidu"; // 百度
	public static final String GAME_CHANNEL_NAME_CMCC = "cmcc"; // 移动
	public static final String GAME_CHANNEL_NAME_TELECOM = "telecom"; // 电信
	public static final String GAME_CHANNEL_NAME_UNICOM = "unicom"; // 联通
	public static final String GAME_CHANNEL_NAME_TENCENT = "tencent"; // 腾讯
	public static final String GAME_CHANNEL_NAME_TOM = "tom"; // 汤姆
	public static final String GAME_CHANNEL_NAME_CMCC_MM= "cmcc_mm"; // 移动mm	

	//【配置文件键名】，作为一个参数读取
	public static final String CHANNEL_CONFIG_KEY_cmcc = "payCmcc";
	public static final String CHANNEL_CONFIG_KEY_telecom = "payTelecom";
	public static final String CHANNEL_CONFIG_KEY_unicom = "payUnicom";
	public static final String CHANNEL_CONFIG_KEY_tencent = "payTencent";
	public static final String CHANNEL_CONFIG_KEY_tom = "payTom";
	public static final String CHANNEL_CONFIG_KEY_cmcc_mm= "payCmccMm";

	
	//【通道定义】
	public static final int CHANNEL_ID_cmcc = 1 << 0;
	public static final int CHANNEL_ID_telecom = 1 << 1;
	public static final int CHANNEL_ID_unicom = 1 << 2;	
	public static final int CHANNEL_ID_tencent = 1 << 3;	
	public static final int CHANNEL_ID_tom = 1 << 4;	
	public static final int CHANNEL_ID_cmcc_mm = 1 << 5;	

}
