/*
 * Stand-in for XUI's com.xuexiang.xui.widget.banner.widget.banner.BannerItem (XUI,
 * github.com/xuexiangjys/XUI), which no package registry serves.
 */
package com.xuexiang.xui.widget.banner.widget.banner;

/**
 * One slide of an image banner: an image URL and a title.
 */
public class BannerItem {
    private String imgUrl;
    private String title;

    public BannerItem() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public BannerItem setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BannerItem setTitle(String title) {
        this.title = title;
        return this;
    }
}
