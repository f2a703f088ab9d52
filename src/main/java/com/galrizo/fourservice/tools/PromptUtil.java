/*
 * Turns integer result codes into Chinese text for display, using three separate tables: general
 * request results, activation results, and device or vehicle state reports. Each method is a plain
 * switch with no shared state. The same number means different things in different tables; for
 * example, 1 is a login timeout in promptFlag but "user already activated" in activeActionPrompt.
 * Callers must therefore pick the table that matches where the code came from.
 */
package com.galrizo.fourservice.tools;

/**
 * 状态中文转换类
 *
 */
public class PromptUtil {
	
	/**
	 * Instances hold nothing; all three conversion methods are static.
	 */
	public PromptUtil(){
		
	}
	
	/**
	 * 提示信息中文转换
	 * */
	public static String promptFlag(int flag){
		String test;
		// Negative codes are errors alongside the positive ones: -1 is abnormal network data and
		// -2 a bad date format. Any code not listed, such as 16, falls to the default and reads as
		// a phone network error, so a new code shows that text until a case is added.
		switch (flag) {
		case 0:
			test = "成功";
			break;
		case 1:
			test = "未登录或登录超时";
			break;
		case -1:
			test = "网络数据异常";
			break;
		case -2:
			test = "日期格式异常";
			break;
		case 2:
			test = "用户名或密码错误";
			break;
		case 3:
			test = "车队名称已存在";
			break;
		case 4:
			test = "验证码错误";
			break;
		case 5:
			test = "请求参数出错";
			break;
		case 6:
			test = "查询结果无数据";
			break;
		case 7:
			test = "非法的时间参数";
			break;
		case 8:
			test = "指令发送失败";
			break;
		case 9:
			test = "用户名不存在";
			break;
		case 10:
			test = "车牌号不存在/手机号码不存在";
			break;
		case 11:
			test = "手机找回密码,验证码失效";
			break;
		case 12:
			test = "用户服务已过期OR无服务套餐信息";
			break;
		case 13:
			test = "支付系统保存账单报错";
			break;
		case 14:
			test = "服务密码错误";
			break;
		case 15:
			test = "用户不存在";
			break;
		default:
			test = "网络出错，检查手机网络";
			break;
		}
		return test;
	}
	
	/**
	 * 激活提示信息
	 */
	public static String activeActionPrompt(int flag){
		String test;
		// Codes 3 and 4 both give the login-timeout text. Here -2 asks the user to resubmit over a
		// weak network rather than reporting a date error as in promptFlag. Unlisted codes get the
		// same network-error default as promptFlag.
		switch (flag) {
		case 0:
			test = "激活成功";
			break;
		case 1:
			test = "用户已激活";
			break;
		case 2:
			test = "用户名或密码错误";
			break;
		case 3:
			test = "未登录或登录超时";
			break;
		case 4:
			test = "未登录或登录超时";
			break;
		case -1:
			test = "系统内部错误";
			break;
		case -2:
			test = "网络不给力啊,请重新提交";
			break;
		case 5:
			test = "用户名不存在";
			break;
		case 6:
			test = "车辆已绑定";
			break;
		case 7:
			test = "sn号不存在";
			break;
		case 8:
			test = "sn号码或初始密码错误";
			break;
		case 9:
			test = "用户资料填写不完整";
			break;
		default:
			test = "网络出错，检查手机网络";
			break;
		}
		return test;
	}
	
	/**
	 * 获取设备状态提示
	 * */
	public static String statePrompt(int flag){
		String test;
		// Any code not listed falls through to the unknown-state text, which differs from code 18.
		// An unknown state therefore can be told apart from a real vibration alarm.
		switch (flag) {
		// Cases are not in numeric order: groups from 1 to 25, 50 to 63, 80 to 82, 98, 147 to 201,
		// 400 to 407 and 1000 to 1012, then 32 to 44 at the end. A new case must not reuse a
		// number already present elsewhere in the list, since Java rejects duplicate case labels.
		case 1:
			test = "申请医疗服务";
			break;
		case 2:
			test = "申请故障服务";
			break;
		case 3:
			test = "电瓶欠压";
			break;
		case 4:
			test = "车台主电被切断";
			break;
		case 5:
			test = "劫警";
			break;
		case 6:
			test = "盗警";
			break;
		case 7:
			test = "申请信息服务";
			break;
		case 8:
			test = "遥控报警";
			break;
		case 9:
			test = "手柄故障";
			break;
		case 10:
			test = "GPS定位时间过长";
			break;
		case 11:
			test = "二重密码锁报警";
			break;
		case 12:
			test = "碰撞报警";
			break;
		case 13:
			test = "越界报警";
			break;
		case 14:
			test = "超速报警";
			break;
		case 15:
			test = "遥控器电池电压过低";
			break;
		case 16:
			test = "GPS接收机没有输出";
			break;
		case 17:
			test = "拖吊报警";
			break;
		case 18:
			test = "震动报警";
			break;
		case 19:
			test = "后厢车门开启";
			break;
		case 20:
			test = "遥控器故障";
			break;
		case 21:
			test = "车门没上锁";
			break;
		case 22:
			test = "车辆设防";
			break;
		case 23:
			test = "车辆熄火";
			break;
		case 24:
			test = "禁止时间行使报警";
			break;
		case 25:
			test = "车门已上锁";
			break;
		case 50:
			test = "GSM故障";
			break;
		case 51:
			test = "LCD故障";
			break;
		case 52:
			test = "键盘故障";
			break;
		case 53:
			test = "计价器故障";
			break;
		case 54:
			test = "轮胎在缓慢漏气";
			break;
		case 55:
			test = "胎压低";
			break;
		case 56:
			test = "胎压高";
			break;
		case 57:
			test = "胎温高";
			break;
		case 58:
			test = "超声波报警";
			break;
		case 59:
			test = "重车";
			break;
		case 60:
			test = "空车";
			break;
		case 61:
			test = "任务车";
			break;
		case 62:
			test = "开门盗警";
			break;
		case 63:
			test = "点火盗警";
			break;
		case 80:
			test = "偏离指定线路";
			break;
		case 81:
			test = "超出指定区域";
			break;
		case 82:
			test = "超过指定速度";
			break;
		case 98:
			test = "入界报警";
			break;
		case 147:
			test = "空调开";
			break;
		case 148:
			test = "空调关";
			break;
		case 150:
			test = "水泥倾倒";
			break;
		case 151:
			test = "水泥超时";
			break;
		case 152:
			test = "关键点内两次点火";
			break;
		case 153:
			test = "关键点内停留时间过长";
			break;
		case 154:
			test = "关键点内长时间不熄火";
			break;
		case 158:
			test = "进关键点";
			break;
		case 159:
			test = "出关键点";
			break;
		case 161:
			test = "远程诊断读故障报警";
			break;
		case 185:
			test = "远程诊断模块故障";
			break;
		case 200:
			test = "点火上报";
			break;
		case 201:
			test = "熄火上报";
			break;
		case 400:
			test = "ACC开";
			break;
		case 401:
			test = "ACC关";
			break;
		case 402:
			test = "GPS定位";
			break;
		case 403:
			test = "GPS不定位";
			break;
		case 404:
			test = "疲劳驾驶";
			break;
		case 405:
			test = "Obd故障警告";
			break;
		case 406:
			test = "实时位置消息";
			break;
		case 407:
			test = "插入设备";
			break;
		case 1000:
			test = "sos报警";
			break;
		case 1001:
			// Several texts repeat under different codes, such as speeding at 14 and 1001,
			// collision at 12 and 1007, and fatigue at 36 and 404, so the text alone cannot
			// recover the code.
			test = "超速报警";
			break;
		case 1002:
			test = " ";
			break;
		case 1003:
			test = "电池欠压报警";
			break;
		case 1004:
			test = "电池过压报警";
			break;
		case 1005:
			test = "进矩形区域报警";
			break;
		case 1006:
			test = "出矩形区域报警";
			break;
		case 1007:
			test = "碰撞报警";
			break;
		case 1008:
			test = "到保养期报警";
			break;
		case 1009:
			test = "电池过压报警";
			break;
		case 1010:
			test = "车辆vin错误";
			break;
		case 1011:
			test = "Obd故障严重报警";
			break;
		case 1012:
			test = "插入设备";
			break;
		// Codes 32 to 44 sit after the 1000 range; 43 is absent, so it returns the unknown-state
		// text.
		case 42:
			test = "大灯亮";
			break;
		case 41:
			test = "右转向灯亮";
			break;
		case 40:
			test = "左转向灯亮";
			break;
		case 39:
			test = "刹车";
			break;
		case 38:
			test = "油压过低";
			break;
		case 37:
			test = "备用电池电压过低";
			break;
		case 36:
			test = "疲劳驾驶";
			break;
		case 35:
			test = "事故疑点";
			break;
		case 34:
			test = "发动机故障";
			break;
		case 33:
			test = "车辆发动";
			break;
		case 32:
			test = "车辆撤防";
			break;
		case 44:
			test = "水温异常";
			break;

		default:
			test = "未知状态";
			break;
		}
		return test;
	}
	
}
