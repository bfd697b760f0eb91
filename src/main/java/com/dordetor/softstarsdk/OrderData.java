/*
 * Holds one order's number, date and amount, all kept as the strings given.
 */
package com.dordetor.softstarsdk;

// 一筆訂單：訂單編號、日期與點數
public class OrderData {
	private String number;
	private String date;
	private String amount;

	public OrderData(String number, String date, String amount) {
		this.number = number;
		this.date = date;
		this.amount = amount;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getAmount() {
		return amount;
	}
}
