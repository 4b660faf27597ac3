/*
 * Plain row object for comic_page with getters and setters, filled from a database Cursor by
 * fromCursor.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity;

import android.database.Cursor;

/**
 * One row of comic_page. The id stays 0 until DbHelper.createComicPage stores the page.
 */
public class ComicPage {


    private long id;
    private String url;
    /**
     * Foreign key to the author row; the author field holds the object only once a caller sets it.
     */
    private long authorId;
    private int number;
    private Author author;


    /**
     * Reads the row the cursor is on. The author is not loaded: callers set it.
     */
    public static ComicPage fromCursor(Cursor c) {
        ComicPage comicPage = new ComicPage();
        // Columns are found by name, so the query must select _id, url, author_id and number; a
        // missing one makes getColumnIndex return -1.
        comicPage.setId(c.getLong(c.getColumnIndex("_id")));
        comicPage.setUrl(c.getString(c.getColumnIndex("url")));
        comicPage.setAuthorId(c.getLong(c.getColumnIndex("author_id")));
        comicPage.setNumber(c.getInt(c.getColumnIndex("number")));
        return comicPage;
    }


    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public long getAuthorId() {
        return authorId;
    }


    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }


    public int getNumber() {
        return number;
    }


    public void setNumber(int number) {
        this.number = number;
    }


    public void setAuthor(Author author) {
        this.author = author;
    }
}
