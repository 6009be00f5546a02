/*
 * Backs a Gallery with the picture or pictures for one pregnancy week, found at runtime by
 * drawable name in the com.raltalin.enceinte package. The constructor settles the resource ids once,
 * and the adapter methods then read that array: its length is the item count, and its entries are
 * the item ids and images.
 */
package com.raltalin.enceinte.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

    /**
     * Background resource of the gallery items
     */
    int mGalleryItemBackground;

    /**
     * Context
     */
    private Context mContext;

    /**
     * List of image ids.
     */
    private Integer[] mImageIds;

    /**
     * Constructor
     * 
     * @param pContext
     *            : context
     */
    public ImageAdapter(final Context pContext, final int pWeek) {
        this.mContext = pContext;

        /*
         * recuperation de l'image associé à la semaine de grossesse
         */
        int lId1 = pContext.getResources().getIdentifier("w" + pWeek + "a", "drawable", "com.raltalin.enceinte");
        // getIdentifier returns 0 when no drawable has that name; week 12, for example, looks up
        // w12a and w12.
        int lId2 = pContext.getResources().getIdentifier("w" + pWeek, "drawable", "com.raltalin.enceinte");

        // Only past week 38, and only when neither name exists, are the w40a and w38 images used
        // instead.
        if (lId1 == 0 && lId2 == 0 && pWeek > 38) {
            lId1 = pContext.getResources().getIdentifier("w40a", "drawable", "com.raltalin.enceinte");
            lId2 = pContext.getResources().getIdentifier("w38", "drawable", "com.raltalin.enceinte");
        }

        // Keeps just the ids that were found; when both are 0, the array still gets one entry, 0,
        // so getCount never returns zero.
        if (lId1 == 0) {
            mImageIds = new Integer[] { lId2 };
        } else if (lId2 == 0) {
            mImageIds = new Integer[] { lId1 };
        } else {
            mImageIds = new Integer[] { lId1, lId2 };
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int pPosition) {
        // Returns the position itself, not the resource id that getItemId gives.
        return pPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mImageIds.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int pPosition) {
        return mImageIds[pPosition];
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

        // A new ImageView is built on every call, and pConvertView is never reused. Each item is
        // 150 by 100 pixels, with the image scaled down to fit inside.
        ImageView lImage = new ImageView(this.mContext);
        lImage.setImageResource(mImageIds[pPosition]);
        lImage.setLayoutParams(new Gallery.LayoutParams(150, 100));
        lImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The preferred Gallery item background
        lImage.setBackgroundResource(mGalleryItemBackground);

        return lImage;

    }
}
