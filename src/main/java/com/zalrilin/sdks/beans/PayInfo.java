/*
 * Plain holder of one purchase: description, product, order serial and price.
 */
package com.zalrilin.sdks.beans;

public class PayInfo {
	public String description;
	public String product_id;
	public String order_serial;
	public float price;
}
