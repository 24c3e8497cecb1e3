package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;

import java.util.List;

/**
 * The names of the saved contact backups, one row each.
 */
public class BackupsListAdapter extends NewCreatePersonListAdapter {

    public BackupsListAdapter(Context context, List<String> backups) {
        super(context, backups);
    }
}
