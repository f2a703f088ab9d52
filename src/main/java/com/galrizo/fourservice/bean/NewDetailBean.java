/*
 * Holds one news article: title, content text, time and three image fields (content, large,
 * little). imgLittle and isTop can be set but have no getter here, so a reader of this bean sees
 * only imgContent and imgLarge among the images.
 */
package com.galrizo.fourservice.bean;

/**
 * One dealer news article (fsNewDetailURL data).
 */
public class NewDetailBean {
	String title;
	String content;
	String newTime;
	String imgContent;
	String imgLarge;
	String imgLittle;
	int isTop;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNewTime() {
		return newTime;
	}
	public void setNewTime(String newTime) {
		this.newTime = newTime;
	}
	public String getImgContent() {
		return imgContent;
	}
	public void setImgContent(String imgContent) {
		this.imgContent = imgContent;
	}
	public String getImgLarge() {
		return imgLarge;
	}
	public void setImgLarge(String imgLarge) {
		this.imgLarge = imgLarge;
	}
	public void setImgLittle(String imgLittle) {
		this.imgLittle = imgLittle;
	}
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
}
