/*
 * Holds one user record as plain mutable fields: login credentials, contact and social account
 * names, a four-part address, a gold count, a status string and three timestamps, plus a result
 * string. An entity is filled either field by field, after the no-argument constructor, through
 * the setters, or all at once through the 21-argument constructor, which leaves result null.
 * Because the class is Serializable, Java serialization writes out every field shown here, the
 * password included.
 */
package com.zt.mall.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户表对象
 * @package com.zt.mall.entity.UserEntity.java
 */
public class UserEntity implements Serializable{
	/**
	 * Fixed stream version id; Java serialization checks it when reading, so changing it makes
	 * earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private String userid;	//用户标识
	private String mobile;		//手机号
	private String email;		//电子邮件
	private String password;	//用户登录密码
	private String ico_url;		//用户头像
	private String nickname;	//用户昵称
	private String taobao_account;	//淘宝帐号
	private String qq_account;	//QQ帐号
	private String weixin_account;	//微信帐号
	private String weibo_account;	//微博帐号
	/**
	 * Stored as free text rather than a Date, so no format is checked here.
	 */
	private String birthday;	//出生年月日
	private String sex;			//性别
	private String adr_province;	//所在省
	private String adr_city;	//所在市
	private String adr_area;	//所在区
	private String address;		//详细地址
	/**
	 * A primitive int, so it reads 0 rather than null when never set, for example after the
	 * no-argument constructor.
	 */
	private int gold_sum;	//金币总数
	private String data_status;	//状态
	private Date create_time;	//创建时间
	private Date update_time;	//更新时间
	private Date login_time;	//登录时间
	
	/**
	 * Not a parameter of the full constructor; it stays null unless setResult is called.
	 */
	private String result;
	
	/**
	 * Leaves every reference field null and gold_sum at 0; callers then fill the entity through
	 * the setters.
	 */
	public UserEntity() {
		super();
	}
	
	/**
	 * Takes all 21 record fields by position; since most are String, swapping two neighbours such
	 * as adr_province and adr_city still compiles, so argument order must match this parameter
	 * list exactly.
	 */
	public UserEntity(String userid, String mobile, String email,
			String password, String ico_url, String nickname,
			String taobao_account, String qq_account, String weixin_account,
			String weibo_account, String birthday, String sex,
			String adr_province, String adr_city, String adr_area,
			String address, int gold_sum, String data_status, Date create_time,
			Date update_time, Date login_time) {
		super();
		this.userid = userid;
		this.mobile = mobile;
		this.email = email;
		this.password = password;
		this.ico_url = ico_url;
		this.nickname = nickname;
		this.taobao_account = taobao_account;
		this.qq_account = qq_account;
		this.weixin_account = weixin_account;
		this.weibo_account = weibo_account;
		this.birthday = birthday;
		this.sex = sex;
		this.adr_province = adr_province;
		this.adr_city = adr_city;
		this.adr_area = adr_area;
		this.address = address;
		this.gold_sum = gold_sum;
		this.data_status = data_status;
		this.create_time = create_time;
		this.update_time = update_time;
		this.login_time = login_time;
	}

	
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIco_url() {
		return ico_url;
	}

	public void setIco_url(String ico_url) {
		this.ico_url = ico_url;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTaobao_account() {
		return taobao_account;
	}

	public void setTaobao_account(String taobao_account) {
		this.taobao_account = taobao_account;
	}

	public String getQq_account() {
		return qq_account;
	}

	public void setQq_account(String qq_account) {
		this.qq_account = qq_account;
	}

	public String getWeixin_account() {
		return weixin_account;
	}

	public void setWeixin_account(String weixin_account) {
		this.weixin_account = weixin_account;
	}

	public String getWeibo_account() {
		return weibo_account;
	}

	public void setWeibo_account(String weibo_account) {
		this.weibo_account = weibo_account;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAdr_province() {
		return adr_province;
	}

	public void setAdr_province(String adr_province) {
		this.adr_province = adr_province;
	}

	public String getAdr_city() {
		return adr_city;
	}

	public void setAdr_city(String adr_city) {
		this.adr_city = adr_city;
	}

	public String getAdr_area() {
		return adr_area;
	}

	public void setAdr_area(String adr_area) {
		this.adr_area = adr_area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getGold_sum() {
		return gold_sum;
	}

	public void setGold_sum(int gold_sum) {
		this.gold_sum = gold_sum;
	}

	public String getData_status() {
		return data_status;
	}

	public void setData_status(String data_status) {
		this.data_status = data_status;
	}

	/**
	 * Returns the stored Date itself, not a copy, so a caller that mutates it changes this entity
	 * too; the same holds for the other two time getters and their setters.
	 */
	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	public Date getLogin_time() {
		return login_time;
	}

	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	
	
	
}
