// Stand-in for Umeng feedback's UserInfo: the contact map, age group and gender of the user.
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserInfo {

    private Map<String, String> contact;
    private int ageGroup;
    private String gender;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public void setAgeGroup(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void setGender(String gender) {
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

    public static UserInfo fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        UserInfo info = new UserInfo();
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
