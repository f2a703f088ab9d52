package com.galrizo.fourservice.bean;

/**
 * Car of the account: only used as a type (IConnection.getCarHistroyStepResultArrive, SysModel.selectCar).
 */
public class Car {

}
