// Stand-in for Umeng feedback's UserInfo: the contact map, age group and gender of the user.
package com.umeng.fb.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class d {

    private Map<String, String> contact;
    private int ageGroup;
    private String gender;

    public Map<String, String> c() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }

    public void a(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void a(String gender) {
        this.gender = gender;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject().put("age_group", ageGroup).put("gender", gender);
            if (contact != null) {
                json.put("contact", new JSONObject(contact));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static d fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        d info = new d();
        info.ageGroup = json.optInt("age_group");
        info.gender = json.optString("gender", null);
        JSONObject contact = json.optJSONObject("contact");
        if (contact != null) {
            info.contact = new HashMap<String, String>();
            for (Iterator<String> keys = contact.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.contact.put(key, contact.getString(key));
            }
        }
        return info;
    }
}
