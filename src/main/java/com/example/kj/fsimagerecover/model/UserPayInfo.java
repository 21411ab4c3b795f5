/*
 * Holds the four strings of one carousel row exactly as given. Getters expose phone, date and
 * photocount, but not text.
 */
package com.example.kj.fsimagerecover.model;

/**
 * One row of the home screen's carousel.
 */
public class UserPayInfo {
    private String phone;
    private String text;
    private String date;
    private String photocount;

    public UserPayInfo(String phone, String text, String date, String photocount) {
        this.phone = phone;
        this.text = text;
        this.date = date;
        this.photocount = photocount;
    }

    public String getPhone() {
        return phone;
    }

    public String getDate() {
        return date;
    }

    public String getPhotocount() {
        return photocount;
    }
}
