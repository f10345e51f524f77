package model;

import java.io.Serializable;

/**
 * A speaker of the conversation. The full name is kept URL-encoded; screens decode it to show it.
 */
public class People implements Serializable {
    private String fullname;
    private String color;
    private boolean selected;

    public People(String fullname, String color) {
        this.fullname = fullname;
        this.color = color;
    }

    public String getFullname() {
        return fullname;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
