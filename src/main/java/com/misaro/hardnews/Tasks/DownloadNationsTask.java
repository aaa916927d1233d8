/*
 * Fixes DownloadLabelsTask's key to "nations"; the spinner, context and list pass to that
 * superclass unchanged.
 */
package com.misaro.hardnews.Tasks;

import android.content.Context;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * DownloadLabelsTask reading the "nations" of all-terms.
 */
public class DownloadNationsTask extends DownloadLabelsTask {

    public DownloadNationsTask(Spinner spinner, Context context, ArrayList<String> nations){
        super(spinner, context, nations, "nations");
    }
}
