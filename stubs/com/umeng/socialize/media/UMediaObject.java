/* Stand-in for the Umeng sign-in/share/analytics SDK (com.umeng): the service can't be had here; see UMShareAPI. */
package com.umeng.socialize.media;

/**
 * Carries a share's URL, title, description and thumbnail as plain fields.
 */
public class UMediaObject {
    protected final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMediaObject(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumbImage() {
        return thumb;
    }
}
