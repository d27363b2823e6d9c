/*
 * Holds a goal as public mutable fields with tags and steps, with fewer owner fields than
 * FullGoal. equals and hashCode look only at id, so two Goals with the same id are equal even when
 * every other field differs, and a HashSet keeps just one of them. toString prints every field,
 * and Goal does not implement Serializable.
 */
package com.beldarix.progress.model;

import com.beldarix.progress.model.Feed.Tag;

import java.util.List;

public class Goal {


    /**
     * The sole key for equals and hashCode; changing it while the Goal sits in a HashSet or serves
     * as a HashMap key leaves it in the wrong bucket, so lookups miss it.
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
     * From here on the fields differ from FullGoal's: category_name, username, my_rating and
     * subscription appear in both, while img and avatar_url are Goal's own.
     */
    public String category_name;
    public String username;
    public int my_rating;
    public int subscription;
    public String img;
    public String avatar_url;


    /**
     * Not read by equals or hashCode, so changing tags or steps never alters equality.
     */
    public List<Tag> tags;
    public List<Step> steps;

    @Override
    public String toString() {
        // Lists print through their elements' toString, so each Step nests its Visual and images;
        // null lists print as null.
        return "Goal{" +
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
                ", category_name='" + category_name + '\'' +
                ", username='" + username + '\'' +
                ", my_rating=" + my_rating +
                ", subscription=" + subscription +
                ", img='" + img + '\'' +
                ", avatar_url='" + avatar_url + '\'' +
                ", tags=" + tags +
                ", steps=" + steps +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof: a subclass instance is never equal to a plain Goal, and
        // null returns false here.
        if (o == null || getClass() != o.getClass()) return false;

        Goal goal = (Goal) o;

        // Only id counts, e.g. two Goals with id 42 but different names compare equal.
        return id == goal.id;

    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: XOR of the high and low 32 bits, so id 42 hashes to 42 and
        // equal ids always give equal hashes.
        return (int) (id ^ (id >>> 32));
    }
}
