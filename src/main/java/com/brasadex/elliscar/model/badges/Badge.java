package com.brasadex.elliscar.model.badges;

import java.io.Serializable;

/**
 * One badge as shown on the badges screen: its title, the value reached and the next level's
 * value, the level (0 locked to 5) with its title, icon and message. Stored as JSON by BadgeDao
 * and passed in fragment arguments, so it must stay Serializable.
 */
public class Badge implements Serializable {

    private String title;
    private int firstValue;
    private int secondValue;
    private int level;
    private String levelTitle;
    private String lockedTitle;
    private String message;
    private int iconId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public void setLevelTitle(String levelTitle) {
        this.levelTitle = levelTitle;
    }

    public String getLockedTitle() {
        return lockedTitle;
    }

    public void setLockedTitle(String lockedTitle) {
        this.lockedTitle = lockedTitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
