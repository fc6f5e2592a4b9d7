package com.landador.cryptodn.xxx.model;

/**
 * One item of the news feed.
 */
public class NewsItem {
    /**
     * All fields are plain strings, pubDate included. Nothing is parsed or checked.
     */
    public String title, link, guid, pubDate, description;
}
