package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 *收支明细
 */
public class DetailsBean implements Serializable{
	
	/**
	 * 1 充值 3,金钱转移, 4,金钱结算,5 现金支付  6 现金收入
	 * */
	public String type;
	
	/**
	 * 对方的id
	 */
	public int userid;
	
	/**
	 * 对方的名称
	 */
	public String username;
	
	/**
	 * 现金
	 */
	public double money;
	
	/**
	 * 支付方账号
	 * */
	public String account;
	
	/**
	 * 开始时间
	 */
	public String stime;
	
	/**
	 * 结束时间
	 */
	public String ptime;
	
	/**
	 * 自己的Id
	 */
	public int clientid;



}
