package com.cynedex.wydsf.sdk.model;

/**
 * One zip of game resources that ZipDownloadUtil.preloadGame downloads and unzips.
 */
public class LoadZip {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
