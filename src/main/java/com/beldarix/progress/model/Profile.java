/*
 * Holds a user profile as public fields, nearly all Strings, plus a private friend flag reached
 * only through isFriend and setFriend. toString prints the public fields but leaves out that flag;
 * the class defines no equals or hashCode and is not Serializable.
 */
package com.beldarix.progress.model;

public class Profile {

    public long id;
    public String username;
    public String gender;
    public String birthday;
    /**
     * Both country and country_name, and both city and city_name, are kept as separate fields, and
     * nothing here keeps them in step.
     */
    public String country;
    public String city;
    public String icq;
    public String skype;
    public String website;
    public String avatar;
    /**
     * The only float field; toString quotes it like a string, e.g. experience='1.5'.
     */
    public float experience;
    public String privacy_profile;
    public String language;
    public String role;
    public String profession;
    public String notify_pm;
    public String notify_post;
    public String notify_comment;
    public String notify_friend;
    public String remind_goal;
    public String currency;
    public String remind_interesting_goal;
    public String time_zone_id;
    public String expiry_time_pro;
    public String raise_goal_date;
    public String country_name;
    /**
     * city_id and age are Strings, so nothing here parses them as numbers.
     */
    public String city_id;
    public String city_name;
    public String avatar_url;
    public String age;
    public String location;

    /**
     * Starts false, the Java default, and changes only through setFriend, since it is private.
     */
    private boolean mFriend;

    @Override
    public String toString() {
        return "Profile{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", icq='" + icq + '\'' +
                ", skype='" + skype + '\'' +
                ", website='" + website + '\'' +
                ", avatar='" + avatar + '\'' +
                ", experience='" + experience + '\'' +
                ", privacy_profile='" + privacy_profile + '\'' +
                ", language='" + language + '\'' +
                ", role='" + role + '\'' +
                ", profession='" + profession + '\'' +
                ", notify_pm='" + notify_pm + '\'' +
                ", notify_post='" + notify_post + '\'' +
                ", notify_comment='" + notify_comment + '\'' +
                ", notify_friend='" + notify_friend + '\'' +
                ", remind_goal='" + remind_goal + '\'' +
                ", currency='" + currency + '\'' +
                ", remind_interesting_goal='" + remind_interesting_goal + '\'' +
                ", time_zone_id='" + time_zone_id + '\'' +
                ", expiry_time_pro='" + expiry_time_pro + '\'' +
                ", raise_goal_date='" + raise_goal_date + '\'' +
                ", country_name='" + country_name + '\'' +
                ", city_id='" + city_id + '\'' +
                ", city_name='" + city_name + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", age='" + age + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

    /**
     * Returns the flag as last set, or false if setFriend was never called.
     */
    public boolean isFriend() {
        return mFriend;
    }

    /**
     * Overwrites the flag with no checks; toString output stays the same, since it skips the flag.
     */
    public void setFriend(boolean friend) {
        mFriend = friend;
    }
}
