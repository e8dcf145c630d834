/*
 * A MuPDFBasePageAdapter that wraps exactly one MuPDFCore, passed straight to the base
 * constructor.
 */
package com.zaltafen.pmx_client.adapters.pdf;

import android.content.Context;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFSinglePageAdapter extends MuPDFBasePageAdapter {

    public MuPDFSinglePageAdapter(Context context, MuPDFCore core) {
        super(context, core);
    }
}
