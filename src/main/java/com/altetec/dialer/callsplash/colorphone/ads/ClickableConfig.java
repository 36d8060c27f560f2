/*
 * Decides, per ad position id, whether each part of a native ad (blank area, button, icon, media,
 * text) reacts to clicks. Each public check resolves a string through a fixed chain. First it
 * looks up a value in the server JSON from ServerConfig.adClickableConfig, under a key made of a
 * part prefix plus the position name from AdUnitIds. If that yields nothing, it uses a per-part
 * default. The JSON is parsed again on every lookup. "true" or "false", in any letter case,
 * decides the result, and any other string falls back to defaultClickable. The blank area and the
 * button must also pass a random percentage roll read from the same JSON.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

import org.json.JSONObject;

public class ClickableConfig {
	
	public static ClickableConfig	instance	= null;
	/**
	 * The whole check-and-create step runs under the class lock, so concurrent first calls get the
	 * same instance.
	 */
	public static ClickableConfig getInstance() {
		synchronized(ClickableConfig.class) {
			if (instance == null) {
				instance = new ClickableConfig();
			}
			return instance;
		}
	}
	
	public ClickableConfig() {
		super();
	}

	/**
	 * Used only when the resolved string is neither "true" nor "false".
	 */
	private static boolean defaultClickable = true;
	private final String clickTag = "ad-click";
	private final String trueValue = "true";
	private final String falseValue = "false";
	/**
	 * Bad JSON or a missing key throws inside the try; the error is logged and "" is returned,
	 * which makes resolveBlankClickable use the default.
	 */
	private String fetchBlankClickable(int posID) {
		String	cfgResult = "";
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getString(key4BlankClickable(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	
	/**
	 * Returns -1 when the JSON or key is unusable; rollBlankClickable treats -1 as 100 percent.
	 */
	private int fetchBlankPercent(int posID) {
		int	cfgResult = -1;
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getInt(key4BlankPercent(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	
	/**
	 * Same lookup as fetchBlankClickable, for the button key; "" on any failure.
	 */
	private String fetchButtonClickable(int posID) {
		String	cfgResult = "";
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getString(key4ButtonClickable(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	
	/**
	 * Same as fetchBlankPercent, for the button key; -1 on any failure.
	 */
	private int fetchButtonPercent(int posID) {
		int	cfgResult = -1;
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getInt(key4ButtonPercent(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	
	/**
	 * Same lookup, for the icon key; "" on any failure.
	 */
	private String fetchIconClickable(int posID) {
		String	cfgResult = "";
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getString(key4IconClickable(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	
	
	/**
	 * Same lookup, for the media key; "" on any failure.
	 */
	private String fetchMediaClickable(int posID) {
		String	cfgResult = "";
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getString(key4MediaClickable(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	
	/**
	 * Same lookup, for the text key; "" on any failure.
	 */
	private String fetchTextClickable(int posID) {
		String	cfgResult = "";
		String	cfgValue = ServerConfig.getInstance().adClickableConfig();
		try {
			JSONObject	json = new JSONObject(cfgValue);
			cfgResult = json.getString(key4TextClickable(posID));
		} catch(Exception e) {
			Logger.error(e);
		}
		return cfgResult;
	}
	/**
	 * Blank areas default to not clickable for every position.
	 */
	String defaultBlankClickable(int posID) {
		return falseValue;
	}
	
	String defaultButtonClickable(int posID) {
		return trueValue;
	}

	/**
	 * Position 1001 defaults to not clickable and every other position defaults to clickable;
	 * media and text below use the same rule.
	 */
	String defaultIconClickable(int posID) {
		switch(posID) {
		case 1001: 
			return falseValue;
		default:
			return trueValue;
		}
	}
	
	

	String defaultMediaClickable(int posID) {
		switch(posID) {
		case 1001: 
			return falseValue;
		default:
			return trueValue;
		}
	}

	String defaultTextClickable(int posID) {
		switch(posID) {
		case 1001: 
			return falseValue;
		default:
			return trueValue;
		}
	}
	
	/**
	 * Example: config "TRUE" with percent 30 gives true about 30 times in 100 calls. With no
	 * config the default "false" makes ret false, and && then skips the roll entirely.
	 */
	public boolean isBlankClickable(int posID) {
		String	value = resolveBlankClickable(posID);
		boolean	ret = defaultClickable;
		if (trueValue.equalsIgnoreCase(value)) {
			ret = true;
		} else if (falseValue.equalsIgnoreCase(value)) {
			ret = false;
		}
		return ret && rollBlankClickable(posID);
	}


	public boolean isButtonClickable(int posID) {
		String	value = resolveButtonClickable(posID);
		boolean	ret = defaultClickable;
		if (trueValue.equalsIgnoreCase(value)) {
			ret = true;
		} else if (falseValue.equalsIgnoreCase(value)) {
			ret = false;
		}
		return ret && rollButtonClickable(posID);
	}


	/**
	 * Icon, media and text have no percentage roll: the resolved string alone decides.
	 */
	public boolean isIconClickable(int posID) {
		String	value = resolveIconClickable(posID);
		boolean	ret = defaultClickable;
		if (trueValue.equalsIgnoreCase(value)) {
			ret = true;
		} else if (falseValue.equalsIgnoreCase(value)) {
			ret = false;
		}
		return ret;
	}


	public boolean isMediaClickable(int posID) {
		String	value = resolveMediaClickable(posID);
		boolean	ret = defaultClickable;
		if (trueValue.equalsIgnoreCase(value)) {
			ret = true;
		} else if (falseValue.equalsIgnoreCase(value)) {
			ret = false;
		}
		return ret;
	}


	public boolean isTextClickable(int posID) {
		String	value = resolveTextClickable(posID);
		boolean	ret = defaultClickable;
		if (trueValue.equalsIgnoreCase(value)) {
			ret = true;
		} else if (falseValue.equalsIgnoreCase(value)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * The position name is appended as-is, so a lookup that finds no name still yields a key; that
	 * key will most likely miss in the JSON and lead to the default.
	 */
	public String key4BlankClickable(int posID) {
		return "BLANK_CLICKABLE_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	public String key4BlankPercent(int posID) {
		return "BLANK_PERCENT_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	public String key4ButtonClickable(int posID) {
		return "BUTTON_CLICKABLE_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	public String key4ButtonPercent(int posID) {
		return "BUTTON_PERCENT_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	public String key4IconClickable(int posID) {
		return "ICON_CLICKABLE_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	public String key4MediaClickable(int posID) {
		return "MEDIA_CLICKABLE_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	public String key4TextClickable(int posID) {
		return "TEXT_CLICKABLE_" + AdUnitIds.getInstance().positionNames.get(posID);
	}


	/**
	 * A non-empty config value wins even when it is neither "true" nor "false"; isBlankClickable
	 * then falls back to defaultClickable for it.
	 */
	private String resolveBlankClickable(int posID) {
		String	cfgValue = fetchBlankClickable(posID);
		String	value = defaultBlankClickable(posID);
		return !TextUtils.isEmpty(cfgValue)	? cfgValue : value;
	}




	private String resolveButtonClickable(int posID) {
		String	cfgValue = fetchButtonClickable(posID);
		String	value = defaultButtonClickable(posID);
		return !TextUtils.isEmpty(cfgValue)	? cfgValue : value;
	}



	private String resolveIconClickable(int posID) {
		String	cfgValue = fetchIconClickable(posID);
		String	value = defaultIconClickable(posID);
		return !TextUtils.isEmpty(cfgValue)	? cfgValue : value;
	}



	private String resolveMediaClickable(int posID) {
		String	cfgValue = fetchMediaClickable(posID);
		String	value = defaultMediaClickable(posID);
		return !TextUtils.isEmpty(cfgValue)	? cfgValue : value;
	}



	private String resolveTextClickable(int posID) {
		String	cfgValue = fetchTextClickable(posID);
		String	value = defaultTextClickable(posID);
		return !TextUtils.isEmpty(cfgValue)	? cfgValue : value;
	}


	/**
	 * (int)(Math.random()*100) lies in 0..99, so a percent of 30 passes for draws 0..29 (30 of 100
	 * values), 100 always passes and 0 never does. A missing or out-of-range percent becomes 100.
	 */
	private boolean rollBlankClickable(int posID) {
		int	cfgPercent = fetchBlankPercent(posID);
		if (cfgPercent < 0 || cfgPercent > 100) {
			cfgPercent = 100;
		}
		int random = (int)(Math.random() * 100);
		return random < cfgPercent;
	}


	/**
	 * Same roll as rollBlankClickable, using the button percentage.
	 */
	private boolean rollButtonClickable(int posID) {
		int	cfgPercent = fetchButtonPercent(posID);
		if (cfgPercent < 0 || cfgPercent > 100) {
			cfgPercent = 100;
		}
		int random = (int)(Math.random() * 100);
		return random < cfgPercent;
	}

}
