/*
 * Parses the account service's JSON reply into an error code, a message and its data. A data
 * object becomes data itself, while a data array turns each element into an item, leaving data as
 * an empty object.
 */
package com.dorrevik.to;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the account service, {"retcode":0,"retmsg":"...","data":...}: errorMsg is null when
 * it succeeded; data's objects are the items.
 */
public class ResTO {
    public int errorCode;
    public String errorMsg;
    /**
     * Never null: a missing or non-object data field gives an empty object.
     */
    public final JSONObject data;
    private final List<ResTO> items = new ArrayList<ResTO>();

    public ResTO(JSONObject data) {
        this.data = data;
    }

    public static ResTO parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Object data = json.opt("data");
        ResTO res = new ResTO(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
        // A missing retcode counts as -1.
        res.errorCode = json.optInt("retcode", -1);
        // errorMsg is null only for code 0, so a null test tells success apart.
        res.errorMsg = res.errorCode == 0 ? null : json.optString("retmsg", "");
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, and parse then fails as a
                // whole.
                res.items.add(new ResTO(array.getJSONObject(i)));
            }
        }
        return res;
    }

    /**
     * Returns the live list; it is empty unless data was an array.
     */
    public List<ResTO> getItems() {
        return items;
    }
}
