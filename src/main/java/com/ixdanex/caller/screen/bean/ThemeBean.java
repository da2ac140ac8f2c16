/*
 * Carries one theme's fourteen values as Strings, set once by the constructor and read through
 * getters. Nothing is parsed here, so price and download counts stay text; getTextcolor is what
 * the tests hand to Color.parseColor.
 */
package com.ixdanex.caller.screen.bean;

/**
 * One theme of the catalogue, in the order DatabaseAdapter reads columns 1 to 14: theme_id,
 * theme_title, theme_backimage, call_receive, call_reject, call_end, theme_preview, theme_price,
 * total_download, theme_productid, calllog, call_exit, font, textcolor.
 */
public class ThemeBean {

	private String id, title, bgimage, receive, reject, end, preview, price, downloads,
			productid, calllog, exit, font, textcolor;

	/**
	 * Arguments follow the column order in the class comment. Every one is a String, so swapping
	 * two still compiles and silently mislabels the theme.
	 */
	public ThemeBean(String id, String title, String bgimage, String receive,
			String reject, String end, String preview, String price,
			String downloads, String productid, String calllog, String exit,
			String font, String textcolor) {
		this.id = id;
		this.title = title;
		this.bgimage = bgimage;
		this.receive = receive;
		this.reject = reject;
		this.end = end;
		this.preview = preview;
		this.price = price;
		this.downloads = downloads;
		this.productid = productid;
		this.calllog = calllog;
		this.exit = exit;
		this.font = font;
		this.textcolor = textcolor;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBgimage() {
		return bgimage;
	}

	public String getReceive() {
		return receive;
	}

	public String getReject() {
		return reject;
	}

	public String getEnd() {
		return end;
	}

	public String getPreview() {
		return preview;
	}

	public String getPrice() {
		return price;
	}

	public String getDownloads() {
		return downloads;
	}

	/**
	 * InAppBuy passes this value to BillingService.purchase for the theme being bought.
	 */
	public String getProductid() {
		return productid;
	}

	public String getCalllog() {
		return calllog;
	}

	public String getExit() {
		return exit;
	}

	public String getFont() {
		return font;
	}

	public String getTextcolor() {
		return textcolor;
	}
}
