/*
 * A MuPDFBasePageAdapter built from two cores, one for the left page and one for the right.
 */
package com.zaltafen.pmx_client.adapters.pdf;

import android.content.Context;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFDoublePageAdapter extends MuPDFBasePageAdapter {

    public MuPDFDoublePageAdapter(Context context, MuPDFCore leftCore, MuPDFCore rightCore) {
        super(context, leftCore, rightCore);
    }
}
