/*
 * Turns an experience total into a level number and a percent of progress toward the next level,
 * using a table of level thresholds keyed by level number.
 */
package com.beldarix.progress.data;

import java.util.HashMap;
import java.util.Map;

public class LevelInfo {

    private Map<Integer, LevelItem> mItems;

    public LevelInfo(HashMap<Integer, LevelItem> items) {
        mItems = items;
    }

    /**
     * Assumes keys 1 through size with rising experience, and returns how many leading thresholds
     * are at or below exp; with thresholds 1:0, 2:100, 3:250, exp 150 returns 2 and exp 300
     * returns 3.
     */
    public int getLevel(float exp) {
        for (int i=0;i<mItems.size();i++) {
            LevelItem currentItem = mItems.get(i+1);
            if (exp < currentItem.experience) {
                return i;
            }
        }

        return mItems.size();
    }

    /**
     * With the same table, exp 150 lies between level 2 (100) and level 3 (250), giving
     * (150-100)*100/150 ≈ 33.3; at the top level, or when either neighbouring entry is missing, it
     * returns 0.
     */
    public float getProgress(float exp) {
        int currentLevel = getLevel(exp);
        LevelItem prevLevelItem = mItems.get(currentLevel);
        LevelItem currentLevelItem = mItems.get(currentLevel + 1);

        if (prevLevelItem != null && currentLevelItem != null) {
            float minRangeValue = prevLevelItem.experience;
            float maxRangeValue = currentLevelItem.experience;

            return (exp - minRangeValue)*100f/(maxRangeValue - minRangeValue);
        }

        return 0;
    }

    public static class LevelItem {

        public int experience;
        public int goal;

        public boolean forComments;
        public boolean forGoal;

        @Override
        public String toString() {
            return "LevelItem{" +
                    "experience=" + experience +
                    ", goal=" + goal +
                    ", forComments=" + forComments +
                    ", forGoal=" + forGoal +
                    '}';
        }
    }
}
