/*
 * Groups string constants used as request and cache parameters: data-source formats, kinds of
 * cached content and section tags. BgConnectionThread passes WebSourceType.Json and
 * DBContentType.Content_list to RequestCacheUtil for every request.
 */
package com.galrizo.fourservice.appengine;

public class Constants {

	/**
	 * WEB数据源格式
	 */
	public static final class WebSourceType {
		public static final String Xml = "xml";
		public static final String Json = "json";
	}

	/**
	 * 缓存数据类型
	 */
	public static final class DBContentType {
		public static final String Content_list = "list";
		public static final String Content_content = "content";
		public static final String Discuss = "discuss";
	}

	/************************* 栏目类型标记 *********************************/
	public static final class TAGS {
		/* 新闻 */
		public static final String NEWS_TAG = "news";
		/* 百科 */
		public static final String WIKI_TAG = "wiki";
		/* 博客 */
		public static final String BLOG_TAG = "blog";
	}

}
