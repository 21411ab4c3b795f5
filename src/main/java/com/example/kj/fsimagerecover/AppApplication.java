package com.example.kj.fsimagerecover;

import android.app.Application;

import com.example.kj.fsimagerecover.model.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scan screen's selection and the membership state for the whole app.
 */
public class AppApplication extends Application {
    /**
     * Selected positions, as decimal strings such as "3".
     */
    public static List<String> choose_indexs = new ArrayList<>();
    /**
     * The selected items, in the order they were chosen.
     */
    public static List<ImageData> choose_paths = new ArrayList<>();
    /**
     * Set by the membership answer: true while the device is a paying member.
     */
    public static boolean member_deadline = false;
    /**
     * When true, recovery needs a membership.
     */
    public static boolean vivo_inline = true;
}
