package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 *收支明细头部类
 */
public class DetailsTopBean implements Serializable{
	
	/**
	 * 提现状态 0表示不可以提现， 1表示可提现
	 * */
	public int pickstatus;
	/**
	 * 账户金额
	 * */
	public double useraccount;
	/**
	 * 总收入
	 * */
	public double income;
	/**
	 * 总时长
	 * */
	public int sumtime;

}
