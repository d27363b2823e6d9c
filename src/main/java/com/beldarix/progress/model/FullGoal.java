/*
 * Holds a goal with its owner's details, tags, images, steps and a list of strings, as public
 * mutable fields with no checks. It defines no equals or hashCode, so two instances compare by
 * identity, and toString prints every field with lists rendered through their elements' own
 * toString. It does not implement Serializable, so Java object serialization throws
 * NotSerializableException for it, unlike Feed, Post or Step.
 */
package com.beldarix.progress.model;

import com.beldarix.progress.model.Feed.Tag;

import java.util.List;

public class FullGoal {

    /**
     * Fields from id through paid_template match Goal's in name and type, field for field.
     */
    public long id;
    public String name;
    public String descr;
    public String template_descr;
    public String descr_short;
    public String ending_criteria;
    public String personal_resources;
    public String ecology;
    public String conclusion;
    public String conclusion_post_id;
    public int category;
    public long user_id;
    /**
     * Dates, progress and similar values in this class are Strings, so nothing here parses or
     * validates them.
     */
    public String added;
    public String end_date;
    public String status;
    public String completed_date;
    public String privacy;
    public int rating;
    public int count_posts;
    public int count_comments;
    public int count_subscriptions;
    public String progress;
    public String last_activity;
    public String moderated;
    public String moderated_date;
    public int views;
    public String language;
    /**
     * order is a String here, whereas Step keeps its order as an int.
     */
    public String order;
    public String team;
    public String help_section;
    public String help_date;
    public String isInformedIfInteresting;
    public String order_date;
    public String promise_cost;
    public String promise_cost_type;
    public String promise_cost_status;
    public String source_template_id;
    public String paid_template;

    /**
     * Owner fields: Goal instead carries avatar_url and img, and has no birthday or location
     * fields.
     */
    public String username;
    public String avatar;

    public int is_draft;

    /**
     * birthday, country_name, city_name and user_location are extra owner details that Goal lacks.
     */
    public String birthday;
    public String country_name;
    public String city_name;
    public String category_name;
    public int my_rating;
    public int last_read_post_id;
    /**
     * An int here, while Feed stores subscription as a long.
     */
    public int subscription;
    public int user_age;

    public String user_location;

    /**
     * Tag is Feed.Tag through the import above, the same class Feed and Goal use.
     */
    public List<Tag> tags;
    public List<Image> images;
    /**
     * Plain strings, printed by toString as a bracketed list such as [a, b].
     */
    public List<String> left;
    /**
     * Each Step carries its own images and Visual, so toString output nests those too.
     */
    public List<Step> steps;

    @Override
    public String toString() {
        // Prints user_location before user_age, not in declaration order; null lists print as null
        // rather than [].
        return "FullGoal{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", template_descr='" + template_descr + '\'' +
                ", descr_short='" + descr_short + '\'' +
                ", ending_criteria='" + ending_criteria + '\'' +
                ", personal_resources='" + personal_resources + '\'' +
                ", ecology='" + ecology + '\'' +
                ", conclusion='" + conclusion + '\'' +
                ", conclusion_post_id='" + conclusion_post_id + '\'' +
                ", category=" + category +
                ", user_id=" + user_id +
                ", added='" + added + '\'' +
                ", end_date='" + end_date + '\'' +
                ", status='" + status + '\'' +
                ", completed_date='" + completed_date + '\'' +
                ", privacy='" + privacy + '\'' +
                ", rating=" + rating +
                ", count_posts=" + count_posts +
                ", count_comments=" + count_comments +
                ", count_subscriptions=" + count_subscriptions +
                ", progress='" + progress + '\'' +
                ", last_activity='" + last_activity + '\'' +
                ", moderated='" + moderated + '\'' +
                ", moderated_date='" + moderated_date + '\'' +
                ", views=" + views +
                ", language='" + language + '\'' +
                ", order='" + order + '\'' +
                ", team='" + team + '\'' +
                ", help_section='" + help_section + '\'' +
                ", help_date='" + help_date + '\'' +
                ", isInformedIfInteresting='" + isInformedIfInteresting + '\'' +
                ", order_date='" + order_date + '\'' +
                ", promise_cost='" + promise_cost + '\'' +
                ", promise_cost_type='" + promise_cost_type + '\'' +
                ", promise_cost_status='" + promise_cost_status + '\'' +
                ", source_template_id='" + source_template_id + '\'' +
                ", paid_template='" + paid_template + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", is_draft=" + is_draft +
                ", birthday='" + birthday + '\'' +
                ", country_name='" + country_name + '\'' +
                ", city_name='" + city_name + '\'' +
                ", category_name='" + category_name + '\'' +
                ", my_rating=" + my_rating +
                ", last_read_post_id=" + last_read_post_id +
                ", subscription=" + subscription +
                ", user_location='" + user_location + '\'' +
                ", user_age=" + user_age +
                ", tags=" + tags +
                ", images=" + images +
                ", left=" + left +
                ", steps=" + steps +
                '}';
    }
}
