/*
 * Plain record for one gift type; the constructor fills every other field from GiftConfig's data
 * for that type.
 */
package com.hg.dynamitefishing;

public class Gift {
    public int type;
    public String name;
    public String desc;
    public String image;
    public int cost;
    public String story;
    public String storyImage;
    public Gift(int gifttype) {
        type = gifttype;
        GiftConfig.sharedInstance().setPropertiesFor(this);
    }
}
