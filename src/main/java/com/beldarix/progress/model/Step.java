/*
 * Holds one step as public fields, with its images and a nested Visual of numeric values; both
 * Step and Visual implement Serializable. toString prints every field, nesting Visual and each
 * Image.
 */
package com.beldarix.progress.model;

import java.io.Serializable;
import java.util.List;

/**
 * No equals or hashCode, so Steps compare by identity.
 */
public class Step implements Serializable {
    public long id;
    public long goal_id;
    public long sub_goal_id;
    public String name;
    public String descr;
    public String template_descr;
    /**
     * price and start_date are Strings, so nothing here parses them.
     */
    public String price;
    public String start_date;
    /**
     * May be null, in which case toString prints visual=null; nothing here fills it in.
     */
    public Visual visual;
    public String status;
    /**
     * An int here, while Goal and FullGoal hold order as a String.
     */
    public int order;

    public List<Image> images;


    @Override
    public String toString() {
        return "Step{" +
                "id=" + id +
                ", goal_id=" + goal_id +
                ", sub_goal_id=" + sub_goal_id +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", template_descr='" + template_descr + '\'' +
                ", price='" + price + '\'' +
                ", start_date='" + start_date + '\'' +
                ", visual=" + visual +
                ", status='" + status + '\'' +
                ", order=" + order +
                ", images=" + images +
                '}';
    }


    /**
     * Layout values held as an int line and three floats. Nothing in this class limits
     * start_date_percent or end_date_percent to any range. Serializable, as the Step holding it.
     */
    public static class Visual implements Serializable {
        public int line;
        public float start_date_percent;
        public float end_date_percent;
        public float withInOneLine;

        @Override
        public String toString() {
            // Floats print in Float's decimal form, e.g. 0.25f prints as 0.25.
            return "Visual{" +
                    "line=" + line +
                    ", start_date_percent=" + start_date_percent +
                    ", end_date_percent=" + end_date_percent +
                    ", withInOneLine=" + withInOneLine +
                    '}';
        }
    }

}
