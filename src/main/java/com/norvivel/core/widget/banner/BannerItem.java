/*
 * Holds one banner's image URL, title, link URL, type and id, all set once in the constructor.
 * Only the image URL has a getter.
 */
package com.norvivel.core.widget.banner;

/**
 * One banner page: its image and what it links to.
 */
public class BannerItem {

    private String imageUrl;
    private String title;
    private String url;
    private String type;
    private String id;

    public BannerItem(String imageUrl, String title, String url, String type, String id) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.url = url;
        this.type = type;
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
