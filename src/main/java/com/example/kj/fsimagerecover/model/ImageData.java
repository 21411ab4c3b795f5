package com.example.kj.fsimagerecover.model;

import java.io.Serializable;

/**
 * One found item. Type 1 holds the bytes of a carved image, type 2 a file path. time is the
 * lastModified in milliseconds, as a string.
 */
public class ImageData implements Serializable {
    private String name;
    private int type;
    private long size;
    private Object data;
    private String time;

    public ImageData(String name, int type, long size, Object data, String time) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.data = data;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public Object getData() {
        return data;
    }

    public String getTime() {
        return time;
    }
}
