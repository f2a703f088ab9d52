/*
 * Callback interface with one method, subMenuEvent, that receives an int sub-menu index.
 */
package com.galrizo.fourservice.view.pathbutton;

//可展开多级按钮回调
public abstract interface SpecialmenuCallBack {
    public abstract void subMenuEvent(int subindex);	//事件执行接口
}
