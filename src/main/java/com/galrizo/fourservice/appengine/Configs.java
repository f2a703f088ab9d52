package com.galrizo.fourservice.appengine;

/**
 * All values are minutes: 60 * 72 = 4320 is three days, 60 * 24 * 15 = 21600 is fifteen days.
 */
public class Configs {
	// 内容列表缓存－列表缓存时间 分钟
	public static int Content_ListCacheTime = 5;
	// 内容列表缓存－正文缓存时间 分钟
	public static int Content_ContentCacheTime = 60 * 72;
	// 图片缓存全局设置 分钟
	public static int ImageCacheTime = 60 * 24 * 15;
	// 默认缓存时间
	public static int Content_DefaultCacheTime = 60 * 72;
	// 变化不大的内容缓存
	public static int Content_UNCHANGE = 1440000;
	// 讨论缓存
	public static int DiscussCacheTime = 60;
}
