/*
 * Shared base for the Amazon bid adapters: it keeps the last bid response in keyWord and its price
 * string in pricePoint, asks for init and load off the main thread, and builds an ADT record
 * without a priority entry.
 */
package com.calratec.sdk.ma2.adapters.amazon;

import util.JsonBuilder;

import listener.AdLoadListener;

import android.app.Activity;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter;
import com.calvenex.zombie.townsurvival.StringDecoder;

public abstract class MA2AmazonAdapter extends MA2BaseAdapter {

	/**
	 * Holds the latest DTBAdResponse or null; resetKeyWord clears it.
	 */
	public Object keyWord = null;
	public String pricePoint;

	public MA2AmazonAdapter(Activity activity, MA2AdapterInfo adapterInfo, AdLoadListener listener) {
		super(activity, adapterInfo, listener);
	}

	@Override
	public String getCreativeID() {
		return null;
	}

	@Override
	public boolean isNeedMainThreadInit() {
		return false;
	}

	@Override
	public boolean isNeedMainThreadLoad() {
		return false;
	}

	final public Object getKeyWord() {
		return keyWord;
	}

	final public void resetKeyWord() {
		keyWord = null;
	}

	final public String getKeyWordPrice() {
		// An unset price reads as an empty string rather than null.
		return null != pricePoint ? pricePoint : "";
	}

	final public void setPricePoint(String price) {

		// A null price is ignored, keeping whatever price was stored before.
		if (null == price) {
			return;
		}

		pricePoint = price;
	}

	final public void updatePricePoint(DTBAdResponse bannerAdResponse) {

		if (null == bannerAdResponse) {
			return;
		}
		try {
			// Uses the price of the first ad size; an empty size list or any other exception
			// leaves the old price in place.
			DTBAdSize adSize = bannerAdResponse.getDTBAds().get(0);
			this.pricePoint = bannerAdResponse.getPricePoints(adSize);
		} catch (Exception ignored) {
		}
	}

	@Override
	public String getADT() {

		JsonBuilder json = new JsonBuilder();
		json.values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		json.values.put(StringDecoder.decode(""), getID());
		json.values.put(StringDecoder.decode(""), getAdNetwork());
		json.values.put(StringDecoder.decode(""), getID());
		return json.toJson();
	}
}
