/*
 * Holds one entry of the news list: id, title, summary, two image fields, time and top marker. It
 * is Serializable, so a whole entry can be written out with Java serialisation; newTime and isTop
 * have only setters here.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * One dealer news item of the news list.
 */
public class FsNews implements Serializable {

	/**
	 * Kept fixed so that serialised entries stay readable while the field set is unchanged; change
	 * it when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	long id;
	String title;
	String summary;
	String newTime;
	String imgLarge;
	String imgLittle;
	int isTop;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setNewTime(String newTime) {
		this.newTime = newTime;
	}
	public String getImgLarge() {
		return imgLarge;
	}
	public void setImgLarge(String imgLarge) {
		this.imgLarge = imgLarge;
	}
	public String getImgLittle() {
		return imgLittle;
	}
	public void setImgLittle(String imgLittle) {
		this.imgLittle = imgLittle;
	}
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
}
