/*
 * Keeps the caller's subscribed group names as an ordered list without duplicates and converts it
 * to and from JSON arrays. Appends skip names already present, removals delete the matching entry,
 * and toJSONArray builds a fresh array in list order for resending.
 */
package com.ZenviVex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SubscribeInfo {

	public List<String> mSubList;
	public int context;

	public SubscribeInfo() {
		mSubList = new ArrayList<String>();
		context = 0;
	}

	/**
	 * Example: appending ["a","b"] to ["b"] gives ["b","a"].
	 */
	public void appendFromJSONArray(JSONArray array) {
		try {
			for (int i = 0; i < array.length(); i++) {
				String group = array.optString(i);
				boolean inList = false;
				for (String subGroup : mSubList) {
					if (subGroup.equals(group)) {
						inList = true;
						break;
					}
				}
				if (!inList) {
					mSubList.add(group);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each name removes at most one entry; names not present are ignored.
	 */
	public void removeFromJSONArray(JSONArray array) {
		try {
			for (int i = 0; i < array.length(); i++) {
				String group = array.optString(i);
				for (String subGroup : mSubList) {
					if (subGroup.equals(group)) {
						mSubList.remove(subGroup);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONArray toJSONArray() {
		JSONArray arr = null;
		try {
			arr = new JSONArray();
			for (String group : mSubList) {
				arr.put(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return arr;
	}
}
