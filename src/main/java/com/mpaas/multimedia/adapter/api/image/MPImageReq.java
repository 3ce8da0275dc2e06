/*
 * Describes where an image comes from: a URL, a cloud id, a drawable resource id, an asset path or
 * raw bytes. Each source setter stores its value and records the load type. It also derives
 * resolvedPath, the string MPImageService passes to the image library.
 */
package com.mpaas.multimedia.adapter.api.image;

public class MPImageReq {
    public String cloudId;
    public String url;
    public int resId;
    public String assetPath;
    public byte[] bytes;
    public String resolvedPath;
    public LoadType loadType;

    public enum LoadType {
        URL,
        CLOUD_ID,
        RES_ID,
        ASSETS,
        BYTES,
    }

    public void setLoadType(final LoadType loadType) {
        this.loadType = loadType;
        switch (loadType) {
            case URL: {
                this.resolvedPath = this.url;
                break;
            }
            case CLOUD_ID: {
                this.resolvedPath = this.cloudId;
                break;
            }
            case RES_ID: {
                this.resolvedPath = "res://drawable/" + this.resId;
                break;
            }
            case ASSETS: {
                this.resolvedPath = "file:///[asset]/" + this.assetPath;
                break;
            }
            case BYTES: {
                break;
            }
        }
    }

    public String getCloudId() {
        return this.cloudId;
    }

    public String getAssetPath() {
        return this.assetPath;
    }

    public String getUrl() {
        return this.url;
    }

    public int getResId() {
        return this.resId;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public void setCloudId(final String cloudId) {
        this.cloudId = cloudId;
        this.setLoadType(LoadType.CLOUD_ID);
    }

    public void setUrl(final String url) {
        this.url = url;
        this.setLoadType(LoadType.URL);
    }

    public void setResId(final int resId) {
        this.resId = resId;
        this.setLoadType(LoadType.RES_ID);
    }

    public void setAssetPath(final String assetPath) {
        this.assetPath = assetPath;
        this.setLoadType(LoadType.ASSETS);
    }

    public void setBytes(final byte[] bytes) {
        this.bytes = bytes;
        this.setLoadType(LoadType.BYTES);
    }

    public LoadType getLoadType() {
        return this.loadType;
    }

    public String getResolvedPath() {
        return this.resolvedPath;
    }

    /**
     * This setter leaves loadType untouched. A request built only through it keeps a null load
     * type, which MPImageService treats as a path load.
     */
    public void setResolvedPath(final String resolvedPath) {
        this.resolvedPath = resolvedPath;
    }
}
