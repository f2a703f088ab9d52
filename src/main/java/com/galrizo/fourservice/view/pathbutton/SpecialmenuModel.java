/*
 * Plain data holder pairing a button's name with an int Rid.
 */
package com.galrizo.fourservice.view.pathbutton;

//按钮数据模型
public class SpecialmenuModel
{
	public String name;
	public int Rid; //可展开按钮样式
}
