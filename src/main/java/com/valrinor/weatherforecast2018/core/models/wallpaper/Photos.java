/*
 * One page of photo results, with paging counts and the status string.
 */
package com.valrinor.weatherforecast2018.core.models.wallpaper;

import java.util.ArrayList;

public class Photos {
    public int page, pages, perpage, total;
    public ArrayList<Photo> photo;
    public String stat;
}
